/*
 * Shows one message at a time from tab-grouped message lists and lets the user step through them
 * with buttons or horizontal swipes, and send, share, copy, favorite, edit or delete the shown
 * message. Each tab is a WordList with its own cursor. A tab change reruns setupTabContent, and a
 * cursor change reruns showCurrentMessage; both read the list through loadItems and redraw the
 * text, the favorite state and the "current / total" counter. Favorites live in the tab named
 * "YeuThich", and every change to a list is saved by rewriting the whole list with
 * EncryptedFiles.writeEncryptedList. Random draws during tab setup and message display sometimes
 * show a full-screen loading dialog, whose timer requests an interstitial ad, or a promo dialog.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.promo.EncryptedFiles;
import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SendMessageActivity extends Activity{
	private InterstitialAd interstitialAd;
	private Dialog loadingDialog;
	private int currentTab = 0;
	private int favoriteTab = 0;
	/**
	 * Touch positions from the last down and up events on the message text; handleTouch compares
	 * them to detect a swipe.
	 */
	private float downX, upX, downY, upY;
	/**
	 * Static, so the empty-favorites toast is shown at most once per process, even across new
	 * instances of this screen.
	 */
	private static boolean favoriteToastShown = false;
	
	/**
	 * Tabs in TabHost order; currentTab and favoriteTab index into this list, and each WordList
	 * keeps its own cursor, so returning to a tab resumes at its last message.
	 */
	private ArrayList<WordList> tabs;
	private LinearLayout messageLayout;
	private Activity context;
	private TextView indexText, messageView;
	
	private List<View> buttons;
	private Button favoriteButton, homeButton;
	
  	/**
  	 * Read once in onCreate from the "Signature" preferences and appended to sent, shared and
  	 * copied text only when useSignature is true and the signature is non-empty.
  	 */
  	private String signature = "";
  	private boolean useSignature = false;
  	
  	// Control hiện tab giữa màn hình khi khởi tạo
  	boolean firstLayout = true;
  	
  	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		
		// --------------- Khởi tạo nội dung quảng cáo -------------------
		WebView wv = (WebView) findViewById(R.id.webbanner);
		// JavaScript is enabled because the banner HTML pulls in its content through a script tag.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html>" +
				"<body style='margin:0;padding:0;'>" +
				" <script type='text/javascript' src='https://ad.leadboltads.net/show_app_ad.js?section_id=000000000'></script>" +
				"</body></html>";
		wv.loadData(html, "text/html", "utf-8");
		
		// ---------------- Khởi tạo quảng cáo toàn màn hình admod
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// No load is requested here; the first request comes from the loading dialog's second
		// timer tick.
		interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() { 
            	// The ad is shown only while the loading dialog is still on screen; a load that
            	// arrives after the dialog has closed triggers another request instead, so loading
            	// repeats until one lands while a dialog is up.
            	if (interstitialAd.isLoaded() && loadingDialog != null && loadingDialog.isShowing()){
            		interstitialAd.show();
            	}
            	else
            		loadAd();
            }
        });
				
		context = this;
				
		indexText = (TextView) findViewById(R.id.txtCurrentIndex);
		
		SharedPreferences options = getSharedPreferences("Signature", Context.MODE_PRIVATE);
        signature = options.getString("Signature", "");
        useSignature = options.getBoolean("IsUse", false);

		messageView = (TextView) findViewById(R.id.txtMsg);
		messageView.setMovementMethod(new ScrollingMovementMethod());
		// handleTouch always returns false, so the TextView still receives the event and keeps its
		// ScrollingMovementMethod scrolling while swipes change the message.
		messageView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View view, MotionEvent event) {
	        	return handleTouch(view, event);
	        }
	    });
		
		// Must run before setupTabContent, because it fills favoriteButton and homeButton, whose
		// visibility setupTabContent changes; its click listeners read tabs only when they fire.
		bindButtons();
				
		messageLayout = (LinearLayout) findViewById(R.id.parentSendMsg);
	    
		tabs = PromoUtils.getTabs(this);
		
		// Needs tabs loaded first; addFavorite and removeFavorite use this index to reach the
		// favorites list.
		favoriteTab = findTabIndex("YeuThich");
		
		TabHost host = (TabHost) findViewById(R.id.tabHostListView);
		host.setup();
	    
	    // Each tab spec id is the tab's fileName, which onTabChanged later maps back to an index
	    // through findTabIndex.
	    for (WordList tab : tabs) {
	    	TabHost.TabSpec spec = host.newTabSpec(tab.fileName);
	    	spec.setContent(tab.contentId);
	    	spec.setIndicator("", getResources().getDrawable(tab.iconId));
			host.addTab(spec);
        }
	    
	    // Xét tab hiện tại theo tab trước gọi sang và vị trí tin nhắn
	    currentTab = findTabIndex(getIntent().getStringExtra("TAB_NAME"));
	    tabs.get(currentTab).cursor = getIntent().getIntExtra("TAB_INDEX", 0);
	    
	    // Called before the change listener is attached below, so this switch does not fire
	    // onTabChanged; setupTabContent is called explicitly on the next line instead.
	    host.setCurrentTab(currentTab);
	    
	    setupTabContent(host);
	    
	    final TabHost tabHost = host; 
	    // Fires on every layout pass; firstLayout limits the scroll to the first pass, when the
	    // tab widget already has its width.
	    host.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	HorizontalScrollView scrollViewHorizontal = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
            
            	if (firstLayout) {
            		
            		// Lấy màn hình đến vị trí icon hiện tại
            		 
	            	TabWidget tabWidget = (TabWidget)findViewById(android.R.id.tabs);
	            	// Assumes tabs of equal width: for an 800 px widget, 8 tabs and currentTab 3,
	            	// newX = 800*3/8 = 300. Multiplying before dividing keeps integer precision
	            	// (700*3/8 = 262, but 700/8*3 = 261).
	            	int newX = tabWidget.getWidth()*currentTab/tabs.size();
	            	scrollViewHorizontal.scrollTo(newX, 0);  
	            	firstLayout = false;
            	}
          
            }
        });
	    
	    host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Each tab switch redraws the screen for the new tab, using that tab's saved
                // cursor.
                currentTab = findTabIndex(tabId);
                setupTabContent(tabHost);
            }
        });
	}
	
	private int tickCount = 0;
	private Timer timer = null;
	private void showLoading() {
		// A loading dialog still up from an earlier draw is closed first, with its timer, so the
		// tick closes the current one.
		if (timer != null)
			timer.cancel();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		// Reset so the new dialog gets the full four ticks.
		tickCount = 0;
		loadingDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		
		// The first tick runs at once and then one every 1000 ms: tick 2 (about 1 s) requests the
		// ad, and tick 4 (about 3 s) stops the timer and closes the dialog.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				refreshLoading();
			}
		}, 0, 1000);
		
	}
	
	private void refreshLoading() {
		// Timer tasks run on a background thread, so the tick is posted to the UI thread, where
		// tickCount and loadingDialog are touched.
		runOnUiThread(tickTask);
	}

	private Runnable tickTask = new Runnable() {
		
		@Override
		public void run() {
			tickCount++;
			if (tickCount == 2) {
				loadAd();
			}
			if (tickCount == 4) {
				if (timer != null) {
					timer.cancel();
				}
				// Nulled so a later showLoading or onDestroy does not cancel the stopped timer
				// again.
				timer = null;
				tickCount = 0;
				loadingDialog.dismiss();
			}
		}
	};
	
	private void bindButtons() {
		Button sendButton = (Button) findViewById(R.id.btnSMS);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Devices without telephony can't send SMS
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY)) {
					String content = messageView.getText().toString();

					// The same signature rule is used by the send, share and copy buttons.
					if (useSignature && !signature.equals("")) {
						content += signature;
					}
					
					// ACTION_VIEW with type "vnd.android-dir/mms-sms" and the "sms_body" extra
					// opens a messaging app with the text filled in; the user still sends it
					// there.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", content); 
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				} else {
					Toast.makeText(context, R.string.sms_not_support, Toast.LENGTH_LONG).show();
				}
			}
		});

		Button shareButton = (Button) findViewById(R.id.btnShare);
		shareButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String content = messageView.getText().toString();
				if (useSignature && !signature.equals("")) {
					content += signature;
				}
				sendIntent.putExtra(Intent.EXTRA_TEXT, content);
				// Share also copies the text to the clipboard first; if copying throws, a toast is
				// shown and the chooser still opens.
				try {
					// Below Honeycomb only android.text.ClipboardManager exists; ClipData and
					// android.content.ClipboardManager need API 11.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager 
						clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(content);
					}
					else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
								getSystemService(Context.CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", content);
						clipboard.setPrimaryClip(clip);
					}
				} catch (Exception e) {
					Toast.makeText(context, R.string.error_clipboard, Toast.LENGTH_LONG).show();
				}
				startActivity(Intent.createChooser(sendIntent, "Share via"));
			}
		});

		Button nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				showNextMessage();
			}
		});

		Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				showPreviousMessage();
			}
		});
		
		favoriteButton = (Button) findViewById(R.id.btnFavor);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is "FAVORITE" or "UN_FAVORITE", set by showCurrentMessage, and decides
				// whether a click adds or removes; any other tag, null included, falls to removal.
				Object obj = favoriteButton.getTag();
				if ("UN_FAVORITE".equals(obj)) {
					addFavorite(messageView.getText().toString());
					favoriteButton.setBackgroundResource(R.drawable.add_favourite_button);
					favoriteButton.setTag("FAVORITE");
				}
				else {
					removeFavorite(messageView.getText().toString());
					// Đồng bộ khi xóa từ favorite sang
					if (currentTab != tabs.size() - 1) {
						favoriteButton.setBackgroundResource(R.drawable.add_favourite_button_grey);
						favoriteButton.setTag("UN_FAVORITE");	
					}
				}
			}
		});
		
		homeButton = (Button) findViewById(R.id.btnHome);
		homeButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Returns to the list screen with this tab's fileName and finishes this screen;
				// the back key also goes through this button.
				Intent newIntent = new Intent(context, ListMessageActivity.class);
				newIntent.putExtra("TAB_NAME", tabs.get(currentTab).fileName);
				context.startActivity(newIntent);
				context.finish();
			}
		});
		
		Button btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Opens the editor in "detail" mode for the shown message's index; this screen
				// stays in the back stack.
				Intent newIntent = new Intent(context, CreateMessageActivity.class);			
				newIntent.putExtra("callScreen", "detail");
				newIntent.putExtra("TAB_INDEX", tabs.get(currentTab).cursor);
				context.startActivity(newIntent);
			}
		});
		
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {				
				// Not cancelable, so only Agree or No closes the confirmation.
				new AlertDialog.Builder(SendMessageActivity.this).setMessage(R.string.confirm_delete_message)
				.setCancelable(false)
				.setPositiveButton(R.string.agree,
			            new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            		// Deletes from the list and writes it back to its file as saving
			            		// does, then steps back, which wraps to the last item when index 0
			            		// was removed; with none left the screen takes the empty-tab state.
			            		int currentIndex = tabs.get(currentTab).cursor;
			            		tabs.get(currentTab).loadItems(SendMessageActivity.this).remove(currentIndex);
			            		EncryptedFiles.writeEncryptedList(tabs.get(currentTab).loadItems(SendMessageActivity.this), SendMessageActivity.this, tabs.get(currentTab).fileName);
			            		Toast.makeText(SendMessageActivity.this, R.string.delete_success, Toast.LENGTH_LONG).show();
			            		showPreviousMessage();
			            		if (tabs.get(currentTab).loadItems(SendMessageActivity.this).isEmpty())
			            			setupTabContent((TabHost) findViewById(R.id.tabHostListView));
			       }
			   })
				.setNegativeButton(R.string.no, null)
				.show();
			}
		});
		
		Button btnCopy = (Button) findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				String content = messageView.getText().toString();
				if (useSignature && !signature.equals("")) {
					content += signature;
				}
				try {
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager 
						clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(content);
					}
					else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
								getSystemService(Context.CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", content);
						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(context, R.string.copy_clipboard, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(context, R.string.error_clipboard, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		buttons = new ArrayList<View>();
		buttons.add(homeButton);
		buttons.add(favoriteButton);
		buttons.add(btnEdit);
		buttons.add(btnDelete);
		buttons.add(backButton);
		buttons.add(btnCopy);
		buttons.add(sendButton);
		buttons.add(shareButton);
		buttons.add(nextButton);
		PromoUtils.setupLogoGames(context, buttons);
	}
	
	/**
	 * Callers pass the result straight to tabs.get, so the name must match some tab's fileName.
	 */
	private int findTabIndex(String tabId) {
		return PromoUtils.indexOfTab(tabs, tabId);
	}
	  	  	
	public boolean handleTouch(View sender, MotionEvent touch) {					
	    switch (touch.getAction()) {
	        case MotionEvent.ACTION_DOWN: {	        	
	        	downX = touch.getX();	        
	        	downY = touch.getY();
	        }
	        break;
	        case MotionEvent.ACTION_UP: {	        	
	        	upX = touch.getX();
	        	upY = touch.getY();
	        	
	        	float deltaX = downX - upX;
	        	float deltaY = downY - upY;	        	
	        	// This if has no braces and governs the whole if/else below, so a gesture that
	        	// drifts 30 px or more vertically changes nothing. Example: down at x=100 and up
	        	// at x=150 gives deltaX = -50, which shows the previous message; a leftward move
	        	// of more than 30 px shows the next one.
	        	if (Math.abs(deltaY) < 30.0F)
	        	if (deltaX < -30.0F) { // Show Previous
	        		showPreviousMessage();
	        	}
	        	else {	        		
	        		if (deltaX > 30.0F) { // Show next         		
	        			showNextMessage();
	        		}
	        	}
	        }
	        break;
	    }
	    // Returning false leaves the event to the TextView, so its scrolling keeps working.
	    return false;
	}
	
	/**
	 * Wraps past the end: with 5 items, cursor 4 becomes 5 and then 0. With an empty list the
	 * cursor also ends at 0.
	 */
	private void showNextMessage() {
		tabs.get(currentTab).cursor++;
		if (tabs.get(currentTab).cursor >= tabs.get(currentTab).loadItems(SendMessageActivity.this).size()) {
			tabs.get(currentTab).cursor = 0;
		}
		showCurrentMessage();
		PromoUtils.randomAnimate(context, messageView);
		updateIndexText();
	}
	
	private void showPreviousMessage() {
		// With 5 items, cursor 0 becomes -1 and wraps to 4.
		tabs.get(currentTab).cursor--;
		if (tabs.get(currentTab).cursor < 0) {
			// Wraps to the last index; an empty list gives 0, so a message added to it later is
			// read from the start.
			tabs.get(currentTab).cursor = Math.max(0, tabs.get(currentTab).loadItems(SendMessageActivity.this).size()-1);
		}
		
		showCurrentMessage();
		PromoUtils.randomAnimate(context, messageView);
		updateIndexText();
	}
	
	/**
	 * Resets every tab to the unselected background, then marks only the current tab; it is rerun
	 * on every tab change.
	 */
	public static void styleTabs (TabHost host) { 
		  for (int i =0 ; i<host.getTabWidget().getChildCount(); i++) { 
		  host .getTabWidget().getChildAt(i) .setBackgroundResource( 
		  R.drawable. tab2); // unselected 
		  } 
		  host .getTabWidget().getChildAt(host .getCurrentTab())
		  .setBackgroundResource(R.drawable.tab3); // selected 
		 }
	
	private void setupTabContent(TabHost host) {
		Random r = new Random();
		// About 1 in 8 calls show the loading dialog; in the rest, a second draw shows the promo 1
		// time in 22, about 4% of all calls.
		if (r.nextInt(8) == 0) {
			showLoading();
		}
		else if (r.nextInt(22) == 2) {
			new PromoInsideDialog(this).showDialog();
		}
		favoriteButton.setVisibility(View.VISIBLE);
		
		// Set only for the "TuTao" tab, so the favorite button stays hidden there even when the
		// list has items.
		boolean isTuTao = false;
		
		Button editButton = (Button) findViewById(R.id.btnEdit);
		editButton.setVisibility(View.GONE);
		Button deleteButton = (Button) findViewById(R.id.btnDelete);
		deleteButton.setVisibility(View.GONE);
		
		if (tabs.get(currentTab).fileName == "bieutuong") {
			messageView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		else {
			
			if (tabs.get(currentTab).fileName == "YeuThich") {
				messageView.setGravity(Gravity.CENTER);
				
				if (!favoriteToastShown) {
					if (tabs.get(currentTab).loadItems(SendMessageActivity.this).size() == 0) {
						Toast.makeText(SendMessageActivity.this, R.string.no_favorite, Toast.LENGTH_LONG).show();
						favoriteToastShown = true;
					}
				}
			}
			else {
				if (tabs.get(currentTab).fileName == "TuTao") {
					isTuTao = true;
					if (tabs.get(currentTab).loadItems(SendMessageActivity.this).size() == 0) {
						Toast.makeText(SendMessageActivity.this, R.string.no_user_data, Toast.LENGTH_LONG).show();
					}
					else {
						editButton.setVisibility(View.VISIBLE);						
						deleteButton.setVisibility(View.VISIBLE);
					}
					
					favoriteButton.setVisibility(View.GONE);
				}
			}
		}
		updateIndexText();
		
		LinearLayout toolBar = (LinearLayout)findViewById(R.id.toolbar);
		// showCurrentMessage runs in both branches; with an empty list it clears the text, and the
		// toolbar is hidden.
		if (tabs.get(currentTab).loadItems(SendMessageActivity.this).size() > 0) {
			showCurrentMessage();
			toolBar.setVisibility(View.VISIBLE);
			if (isTuTao == false)
			favoriteButton.setVisibility(View.VISIBLE);  
		}
		else {
			showCurrentMessage();
			toolBar.setVisibility(View.INVISIBLE);
			favoriteButton.setVisibility(View.GONE);
		}
		
		styleTabs(host);
	}

	/**
	 * Duplicates are ignored. Otherwise the message is appended and the whole favorites list is
	 * rewritten.
	 */
	private void addFavorite(String s) {
		if (!tabs.get(favoriteTab).loadItems(SendMessageActivity.this).contains(s)) {
			 tabs.get(favoriteTab).loadItems(SendMessageActivity.this).add(s);
			 EncryptedFiles.writeEncryptedList(tabs.get(favoriteTab).loadItems(SendMessageActivity.this), SendMessageActivity.this, "YeuThich");
			 Toast.makeText(SendMessageActivity.this, R.string.add_bookmark, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void removeFavorite(String s) {
		int tab = favoriteTab;
		if (tabs.get(tab).loadItems(SendMessageActivity.this).contains(s)) {
			 tabs.get(tab).loadItems(SendMessageActivity.this).remove(s);
			 // Keeps the favorites cursor in range: with 3 items and cursor 2, one removal leaves
			 // size 2 and cursor 1; removing the only item gives -1, which is clamped to 0.
			 if (tabs.get(tab).cursor >= tabs.get(tab).loadItems(SendMessageActivity.this).size()) {
					tabs.get(tab).cursor = tabs.get(tab).loadItems(SendMessageActivity.this).size() - 1;
					if (tabs.get(tab).cursor < 0) {
						tabs.get(tab).cursor = 0;
					}
				}

			 EncryptedFiles.writeEncryptedList(tabs.get(tab).loadItems(SendMessageActivity.this), SendMessageActivity.this, "YeuThich");
			 Toast.makeText(SendMessageActivity.this, R.string.remove_bookmark, Toast.LENGTH_SHORT).show();
			 
			 // Redraws only when the favorites tab is the one on screen; once it is empty, the
			 // toolbar and favorite button are hidden, as in setupTabContent.
			 if (tab == currentTab) {
				  updateIndexText();
				  showCurrentMessage(); 
				  if (tabs.get(tab).loadItems(SendMessageActivity.this).size() == 0) {
					 LinearLayout toolBar = (LinearLayout)findViewById(R.id.toolbar);
					 toolBar.setVisibility(View.INVISIBLE);
					 favoriteButton.setVisibility(View.GONE);
				  }
			  }
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_send_message, menu);
		return true;
	}
	
	private void updateIndexText() {
		String displayItem = "";
		if (tabs.get(currentTab).loadItems(SendMessageActivity.this).size() > 0) {
			// Pads to two digits: cursor 4 with 7 items gives "05 / 07", and cursor 9 gives "10".
			// A cursor test of 9 or more matches a shown number of 10 or more.
			displayItem += (tabs.get(currentTab).cursor >= 9 ? String.valueOf((tabs.get(currentTab).cursor+1)) : "0" + String.valueOf(tabs.get(currentTab).cursor+1));
			displayItem += " / ";
			displayItem += (tabs.get(currentTab).loadItems(SendMessageActivity.this).size() >= 10 ? String.valueOf(tabs.get(currentTab).loadItems(SendMessageActivity.this).size()) : "0" + String.valueOf(tabs.get(currentTab).loadItems(SendMessageActivity.this).size()));
		}
		else {
			displayItem += "00 / 00";
		}		
		indexText.setText(displayItem);
	}
	
	private void showCurrentMessage() {
		if (tabs.get(currentTab).loadItems(SendMessageActivity.this).size() > 0) {
			
			Random r = new Random();
			// A second random gate: about 1 in 12 displays show the loading dialog, otherwise a
			// promo 1 time in 22.
			if (r.nextInt(12) == 0) {
				showLoading();
			}
			else if (r.nextInt(22) == 2) {
				new PromoInsideDialog(this).showDialog();
			}
			
			// The cursor must be within 0..size-1 here; next, previous, delete and removeFavorite
			// keep it in that range.
			String msg =  tabs.get(currentTab).loadItems(SendMessageActivity.this).get(tabs.get(currentTab).cursor);
			messageLayout.setBackgroundResource(R.drawable.background_2);
			
			messageView.setText(msg);
			// Sets the tag and look from whether the favorites list holds the same text, so the
			// favorite click handler knows which action to take.
			if (tabs.get(findTabIndex("YeuThich")).loadItems(SendMessageActivity.this).contains(msg)) {
				favoriteButton.setTag("FAVORITE");
				favoriteButton.setBackgroundResource(R.drawable.add_favourite_button);
			}
			else {
				favoriteButton.setTag("UN_FAVORITE");
				favoriteButton.setBackgroundResource(R.drawable.add_favourite_button_grey);
			}
		}
		else { // show message empty
			messageView.setText("");	
		}			
		// Scrolls back to the top so a long message always starts at its first line.
		messageView.scrollTo(0, 0);
	}
	
	/**
	 * Load quang cao len man hinh toan bo
	 */
	private void loadAd() {
		// Builds a fresh request on each call; both the loading tick and the ad listener use this
		// method.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);	
	}
	// nút back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back acts like the home button: it opens the list screen on the current tab and finishes
	    // this screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	homeButton.performClick();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume()
	{  
	    super.onResume();
	}
	
	@Override
	public void onPause()
	{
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
