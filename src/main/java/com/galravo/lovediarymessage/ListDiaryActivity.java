/*
 * Lists diary records whose time falls between two dates and, optionally, in one category, and
 * lets the user change the range, open a record or add one. onCreate builds both bounds from the
 * FromDate and ToDate extras or from defaults, sets the category from CatID, and loads the list.
 * Every date pick or category choice updates the shared fields and calls loadRecords again.
 * Leaving for a detail, create or home screen finishes this activity, and the first two get the
 * current range and category as the same extras onCreate reads. On some launches a full-screen
 * loading dialog runs a one-second timer that requests an interstitial ad, which is shown only
 * while that dialog is up.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galravo.promo.DiaryDao;
import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class ListDiaryActivity extends Activity {

	/**
	 * Bounds of the listed range, shared by the header views, loadRecords and the extras passed
	 * when navigating away; the date pickers change only their year, month and day.
	 */
	private Calendar fromDate;
	private Calendar toDate;
	Spinner categorySpinner;
	/**
	 * Month names indexed by Calendar.MONTH, which runs 0 to 11, so the array needs at least
	 * twelve entries.
	 */
	String[] months;
	
	private InterstitialAd interstitialAd;
	private Activity activity;
	/**
	 * The timer and its tick count are live only while a loading dialog is up; tickRunnable
	 * cancels the timer and resets both on the fourth tick.
	 */
	private Timer timer = null;
	private int tickCount = 0;
	private Dialog loadingDialog;
	
	// Requests the interstitial on the second tick and closes the loading screen on the fourth.
	private Runnable tickRunnable = new Runnable() {
		// Runs on the UI thread by way of onTick, so tickCount and the dialog are touched from one
		// thread only. The timer's first tick fires at once, so the ad request goes out about one
		// second in and the dialog closes about three seconds in.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_diary);
		AdView adView = (AdView)this.findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		
		adView.loadAd(adRequest);
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				// The interstitial is shown only over the loading dialog; a load that completes
				// with no dialog showing is not shown, and another load is requested instead.
				if (interstitialAd.isLoaded() && loadingDialog != null && loadingDialog.isShowing()) {
					interstitialAd.show();
				} else {
					requestAd();
				}
			}
		});
		
		this.activity = this;
		Intent intent = getIntent();
		// A missing extra reads as 0, which selects the default: thirty days before now at
		// 00:00:00.000, so a launch at 15:42 on the 31st gives midnight starting the 1st.
		long dayTicks = intent.getLongExtra("FromDate", 0);
		fromDate = Calendar.getInstance();
		if (dayTicks == 0) {
			fromDate.add(Calendar.DAY_OF_MONTH, -30);
			fromDate.set(Calendar.MILLISECOND, 0);
			fromDate.set(Calendar.SECOND, 0);
			fromDate.set(Calendar.HOUR_OF_DAY, 0);
			fromDate.set(Calendar.MINUTE, 0);
		} else {
			fromDate.setTimeInMillis(dayTicks);
		}
		
		dayTicks = intent.getLongExtra("ToDate", 0);
		toDate = Calendar.getInstance();
		// Without a ToDate extra the bound is the end of today, 23:59:59.000, so all of today
		// falls inside the range.
		if (dayTicks != 0) {
			toDate.setTimeInMillis(dayTicks);
		}
		else {
			toDate.set(Calendar.MILLISECOND, 0);
			toDate.set(Calendar.SECOND, 59);
			toDate.set(Calendar.HOUR_OF_DAY, 23);
			toDate.set(Calendar.MINUTE, 59);
		}
		// The saved spinner position, not a category id; 0 selects the first entry.
		int catID = intent.getIntExtra("CatID", 0);
		
		months = getResources().getStringArray(R.array.MonthArray);
		updateFromDateView();
		updateToDateView();
		
		categorySpinner = (Spinner) findViewById(R.id.spinnerCategory);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.CategoryAll, R.layout.custom_spinner_list);
		adapter.setDropDownViewResource(R.layout.customer_spinner);
	    categorySpinner.setAdapter(adapter);
	    categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadRecords();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
	    // setSelection does not call loadRecords itself; the list is loaded directly just below,
	    // and the spinner's listener may load it again when it reports the selection.
	    categorySpinner.setSelection(catID);
	    
		loadRecords();
		
		 Random rand = new Random();
	     // One launch in ten shows the loading screen; of the other nine, one in twenty shows the
	     // promo dialog, so about 4.5 percent of launches see the promo.
	     int showPromotion = rand.nextInt(10);
	     if (showPromotion == 1) {
	    		showLoading();
	         }
	     else if (rand.nextInt(20) == 2) {
	    	PromoInsideDialog dialog = new PromoInsideDialog(this);
	    		dialog.showDialog();
	        } 
		
		OnClickListener changeToDateListener = new OnClickListener() {
			public void onClick(View v) {
				// The picker opens on the current bound; its month is 0-based, like Calendar's, so
				// no conversion is needed.
				DatePickerDialog dialog = new DatePickerDialog(ListDiaryActivity.this, toDateListener,	
						toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), toDate
						.get(Calendar.DAY_OF_MONTH));
					dialog.show();
			}
		};
		LinearLayout showToDate = (LinearLayout) findViewById(R.id.LLShowTo);
		showToDate.setOnClickListener(changeToDateListener);
		
		OnClickListener changeFromDateListener = new OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(ListDiaryActivity.this, fromDateListener,	
						fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate
						.get(Calendar.DAY_OF_MONTH));
					dialog.show();
			}
		};
		LinearLayout showFromDate = (LinearLayout) findViewById(R.id.LLShowFrom);
		showFromDate.setOnClickListener(changeFromDateListener);
	    setupFocus();
	}
	
	private void showLoading() {
		loadingDialog   = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		// Period 1000 ms with no delay: ticks fire at 0, 1, 2 and 3 seconds before tickRunnable
		// cancels the timer.
		timer = new Timer();
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				onTick();
			}
		}, 0, 1000);
	}
	private void onTick() {
		// TimerTask runs on the timer's own thread, while dialogs and ad calls must happen on the
		// UI thread.
		runOnUiThread(tickRunnable);
	}
	private void requestAd(){
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		interstitialAd.loadAd(adRequest);
	}
	
	private void setupFocus() {
		 Button btnAddFocus;
		 ImageView imageFocus;
		 
		 btnAddFocus = (Button) findViewById(R.id.btnAddFocus);

		 imageFocus = (ImageView)findViewById(R.id.imageView1);
		 
		 List<View> adds = new ArrayList<View>();
		 adds.add(btnAddFocus);
		 adds.add(imageFocus);
		 PromoUtils.resizeViews(adds, this);
	}
	
	
	private void loadRecords() {
		// The DAO is queried in whole seconds; the division truncates, so 90,500 ms becomes 90 s.
		long fromTime = fromDate.getTimeInMillis() / 1000;
		long toTime = toDate.getTimeInMillis() / 1000;
		ListView lv = (ListView) findViewById(R.id.listViewRecords);
		DiaryDao dao = new DiaryDao(this);
		// The spinner's first entry maps to -1 and entry k to k - 1; how -1 is treated is up to
		// DiaryDao.
		List<DiaryRecord> diaries = dao.getDiariesInRange(fromTime, toTime, categorySpinner.getSelectedItemPosition() - 1);
		TextView txtNumOfMsg = (TextView)findViewById(R.id.textViewTotalRecords);
		txtNumOfMsg.setText(String.valueOf(diaries.size()));
		// One map per record, keyed by the names handed to RecordsAdapter; the count label above
		// is set from the same list.
		List<HashMap<String, Object>> fillMaps = new ArrayList<HashMap<String, Object> >();
		for (int i = 0; i < diaries.size(); i++) {
			DiaryRecord record = diaries.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", record.recordId);
			map.put("title", record.title);
			map.put("description", record.description);
			map.put("Date", record.date);
			map.put("catid", record.categoryId);
			map.put("Smile", record.smile);
			fillMaps.add(map);
		}
		// A new adapter and click listener are installed on every load, replacing the previous
		// ones.
		lv.setAdapter(new RecordsAdapter(this, fillMaps, this));
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(ListDiaryActivity.this, DetailDiaryActivity.class);
				// id is the row id reported by RecordsAdapter; DetailDiaryActivity reads it as
				// the record to open.
				intent.putExtra("ID", id);
				// The current filters travel with the record so the next screen can hand them back
				// in the extras onCreate reads.
				intent.putExtra("FromDate", fromDate.getTimeInMillis());
				intent.putExtra("ToDate", toDate.getTimeInMillis());
				intent.putExtra("CatID", categorySpinner.getSelectedItemPosition());
				startActivity(intent);	
				ListDiaryActivity.this.finish();
			}
		});
	}
	
	private void updateFromDateView() {
		TextView showDateView = (TextView) findViewById(R.id.TopTextViewDate);
		TextView showMonthView = (TextView) findViewById(R.id.TopTextViewMonth);
		TextView showYearView = (TextView) findViewById(R.id.TopTextViewYEAR);

		showDateView.setText(String.valueOf(fromDate
				.get(Calendar.DAY_OF_MONTH)));
		showYearView.setText(String.valueOf(fromDate.get(Calendar.YEAR)));
		// Uses the months array loaded in onCreate, which must be set before this runs.
		showMonthView.setText(months[fromDate.get(Calendar.MONTH)]);
	}
	
	private void updateToDateView() {
		TextView showDateView = (TextView) findViewById(R.id.TopTextViewDate2);
		TextView showMonthView = (TextView) findViewById(R.id.TopTextViewMonth2);
		TextView showYearView = (TextView) findViewById(R.id.TopTextViewYEAR2);

		showDateView.setText(String.valueOf(toDate
				.get(Calendar.DAY_OF_MONTH)));
		showYearView.setText(String.valueOf(toDate.get(Calendar.YEAR)));
		showMonthView.setText(months[toDate.get(Calendar.MONTH)]);
	}
	
	private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// Only the date fields change; the time of day is kept, so a defaulted toDate stays at
			// 23:59:59 after a new day is picked.
			toDate.set(Calendar.YEAR, view.getYear());
			toDate.set(Calendar.MONTH, view.getMonth());
			toDate.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
			updateToDateView();
			loadRecords();
		}
	};
	
	private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// As with toDate, the time of day is kept, so a defaulted fromDate stays at midnight.
			fromDate.set(Calendar.YEAR, view.getYear());
			fromDate.set(Calendar.MONTH, view.getMonth());
			fromDate.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
			updateFromDateView();
			loadRecords();
		}
	};
	
	public void OnAddNewClick(View btn) {
		Intent intent = new Intent(this, CreateDiary.class);
		// Passes the current range and category on, just as an item click does, before this screen
		// finishes.
		intent.putExtra("FromDate", fromDate.getTimeInMillis());
		intent.putExtra("ToDate", toDate.getTimeInMillis());
		intent.putExtra("CatID", categorySpinner.getSelectedItemPosition());
		startActivity(intent);	
		ListDiaryActivity.this.finish();
	}
	
	public void HomeClick(View button) {
		startActivity(new Intent(this, HomeScreenActivity.class));
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the home screen explicitly and finishes this one, instead of popping the
		// activity stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, HomeScreenActivity.class));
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
