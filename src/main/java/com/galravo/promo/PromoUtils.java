/*
 * Static helpers shared across the app: cached screen metrics, lazily built tab, tip and story
 * lists, animation shortcuts, store links with a web fallback, and a disk-cached image downloader.
 * initScreenSize fills screenHeight, screenWidth and density once; resizeViews and PromoDialog
 * then scale views from design sizes with those values. setupLogoGames reads the logo-game list
 * that PromoDialog's preloader stores under PromoDialog's prefs keys, and falls back to five fixed
 * store links when that list is missing or cannot be used.
 */
package com.galravo.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.lovediarymessage.MessageItem;
import com.galravo.lovediarymessage.R;
import com.galravo.lovediarymessage.WordList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PromoUtils {
	
	/*STATIC VARIABLES*/
	public static int screenHeight = 0;
	/**
	 * Kept for the life of the process; zero means not yet measured.
	 */
	public static int screenWidth = 0;
	public static float density = 0;
	private static ArrayList<WordList> tabs;
	private static List<MessageItem> tips;
	private static List<MessageItem> stories;
	private static long lastUpdateA = 0;
	private static long lastUpdateB = 0;
	private static long lastUpdateC = 0;
	private static long lastUpdateD = 0;
	public static boolean splashAdPending = true;
	public static String serviceResult = "";
	/*END STATIC VARIABLES*/

	public static void saveSignature(String signature, boolean isUse,
			boolean askPass, String password, Activity activity) {
		// Writes to the 'Signature' prefs file. The password is written only when askPass is true;
		// otherwise any earlier stored password is left in place, since the editor neither writes
		// nor removes it.
		SharedPreferences sharedPref = activity.getSharedPreferences(
				"Signature", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("Signature", signature);
		editor.putBoolean("IsUse", isUse);
		editor.putBoolean("AskPass", askPass);
		if (askPass)
			editor.putString("Password", password);
		
		editor.commit();
	}

	/**
	 * Each slide helper loads its animation resource and starts it at once on the given view.
	 */
	public static void slideInLeft(Activity activity, View viewToAnimate) {
		viewToAnimate.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.slide_in_left));
	}
	
	public static void slideInRight(Activity activity, View viewToAnimate) {
		viewToAnimate.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.slide_in_right));
	}
	
	public static void slideInLeftLow(Activity activity, View viewToAnimate) {
		viewToAnimate.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.slide_in_left_low));
	}
	
	public static void slideInRightLow(Activity activity, View viewToAnimate) {
		viewToAnimate.startAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.slide_in_right_low));
	}
	
	public static void randomAnimate(Activity activity, TextView txtMessage) {

		int[] listAnimate = {
		R.anim.alpha,
		R.anim.ani_alpha,
		R.anim.ani_center,
		R.anim.ani_left,
		R.anim.ani_main,
		R.anim.ani_right,
		R.anim.ani_rotate,
		R.anim.ani_scalerotate,
		R.anim.ani_top,
		R.anim.fade_away,
		R.anim.fade_in,
		R.anim.fade,
		R.anim.slide_in_left,
        R.anim.slide_in_right,
        R.anim.slide_top_to_bottom,
		R.anim.translate,
		R.anim.wave_scale,
		R.anim.zoom_enter,
		R.anim.zoom_exit,
		};
		// nextInt(length) picks an index from 0 to 18, so each of the 19 animations is equally
		// likely.
		Random rand = new Random();
		txtMessage.startAnimation(AnimationUtils.loadAnimation(activity,
				listAnimate[rand.nextInt(listAnimate.length)]));
	}

	/**
	 * Builds the list once and then returns the same instance; each tab's position in this order
	 * is its index. The last two tabs have an empty file name.
	 */
	public static ArrayList<WordList> getTabs(Activity activity) {
		if (tabs == null) {
			tabs = new ArrayList<WordList>();
			WordList wList;
			wList = new WordList("bieutuong", R.id.tabLoveIcon,
					R.drawable.icon_loveicon_tab, "love_icon.txt");
			tabs.add(wList);
			wList = new WordList("HeartKiss", R.id.tabHeartKiss,
					R.drawable.icon_heartkiss_tab, "heart_kiss.txt");
			tabs.add(wList);
			wList = new WordList("langman", R.id.tabRomantic,
					R.drawable.icon_romantic_tab, "romantic.txt");
			tabs.add(wList);
			wList = new WordList("buoisang", R.id.tabGoodMorning,
					R.drawable.icon_goodmorning_tab, "good_morning.txt");
			tabs.add(wList);
			wList = new WordList("ngungon", R.id.tabGoodNight,
					R.drawable.icon_goodnight_tab, "good_night.txt");
			tabs.add(wList);
			wList = new WordList("valentine", R.id.tabValentine,
					R.drawable.icon_valentine_tab, "valentine.txt");
			tabs.add(wList);
			wList = new WordList("totinh", R.id.tabShowYourLove,
					R.drawable.icon_showyourlove_tab, "show_your_love.txt");
			tabs.add(wList);
			wList = new WordList("kyniem", R.id.tabLoveSouvenir,
					R.drawable.icon_lovesouvenir_tab, "love_anniversary.txt");
			tabs.add(wList);
			wList = new WordList("Story", R.id.tabStory,
					R.drawable.icon_story_tab, "love_story.txt");
			tabs.add(wList);
			wList = new WordList("xinloi", R.id.tabSaySorry,
					R.drawable.icon_saysorry_tab, "say_sorry.txt");
			tabs.add(wList);
			wList = new WordList("Birthday", R.id.tabBirthday,
					R.drawable.icon_birthday_tab, "honey_birthday.txt");
			tabs.add(wList);
			wList = new WordList("haihuoc", R.id.tabFunny,
					R.drawable.icon_funny_tab, "funny.txt");
			tabs.add(wList);
			wList = new WordList("danhngon", R.id.tabLoveQuote,
					R.drawable.icon_lovequote_tab, "love_quotes.txt");
			tabs.add(wList);
			wList = new WordList("LoveFact", R.id.tabLoveFact,
					R.drawable.icon_lovefact_tab, "love_fact.txt");
			tabs.add(wList);
			wList = new WordList("LoveAdvice", R.id.tabLoveAdvice,
					R.drawable.icon_loveadvice_tab, "love_advice.txt");
			tabs.add(wList);
			wList = new WordList("LovePoems", R.id.tabLovePoems,
					R.drawable.icon_lovepoems_tab, "love_poems.txt");
			tabs.add(wList);
			wList = new WordList("TuTao", R.id.tabYourMessage,
					R.drawable.icon_yourmessage_tab, "");
			tabs.add(wList);
			wList = new WordList("YeuThich", R.id.tabFavorite,
					R.drawable.icon_favorite_tab, "");
			tabs.add(wList);
		}
		return tabs;
	}
	
	/**
	 * Linear scan that compares fileName with the tag and returns the first match.
	 */
	public static int indexOfTab(ArrayList<WordList> tabs, String tag) {
		for (int i = 0; i < tabs.size(); i++) {
			// Tags are matched against each tab's fileName, which is also its tab tag.
			if (tabs.get(i).fileName.equals(tag))
				return i;
		}
		// An unknown tag falls back to the first tab instead of signalling a miss.
		return 0;
	}
	
	/**
	 * Rebuilds the list when it is null or empty. Item ids are 1-based line positions.
	 */
	public static List<MessageItem> getTips(Activity activity) {
		if (tips == null || tips.size() <= 0) 
		{
			tips = new ArrayList<MessageItem>();
			ArrayList<String> lstTipsStr = EncryptedFiles.readAssetLines("love_tip.txt", activity);
			for (int i = 0; i < lstTipsStr.size(); i++) {
				// A line without '#####' has no parts[1] and throws from this method. Items added
				// before the failure stay in the list, so later calls return that partial list.
				String[] parts = lstTipsStr.get(i).split("#####");
				// Drops only the first CRLF in the text after the separator.
				String content = parts[1].replaceFirst("\r\n", ""); 
				MessageItem tip = new MessageItem((i+1), parts[0], content);
				tips.add(tip);
			}
		}
		return tips;
	}
	
	/**
	 * Same line format and rebuild rule as getTips, read from a different asset file.
	 */
	public static List<MessageItem> getStories(Activity activity) {
		if (stories == null || stories.size() <= 0) 
		{
			stories = new ArrayList<MessageItem>();
			ArrayList<String> lstStoriesStr = EncryptedFiles.readAssetLines("english_story.txt", activity);
			for (int i = 0; i < lstStoriesStr.size(); i++) {
				String[] parts = lstStoriesStr.get(i).split("#####");
				String content = parts[1].replaceFirst("\r\n", ""); 
				MessageItem story = new MessageItem((i+1), parts[0], content);
				stories.add(story);
			}
		}
		return stories;
	}

	/**
	 * Scales each view from a 600x1024 design to the screen, then divides by density, and replaces
	 * the layout params.
	 */
	@SuppressWarnings("deprecation")
	public static void resizeViews(List<View> views, Activity activity) {
		initScreenSize(activity);
		for (View view : views) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int width = params.width;
			int height = params.height;
			// For example, a width of 200 on a 720-wide screen at density 2 gives 200 * 720 / 600
			// = 240, then 240 / 2 = 120.
			width = width * screenWidth / 600; 
			height = height * screenHeight / 1024;
			width = (int) (width / density);
			height = (int) (height / density);
			// A new LinearLayout.LayoutParams carries only width and height, so any margins or
			// weight from the old params are dropped.
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void initScreenSize(Activity activity) {
		if (screenHeight == 0 || screenWidth == 0
				|| density == 0) {
			density = activity.getResources().getDisplayMetrics().density;
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			// On API 13 and below the display size is taken as reported, so it follows the current
			// orientation.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				screenHeight = wm.getDefaultDisplay().getHeight();
				screenWidth = wm.getDefaultDisplay().getWidth();
			} else {
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// Normalised to portrait: a 1920x1080 landscape size stores height 1920 and width
				// 1080.
				screenHeight = size.x > size.y ? size.x : size.y;
				screenWidth = size.x < size.y ? size.x : size.y;
			}
		}
	}
	
	/**
	 * True whenever an active network is reported; the connection state itself is not checked.
	 */
	public static boolean hasNetwork(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
	}
	
	/**
	 * appName is the query after '?', such as 'id=<package>'. The store app is tried first, then
	 * the web store page, and a toast is shown only when both fail.
	 */
	public static void openMarket(Activity activity, String appName) {
		Intent intent = new  Intent(Intent.ACTION_VIEW);
		//first try the market: scheme
		intent.setData(Uri.parse("market://details?" + appName));
		if (!startActivitySafely(intent, activity)) {
			//if this fails try the https scheme
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?"
					+ appName));
			if (!startActivitySafely(intent, activity)) {
				Toast.makeText(activity,
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Catches only ActivityNotFoundException; any other failure from startActivity still
	 * propagates.
	 */
	private static boolean startActivitySafely(Intent intent, Activity activity) {
		 
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }
	
	/**
	 * Returns the bitmap from cacheDir when it decodes. Otherwise it downloads url into the cache
	 * file and decodes that, returning null on any failure.
	 */
	public static Bitmap loadCachedBitmap(File cacheDir, String url) {
        // The file name is the decimal hashCode with any leading '-' removed, so hashes -123 and
        // 123 share the file '123'.
        String filename=String.valueOf(url.hashCode());
        if(filename != null && filename.contains("-")){
        	filename = filename.substring(1);
        }
        File cachePath = new File(cacheDir, filename);
        
		// A null result, for a missing or undecodable file, falls through to a fresh download that
		// overwrites the file.
		Bitmap bmp = ImageFileUtils.decodeSampledBitmap(cachePath);
        //from SD cache
        if(bmp != null)
            return bmp;
        //from web
        try {
            InputStream is = new URL(url).openStream();
            // Both streams are closed whatever the copy does; on a download error the partial file
            // is deleted, so the next call downloads again.
            OutputStream os = new FileOutputStream(cachePath);
            try {
                ImageFileUtils.copyStream(is, os);
            } finally {
                is.close();
                os.close();
            }
            // This decode can still return null even after a successful download.
            return ImageFileUtils.decodeSampledBitmap(cachePath);
        } catch (Exception ex){
           ex.printStackTrace();
           cachePath.delete();
           return null;
        }
    }
	
	/**
	 * Fills five logo-game buttons in the activity's layout from the stored list and adds them to
	 * views. If the list is empty or any step fails, it wires the same five buttons to fixed store
	 * links instead.
	 */
	public static void setupLogoGames(final Activity activity, List<View> views) {
		Boolean logoGamesLoaded = false;
		List<ImageView> logoImages = new ArrayList<ImageView>();
		try {
			SharedPreferences sharedPref = activity.getSharedPreferences(
					PromoDialog.prefsName, Activity.MODE_PRIVATE);
			String logoGames = sharedPref.getString(
					PromoDialog.logoGamesPrefKey, "");
			if (!"".equals(logoGames)) {
				try {
					final String[] parts = logoGames
							.split(PromoDialog.separator);
					int[] ids = { R.id.btnLogoGame1, R.id.btnLogoGame2,
							R.id.btnLogoGame3, R.id.btnLogoGame4,
							R.id.btnLogoGame5 };
					// Tags 1, 3, 5, 7 and 9 map the fifth button to parts[9], so a full list needs
					// 10 entries; image entries use indices 0 to 8.
					Integer tagCounter = 1;
					// Images here come from ImageFileUtils.getStorageDirectory, not from
					// PromoDialog's cacheDir.
					File cacheDir = ImageFileUtils
							.getStorageDirectory(activity);
					for (int i = 0; i < ids.length; i++) {
						final ImageView btnLogoGame = (ImageView) activity.findViewById(ids[i]);
						btnLogoGame.setBackgroundResource(R.drawable.bg_logogames);
						btnLogoGame.setImageBitmap(loadCachedBitmap(cacheDir,
								parts[i * 2]));
						btnLogoGame.setTag(tagCounter);
						tagCounter += 2;
						btnLogoGame
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										PromoUtils.openMarket(activity,
												parts[(Integer) btnLogoGame
														.getTag()]);
									}
								});
						logoImages.add(btnLogoGame);
					}
					logoGamesLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}

		// Views are added only after the whole loop, so a failure part way through adds none of
		// the dynamic buttons; the fallback below adds all five.
		if (logoGamesLoaded) {
			for (ImageView imageView : logoImages) {
				views.add(imageView);
			}
		}

		// Any images already set before a failure stay on their buttons; only their click targets
		// are replaced by the fixed links.
		if (!logoGamesLoaded) {
			ImageView btnLogoGame;
			btnLogoGame = (ImageView) activity.findViewById(R.id.btnLogoGame1);
			views.add(btnLogoGame);
			btnLogoGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarket(activity, "id=com.galravo.jellysmash");
				}
			});

			btnLogoGame = (ImageView) activity.findViewById(R.id.btnLogoGame2);
			views.add(btnLogoGame);
			btnLogoGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarket(activity, "id=com.galravo.cookiestar");
				}
			});

			btnLogoGame = (ImageView) activity.findViewById(R.id.btnLogoGame3);
			views.add(btnLogoGame);
			btnLogoGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarket(activity, "id=com.galravo.cookieblast");
				}
			});

			btnLogoGame = (ImageView) activity.findViewById(R.id.btnLogoGame4);
			views.add(btnLogoGame);
			btnLogoGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarket(activity, "id=com.galravo.jewelsblast");
				}
			});

			btnLogoGame = (ImageView) activity.findViewById(R.id.btnLogoGame5);
			views.add(btnLogoGame);
			btnLogoGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMarket(activity, "id=com.galravo.jellypop");
				}
			});
		}
	}	
}
