/*
 * Shows the messages of one tab at a time, where each tab comes from PromoUtils.getTabs and
 * supplies its own file name, icon and item loader. onCreate adds a tab per entry, picks the one
 * named by the TAB_NAME extra, fills the list, and scrolls the tab strip to it once after the
 * first layout. Each tab change updates currentTab and calls refreshMessages, which rebuilds the
 * count, the add button, the tab highlight and the numbered list, and may first show the loading
 * screen or promo dialog. Tapping a message opens SendMessageActivity with the tab name and
 * position; navigation away always finishes this screen.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class ListMessageActivity extends Activity {

	private Activity activity;	
	private ArrayList<WordList> tabs;
	private List<View> buttons;
	/**
	 * Index into tabs of the tab on screen; refreshMessages, the scroll listener and item clicks
	 * all read it.
	 */
	private int currentTab = 0;
	private TextView countText;	
	private InterstitialAd interstitialAd;
	private Dialog loadingDialog;
	private Timer timer = null;
	/**
	 * Live only while a loading dialog is up; showLoading resets them before starting a new one.
	 */
	private int tickCount = 0;
	
	// Requests the interstitial on the second tick and closes the loading screen on the fourth.
	private Runnable tickRunnable = new Runnable() {
		// Posted to the UI thread by onTick; the ad is requested near one second and the dialog
		// closes near three.
		public void run() {
			tickCount++;
			if (tickCount == 2) {
				requestAd();
			}
			if (tickCount == 4) {
				if (timer != null)
					timer.cancel();
				timer = null;
				tickCount = 0;
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_message);
		WebView webView = (WebView) findViewById(R.id.webbanner);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'> <script type='text/javascript' "
				+ "src='https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>" + "</body></html>";

		webView.loadData(html, "text/html", "utf-8");
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				// A loaded ad is shown only over the loading dialog; otherwise another load is
				// requested.
				if (interstitialAd.isLoaded() && loadingDialog != null && loadingDialog.isShowing()) {
					interstitialAd.show();
				} else {
					requestAd();
				}
			}
		});
		
		activity = this;
		countText = (TextView) findViewById(R.id.txtNumOfMsg);
		tabs = PromoUtils.getTabs(this);
		
		TabHost tabHost = (TabHost) findViewById(R.id.tabHostListView);
		tabHost.setup();		
		for (WordList tab : tabs) {
			// Each tab's tag is its file name, which indexOfTab later maps back to a position in
			// tabs.
			TabSpec specs = tabHost.newTabSpec(tab.fileName);
			specs.setContent(tab.contentId);
			specs.setIndicator("", getResources().getDrawable(tab.iconId));
			tabHost.addTab(specs);
		}
		
		Intent sendMsgIntent = getIntent();
		String tabName = sendMsgIntent.getStringExtra("TAB_NAME");
		// The tab is chosen before the change listener is attached, so this selection does not
		// trigger it, and the list is filled by the direct refresh call below.
		currentTab = indexOfTab(tabName);
		tabHost.setCurrentTab(currentTab);
		refreshMessages(tabHost);
		
		ViewTreeObserver vto = tabHost.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Scrolls only on the first layout pass, when the widget has a width; the listener
				// stays attached but does nothing once scrollPending is false.
				if (scrollPending) {
					HorizontalScrollView scroll = (HorizontalScrollView) ListMessageActivity.this.findViewById(R.id.horizontalScrollView1);
					TabWidget widget = (TabWidget) ListMessageActivity.this.findViewById(android.R.id.tabs);
					// Assumes equal-width tabs: with a 1200 px strip, six tabs and tab 3 selected,
					// 1200 * 3 / 6 gives 600. Multiplying before dividing keeps integer precision.
					int scrollTo = widget.getWidth() * currentTab / tabs.size();
					scroll.scrollTo(scrollTo, 0);
					scrollPending = false;
				}
			}
		});
		
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				currentTab = indexOfTab(tabId);
				refreshMessages(tabHost);
			}
		});
		
		Button btnListHome = (Button)findViewById(R.id.btnListHome);
		btnListHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(activity, MessagesScreenActivity.class);
				activity.startActivity(i);
				activity.finish();
			}
		});
		
		Button btnAddMessage = (Button)findViewById(R.id.btnAddMessage);
		buttons = new ArrayList<View>();
		buttons.add(btnListHome);
		buttons.add(btnAddMessage);
		PromoUtils.setupLogoGames(this, buttons);
		PromoUtils.resizeViews(buttons, activity);
		ListView lstMsg = (ListView) findViewById(R.id.lstMsg);
		lstMsg.setDivider(null);
		lstMsg.setDividerHeight(0);
		lstMsg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long index) {
				Intent i = new Intent(activity, SendMessageActivity.class);
				// The tab's file name and row position are sent; the position matches the item
				// index because buildItems keeps the loader's order.
				i.putExtra("TAB_NAME", tabs.get(currentTab).fileName);
				i.putExtra("TAB_INDEX", pos);
				activity.startActivity(i);
				activity.finish();
			}
		});		
	}
	
	private void showLoading() {
		// A loading dialog still up from an earlier draw is closed first, with its timer, so the
		// tick closes the current one.
		if (timer != null)
			timer.cancel();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// Resetting the count gives the new dialog its full four ticks.
		tickCount = 0;
		loadingDialog   = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		timer = new Timer();
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				onTick();
			}
		}, 0, 1000);
	}
	private void onTick() {
		runOnUiThread(tickRunnable);
	}
	
	
	boolean scrollPending = true;
	/**
	 * Static, so each empty-tab toast appears at most once per process, even across new instances
	 * of this screen.
	 */
	private static boolean favoriteToastShown = false;
	private static boolean userToastShown = false;	
		
	private int indexOfTab(String tag) {
		return PromoUtils.indexOfTab(tabs, tag);
	}
	
	public static void highlightTabs(TabHost tabHost) {
		// Every tab gets the plain background first, then the current one gets the highlighted
		// one.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab2);
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.tab3);
	}

	private void refreshMessages(TabHost tabHost) {
		Random rand = new Random();
	     // One refresh in four, including each tab change, shows the loading screen; of the rest,
	     // one in twenty shows the promo dialog.
	     int showPromotion = rand.nextInt(4);
	     if (showPromotion == 0) {
			showLoading();
	     }
	     else if (rand.nextInt(20) == 2) {
	    		PromoInsideDialog dialog = new PromoInsideDialog(this);
	    		dialog.showDialog();
	        } 
		// The tab's items are loaded here and again in the checks and list below; the count is the
		// size of this load.
		countText.setText(this.getResources().getString(R.string.numOfMsg) + " " + tabs.get(currentTab).loadItems(this).size());
		View btnAddMessage = findViewById(R.id.btnAddMessage);
		// The add button is hidden for every tab and shown again only in the TuTao branch.
		btnAddMessage.setVisibility(View.GONE);
		if (tabs.get(currentTab).fileName == "YeuThich") {
			if (!favoriteToastShown && tabs.get(currentTab).loadItems(this).size() == 0) {
				Toast.makeText(this, R.string.no_favorite, Toast.LENGTH_LONG).show();
				favoriteToastShown = true;
			}
		} else if (tabs.get(currentTab).fileName == "TuTao") {
			if (!userToastShown && tabs.get(currentTab).loadItems(this).size() == 0) {
				Toast.makeText(this, R.string.no_user_data, Toast.LENGTH_LONG).show();
				userToastShown = true;
			}
			btnAddMessage.setVisibility(View.VISIBLE);
		}
		ListMessageActivity.highlightTabs(tabHost);
		
		// The list shows each item with its 1-based number, built by buildItems from the loader's
		// output.
		List<ContentEntry> entries = buildItems(tabs.get(currentTab).loadItems(this));
		ColoredListAdapter adapter = new ColoredListAdapter(this, entries, 
				R.layout.mylist, new String[] {ContentEntry.KEY_INDEX, ContentEntry.KEY_CONTENT}, new int[] { R.id.text1, R.id.text2 });
		ListView lstMsg = (ListView) findViewById(R.id.lstMsg);
		lstMsg.setAdapter(adapter);
	}
	
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		interstitialAd.loadAd(adRequest);
	}
	
	private List<ContentEntry> buildItems(ArrayList<String> items) {
		List<ContentEntry> entries = new ArrayList<ContentEntry>();
		for (int i = 0; i < items.size(); i++) {
			// Numbers start at 1, so the first item shows as "1" while its click position is still
			// 0.
			entries.add(new ContentEntry(String.valueOf(i + 1), items.get(i)));
		}
		return entries;
	}
	
	public void OnAddMessage_Click(View btn) {
		Intent intent = new Intent(this, CreateMessageActivity.class);
		// The callScreen extra tells CreateMessageActivity it was opened from this list.
		intent.putExtra("callScreen", "list");
		startActivity(intent);
		ListMessageActivity.this.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_send_message, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to MessagesScreenActivity rather than popping the activity stack,
			// matching the list's home button.
			startActivity(new Intent(this, MessagesScreenActivity.class));
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A loading dialog still up closes with the screen, and its timer stops.
		if (timer != null)
			timer.cancel();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
	}
}
