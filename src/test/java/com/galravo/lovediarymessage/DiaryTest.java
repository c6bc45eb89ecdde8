/*
 * Robolectric tests that drive the diary screens as a user would. They open the list from home,
 * fill the CreateDiary form through its pickers, spinner and emotion grid, then open, edit and
 * delete records. Some records go in through the form, others straight through DiaryDao with times
 * from at, relative to today. Expected strings are built with English date patterns, and the
 * helpers find the newest showing dialog of a type, confirm it, and read texts and images out of
 * views.
 */
package com.galravo.lovediarymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galravo.promo.DiaryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends AppTestSupport {

	@Test
	public void addedRecordShowsInTheList() {
		ListDiaryActivity list = openDiary();
		// The list starts this test with no records.
		assertEquals("0", text(list, R.id.textViewTotalRecords));
		list.findViewById(R.id.btnAddFocus).performClick();
		CreateDiary form = follow(list, CreateDiary.class);
		((TextView) form.findViewById(R.id.editTextNoteTitle)).setText("First date");
		((TextView) form.findViewById(R.id.editTextNote)).setText("Coffee by the river");
		// Three days ago at 09:05, inside the list's default range as the range test below shows.
		Calendar when = at(-3, 9, 5, 0);
		pick(form, when);
		((Spinner) form.findViewById(R.id.spinnerCategory)).setSelection(2);
		form.findViewById(R.id.imageButtonEmotion).performClick();
		// Emotions are picked from a grid in a dialog. Position 4 must give smile_5, as the last
		// assertion checks.
		GridView smiles = shown(AlertDialog.class).findViewById(R.id.gridviewEmotion);
		smiles.performItemClick(null, 4, 0);
		form.findViewById(R.id.buttonSaveExit).performClick();
		assertToast(R.string.add_diary_success);

		list = follow(form, ListDiaryActivity.class);
		assertEquals("1", text(list, R.id.textViewTotalRecords));
		View row = row(list, 0);
		assertEquals("First date", text(row, R.id.TextViewTitle));
		assertEquals("Coffee by the river", text(row, R.id.TextViewNoteText));
		// A row splits the date into day of month, full month name, weekday name and the locale's
		// time format.
		assertEquals(String.valueOf(when.get(Calendar.DAY_OF_MONTH)), text(row, R.id.TextViewDate));
		assertEquals(format("MMMM", when), text(row, R.id.TextViewMonth));
		assertEquals(format("EEEE", when), text(row, R.id.TextViewDateOfWeek));
		assertEquals(android.text.format.DateFormat.getTimeFormat(list).format(when.getTime()),
				text(row, R.id.TextViewTime));
		// Category spinner position 2 on the form must show as Anniversary.
		assertEquals("Anniversary", text(row, R.id.TextViewNoteCategory));
		assertSmile(R.drawable.smile_5, row);
	}

	@Test
	public void saveClearsTheFormAndSaveExitKeepsRangeAndCategory() {
		ListDiaryActivity list = openDiary();
		// A category filter of 2 and a start date ten days back are set on the list before adding.
		// They must survive the round trip through the form's extras.
		select(list, 2);
		Calendar from = at(-10, 0, 0, 0);
		list.findViewById(R.id.LLShowFrom).performClick();
		DatePickerDialog picker = shown(DatePickerDialog.class);
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		ok(picker);
		list.findViewById(R.id.btnAddFocus).performClick();
		CreateDiary form = follow(list, CreateDiary.class);
		Spinner category = form.findViewById(R.id.spinnerCategory);
		((TextView) form.findViewById(R.id.editTextNoteTitle)).setText("one");
		((TextView) form.findViewById(R.id.editTextNote)).setText("note");
		category.setSelection(1);
		pick(form, at(-1, 3, 7, 0));
		// Save without exit stores the record and resets the form. Date and time go to now, the
		// texts empty, the category to the first, and the emotion tag to the smile_1 default.
		form.findViewById(R.id.buttonSave).performClick();
		Calendar now = Calendar.getInstance();
		assertToast(R.string.add_diary_success);
		assertEquals(format("d/M/yyyy", now), text(form, R.id.buttonNewDate));
		assertEquals(android.text.format.DateFormat.getTimeFormat(form).format(now.getTime()),
				text(form, R.id.buttonNewTime));
		assertEquals("", text(form, R.id.editTextNoteTitle));
		assertEquals("", text(form, R.id.editTextNote));
		assertEquals(0, category.getSelectedItemPosition());
		assertEquals("drawable/smile_1", form.findViewById(R.id.imageButtonEmotion).getTag());

		((TextView) form.findViewById(R.id.editTextNoteTitle)).setText("two");
		category.setSelection(1);
		// The second record is saved with exit. The list must come back with filter 2 and the
		// chosen start date, and a total of 2 shows both records matched it.
		form.findViewById(R.id.buttonSaveExit).performClick();
		list = follow(form, ListDiaryActivity.class);
		assertEquals(2, ((Spinner) list.findViewById(R.id.spinnerCategory)).getSelectedItemPosition());
		assertEquals(String.valueOf(from.get(Calendar.DAY_OF_MONTH)), text(list, R.id.TopTextViewDate));
		assertEquals(format("MMMM", from), text(list, R.id.TopTextViewMonth));
		assertEquals("2", text(list, R.id.textViewTotalRecords));
	}

	@Test
	public void recordOpensAndIsEditedInPlaceThenDeleted() {
		// Inserted straight through the DAO with category 3 and smile_7, then opened from the
		// list's first row.
		add("Picnic", "By the lake", at(-2, 18, 30, 0), 3, "drawable/smile_7");
		ListDiaryActivity list = openDiary();
		DetailDiaryActivity detail = open(list);
		Calendar when = at(-2, 18, 30, 0);
		assertEquals("Picnic", text(detail, R.id.txtTitle));
		assertEquals("By the lake", text(detail, R.id.txtNote));
		// The detail joins weekday, day, month and year from its own arrays. The result must equal
		// this English pattern.
		assertEquals(format("EEEE, d MMMM yyyy", when), text(detail, R.id.txtDate));
		assertEquals(android.text.format.DateFormat.getTimeFormat(detail).format(when.getTime()),
				text(detail, R.id.txtTime));
		// Category 3 must read Gifts here and still read Gifts on the list after the edit.
		assertEquals("Gifts", text(detail, R.id.txtCategory));
		assertSmile(R.drawable.smile_7, detail.findViewById(android.R.id.content));

		// Edit opens the form filled from the record. Saving with exit updates that record instead
		// of adding one, so the total stays 1.
		detail.findViewById(R.id.btnEdit).performClick();
		CreateDiary form = follow(detail, CreateDiary.class);
		assertEquals("Picnic", text(form, R.id.editTextNoteTitle));
		((TextView) form.findViewById(R.id.editTextNoteTitle)).setText("Picnic again");
		form.findViewById(R.id.buttonSaveExit).performClick();
		assertToast(R.string.update_diary_success);
		list = follow(form, ListDiaryActivity.class);
		assertEquals("1", text(list, R.id.textViewTotalRecords));
		assertEquals("Picnic again", text(row(list, 0), R.id.TextViewTitle));
		assertEquals("Gifts", text(row(list, 0), R.id.TextViewNoteCategory));

		detail = open(list);
		// Delete asks first. Confirming removes the record and returns to an empty list.
		detail.findViewById(R.id.btnDelete).performClick();
		ok(shown(AlertDialog.class));
		list = follow(detail, ListDiaryActivity.class);
		assertEquals("0", text(list, R.id.textViewTotalRecords));
	}

	@Test
	public void recordWithoutEmotionOpensWithTheDefaultOne() {
		// A null smile must still open in the edit form as the smile_1 default, both as tag and as
		// drawable.
		add("No face", "", at(-1, 8, 0, 0), 0, null);
		ListDiaryActivity list = openDiary();
		assertEquals("No face", text(row(list, 0), R.id.TextViewTitle));
		DetailDiaryActivity detail = open(list);
		detail.findViewById(R.id.btnEdit).performClick();
		View emotion = follow(detail, CreateDiary.class).findViewById(R.id.imageButtonEmotion);
		assertEquals("drawable/smile_1", emotion.getTag());
		assertEquals(R.drawable.smile_1, shadowOf(((ImageView) emotion).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loadingDialogsAfterSavesDoNotPileUpAndCloseWithTheForm() {
		// The form is built on its own, without the list. Repeated Save clicks must leave only one
		// loading dialog on screen, and destroying the form must close it.
		ActivityController<CreateDiary> form = Robolectric.buildActivity(CreateDiary.class).setup();
		assertOneLoadingDialogAfterTwo(() -> form.get().findViewById(R.id.buttonSave).performClick());
		form.get().findViewById(R.id.buttonSaveExit).performClick();
		form.destroy();
		assertEquals(0, loadingDialogs(true));
	}

	@Test
	public void listKeepsRecordsInRangeAndCategoryNewestFirst() {
		// Four records straddle the default range. The first second of 30 days ago and the last
		// second of today are in, and one second either side is out. The list is newest first.
		add("first second", "", at(-30, 0, 0, 0), 0, "drawable/smile_1");
		add("a second early", "", at(-31, 23, 59, 59), 0, "drawable/smile_1");
		add("last second", "", at(0, 23, 59, 59), 1, "drawable/smile_1");
		add("a second late", "", at(1, 0, 0, 0), 1, "drawable/smile_1");
		ListDiaryActivity list = openDiary();
		assertEquals("2", text(list, R.id.textViewTotalRecords));
		assertEquals("last second", text(row(list, 0), R.id.TextViewTitle));
		assertEquals("first second", text(row(list, 1), R.id.TextViewTitle));
		// Filter position 1 keeps only category 0, position 2 only category 1, position 3 neither,
		// and position 0 all.
		select(list, 1);
		assertEquals("1", text(list, R.id.textViewTotalRecords));
		assertEquals("first second", text(row(list, 0), R.id.TextViewTitle));
		select(list, 2);
		assertEquals("last second", text(row(list, 0), R.id.TextViewTitle));
		select(list, 3);
		assertEquals("0", text(list, R.id.textViewTotalRecords));
		select(list, 0);
		assertEquals("2", text(list, R.id.textViewTotalRecords));
	}

	/**
	 * Enters the diary as a user does, through home's diary button, so the list gets whatever
	 * extras home passes.
	 */
	private static ListDiaryActivity openDiary() {
		HomeScreenActivity home = AppTestSupport.start(HomeScreenActivity.class);
		home.findViewById(R.id.btnDiary).performClick();
		return follow(home, ListDiaryActivity.class);
	}

	/**
	 * populateItems makes the ListView create its rows so the first one can be clicked. The click
	 * must start the detail screen.
	 */
	private static DetailDiaryActivity open(ListDiaryActivity list) {
		ListView lv = list.findViewById(R.id.listViewRecords);
		shadowOf(lv).populateItems();
		assertTrue(shadowOf(lv).performItemClick(0));
		return follow(list, DetailDiaryActivity.class);
	}

	/** Sets the form's date and time through its two pickers. */
	private static void pick(CreateDiary form, Calendar when) {
		// Each picker is confirmed through its positive button so the form's listeners receive the
		// values.
		form.findViewById(R.id.buttonNewDate).performClick();
		DatePickerDialog date = shown(DatePickerDialog.class);
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		ok(date);
		form.findViewById(R.id.buttonNewTime).performClick();
		TimePickerDialog time = shown(TimePickerDialog.class);
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		ok(time);
	}

	private static void select(ListDiaryActivity list, int position) {
		((Spinner) list.findViewById(R.id.spinnerCategory)).setSelection(position);
		// Idles the main looper so the spinner's selection callback runs and the list reloads
		// before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListDiaryActivity list, int position) {
		ListView lv = list.findViewById(R.id.listViewRecords);
		// Builds the row view straight from the adapter, without laying out the list.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void add(String title, String note, Calendar date, int category, String smile) {
		DiaryRecord record = new DiaryRecord();
		record.title = title;
		record.description = note;
		record.date = date;
		record.categoryId = category;
		record.smile = smile;
		new DiaryDao(RuntimeEnvironment.getApplication()).insertDiary(record);
	}

	/**
	 * Today shifted by the given days, with the clock set to the given time and milliseconds
	 * cleared. For example, at(-2, 18, 30, 0) is two days ago at 18:30:00.000. Equal arguments
	 * give equal times within one day, which the detail test relies on when it rebuilds the
	 * expected date.
	 */
	private static Calendar at(int days, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The showing dialog of that type, whatever random dialogs the screens also put up. */
	private static <T extends Dialog> T shown(Class<T> type) {
		// Searches from the latest shown dialog backwards, so the newest showing dialog of the
		// type wins over older ones.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " is showing");
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that whatever the click posts, such as starting the next screen, runs before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertSmile(int drawable, View in) {
		ImageView smile = in.findViewById(R.id.imageViewSmile);
		assertNotNull(smile.getDrawable());
		// getCreatedFromResId is the resource id the drawable was loaded from, so the exact smile
		// image is compared.
		assertEquals(drawable, shadowOf(smile.getDrawable()).getCreatedFromResId());
	}

	private static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	private static String format(String pattern, Calendar c) {
		// English names so month and weekday words match the strings expected of the screens.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
	}

	private static String text(Activity a, int id) {
		// Searches from the content view, so only the screen's own layout is looked at.
		return text(a.findViewById(android.R.id.content), id);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
