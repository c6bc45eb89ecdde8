/*
 * Loads one diary record through DiaryDao by the ID extra and fills the screen from it, turning
 * the date into text with the resource day and month arrays, the category index into a name from
 * the Category array, and the smile string into an image resource. Each way out (Edit, Delete
 * after confirmation, List, and the Back key) builds its intent through listIntent and then
 * finishes this screen. listIntent copies the incoming FromDate, ToDate and CatID, so the next
 * screen gets the same filter. The record is kept in a field so the click handlers can use it
 * later.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.promo.DiaryDao;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Shows one diary record opened from ListDiaryActivity. Edit opens it in CreateDiary, Delete
 * removes it, and List or Back return to the list; the list's FromDate, ToDate and CatID go along.
 */
public class DetailDiaryActivity extends Activity {
	/**
	 * Set once in onCreate. The Edit and Delete handlers read it afterwards.
	 */
	private DiaryRecord diary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_diary);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		// A missing ID extra falls back to 0. The long value is narrowed to int for the DAO
		// lookup.
		diary = new DiaryDao(this).getDiary((int) getIntent().getLongExtra("ID", 0));
		((TextView) findViewById(R.id.txtTitle)).setText(diary.title);
		((TextView) findViewById(R.id.txtNote)).setText(diary.description);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, hence the minus one below: a Tuesday
		// is 3 and reads days[2].
		String[] days = getResources().getStringArray(R.array.DayOfWeekArray);
		// Calendar.MONTH is already zero-based, so a March date reads months[2]. The smile string
		// goes to getIdentifier with no default type, so it carries its own, as in
		// "drawable/smile_7".
		String[] months = getResources().getStringArray(R.array.MonthArray);
		((TextView) findViewById(R.id.txtDate)).setText(days[diary.date.get(Calendar.DAY_OF_WEEK) - 1]
				+ ", " + diary.date.get(Calendar.DAY_OF_MONTH) + " " + months[diary.date.get(Calendar.MONTH)]
				+ " " + diary.date.get(Calendar.YEAR));
		((TextView) findViewById(R.id.txtTime)).setText(android.text.format.DateFormat
				.getTimeFormat(this).format(diary.date.getTime()));
		((TextView) findViewById(R.id.txtCategory)).setText(getResources()
				.getStringArray(R.array.Category)[diary.categoryId]);
		((ImageView) findViewById(R.id.imageViewSmile)).setImageResource(getResources()
				.getIdentifier(String.valueOf(diary.smile), null, getPackageName()));

		// Edit passes the list filter plus this record's ID, then finishes so this screen is not
		// kept behind the form.
		findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CreateDiary reads the ID as an int and updates that record.
				Intent intent = listIntent(CreateDiary.class);
				intent.putExtra("ID", diary.recordId);
				startActivity(intent);
				finish();
			}
		});
		// Delete only asks first. The record is removed in the positive handler, and the No
		// button, with a null listener, just closes the dialog.
		findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(DetailDiaryActivity.this)
						.setMessage(R.string.confirm_delete_diary)
						.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Removes the record through a new DAO, then goes straight back to
								// the list, which no longer counts it.
								new DiaryDao(DetailDiaryActivity.this).deleteDiary(diary);
								returnToList();
							}
						})
						.setNegativeButton(R.string.no, null)
						.show();
			}
		});
		findViewById(R.id.btnList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToList();
			}
		});
	}

	/**
	 * Builds an intent for the given screen that carries the incoming list filter. Absent extras
	 * become 0, so a detail opened without them passes zeros on.
	 */
	private Intent listIntent(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("FromDate", getIntent().getLongExtra("FromDate", 0));
		intent.putExtra("ToDate", getIntent().getLongExtra("ToDate", 0));
		intent.putExtra("CatID", getIntent().getIntExtra("CatID", 0));
		return intent;
	}

	/**
	 * Shared exit for List, Delete and Back: it starts a new list screen with the same filter and
	 * finishes this one, rather than relying on the back stack.
	 */
	private void returnToList() {
		startActivity(listIntent(ListDiaryActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it reopens the filtered list. Returning true stops the default
		// handling, which would only finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
