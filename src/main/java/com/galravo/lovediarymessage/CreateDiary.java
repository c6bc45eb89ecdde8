/*
 * Screen for writing a new diary entry or editing a stored one, chosen by the record id in the
 * launching intent. The DiaryRecord held in diary is the shared state: the date and time pickers
 * write into its Calendar, and saveDiary copies the title, note, category and emotion tag into it
 * before inserting or updating it through DiaryDao. After a save, a random draw may open a
 * full-screen loading dialog, whose one-second timer requests an interstitial ad and then closes
 * the dialog, or may open the promo dialog. Every exit path goes back to the diary list and passes
 * on the list's date and category filters.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galravo.promo.DiaryDao;
import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CreateDiary extends Activity {
    /**
     * Time format taken from the device settings, used for the time button label on load, after
     * each pick and after a reset.
     */
    private DateFormat timeFormat;
    private InterstitialAd interstitialAd;
    private ImageButton emotionButton;
    private Spinner categorySpinner;
    /**
     * The record being edited. A new one is made on load of a new entry and after each
     * save-and-stay, and its date Calendar is the one source for both button labels and the
     * pickers' starting values.
     */
    private DiaryRecord diary;
    private EditText titleText;
    private EditText noteText;
    /**
     * Null until the first save that draws the loading dialog; the interstitial listener checks it
     * to decide whether a loaded ad may be shown.
     */
    private Dialog loadingDialog;

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Id 0 selects the date picker in createDialog.
            createDialog(0).show();
        }
    };

    private Button dateButton;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Reads the picker's own values. The month stays 0-based in the Calendar and is
            // shifted only for the label, so picking 14 March stores MONTH 2 and the label starts
            // "14/3/".
            diary.date.set(Calendar.YEAR, view.getYear());
            diary.date.set(Calendar.MONTH, view.getMonth());
            diary.date.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
            dateButton.setText(new StringBuilder().append(view.getDayOfMonth())
                    .append("/").append(view.getMonth() + 1).append("/")
                    .append(view.getYear()));
        }
    };

    private Button timeButton;
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // HOUR_OF_DAY takes the 0 to 23 hour from the 24-hour picker; seconds are left as they
            // are here and cleared only at save time.
            diary.date.set(Calendar.HOUR_OF_DAY, hourOfDay);
            diary.date.set(Calendar.MINUTE, minute);
            timeButton.setText(timeFormat.format(diary.date.getTime()));
        }
    };

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Id 1 selects the time picker.
            createDialog(1).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_diary);
        // Create an ad.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // An interstitial is shown only while the loading dialog is up; a load that
                // finishes before the dialog opens or after it closes starts another load request
                // instead.
                if (interstitialAd.isLoaded() && loadingDialog != null
                        && loadingDialog.isShowing()) {
                    interstitialAd.show();
                } else {
                    loadAd();
                }
            }
        });

        // A missing ID extra reads as 0, which means a new entry; any positive id loads that
        // stored record.
        int recordId = getIntent().getIntExtra("ID", 0);

        if (recordId > 0) {
            DiaryDao dao = new DiaryDao(CreateDiary.this);
            diary = dao.getDiary(recordId);
        } else {
            diary = new DiaryRecord();
            // New entries start at the current date and time.
            diary.date = Calendar.getInstance();
        }

        emotionButton = (ImageButton) findViewById(R.id.imageButtonEmotion);
        // The tag holds the emotion's resource name in "type/name" form and is what saveDiary
        // stores as smile, so it needs a value before any pick.
        emotionButton.setTag("drawable/smile_1");

        timeFormat = android.text.format.DateFormat
                .getTimeFormat(getApplicationContext());

        categorySpinner = (Spinner) findViewById(R.id.spinnerCategory);
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter
                .createFromResource(this, R.array.Category,
                        android.R.layout.simple_spinner_item);
        categoryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        titleText = (EditText) findViewById(R.id.editTextNoteTitle);
        noteText = (EditText) findViewById(R.id.editTextNote);

        dateButton = (Button) findViewById(R.id.buttonNewDate);
        dateButton.setText(new StringBuilder().append(diary.date.get(Calendar.DAY_OF_MONTH))
                .append("/").append(diary.date.get(Calendar.MONTH) + 1).append("/")
                .append(diary.date.get(Calendar.YEAR)));
        dateButton.setOnClickListener(dateClickListener);

        timeButton = (Button) findViewById(R.id.buttonNewTime);
        timeButton.setText(timeFormat.format(diary.date.getTime()));
        timeButton.setOnClickListener(timeClickListener);

        // Only a stored record fills the form. Its categoryId is used directly as the spinner
        // position, matching saveDiary, which stores the selected position.
        if (diary.recordId > 0) {
            titleText.setText(diary.title);
            noteText.setText(diary.description);
            categorySpinner.setSelection(diary.categoryId);
            // A null smile keeps the default tag, and its image, so the save still has a name.
            if (diary.smile != null) {
                emotionButton.setTag(diary.smile);
            }
            // getIdentifier with a null type resolves the "drawable/name" string from the tag
            // against this app's package.
            emotionButton.setImageResource(getResources().getIdentifier(
                    emotionButton.getTag().toString(), null, getPackageName()));
        }

        setupButtons();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Gathers the list, save-and-exit and save buttons and hands the same list to both PromoUtils
     * calls.
     */
    private void setupButtons() {

        List<View> buttonList = new ArrayList<View>();
        Button btnList = (Button) findViewById(R.id.btnList);
        Button buttonSaveExit = (Button) findViewById(R.id.buttonSaveExit);
        Button btnSave = (Button) findViewById(R.id.buttonSave);

        buttonList.add(btnList);
        buttonList.add(buttonSaveExit);
        buttonList.add(btnSave);

        PromoUtils.setupLogoGames(this, buttonList);
        PromoUtils.resizeViews(buttonList, this);
    }

    /**
     * Returns a new picker on each call, preset from diary.date so it opens on the entry's current
     * value; any id other than 0 or 1 gives null. The final true asks for a 24-hour time picker.
     */
    protected Dialog createDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, diary.date.get(Calendar.YEAR), diary.date.get(Calendar.MONTH),
                        diary.date.get(Calendar.DAY_OF_MONTH));
            case 1:
                return new TimePickerDialog(this, timeSetListener, diary.date.get(Calendar.HOUR_OF_DAY),
                        diary.date.get(Calendar.MINUTE), true);
        }

        return null;
    }

    /**
     * Saves the form into the diary record (insert or update), then at random
     * shows the loading dialog with an ad or the promo dialog
     */
    private void saveDiary() {
        DiaryDao dao = new DiaryDao(CreateDiary.this);
        // Form values are copied into the record in place; the Calendar already holds any date and
        // time that was picked.
        diary.categoryId = categorySpinner.getSelectedItemPosition();
        diary.smile = emotionButton.getTag().toString();
        diary.title = titleText.getText().toString();
        diary.description = noteText.getText().toString();
        // Clearing seconds and milliseconds stores the whole minute shown on the buttons. The
        // timestamp is then in epoch seconds, e.g. 1,699,999,980,000 ms becomes 1,699,999,980.
        diary.date.set(Calendar.SECOND, 0);
        diary.date.set(Calendar.MILLISECOND, 0);
        diary.timestamp = diary.date.getTimeInMillis() / 1000;
        // A positive recordId means the record came from the store, so it is updated; otherwise it
        // is inserted.
        if (diary.recordId > 0) {
            dao.updateDiary(diary);
            Toast.makeText(this, R.string.update_diary_success, Toast.LENGTH_LONG).show();
        } else {
            dao.insertDiary(diary);
            Toast.makeText(this, R.string.add_diary_success, Toast.LENGTH_LONG).show();
        }
        // Save completed
        Random rand = new Random();

        // nextInt(6) gives 0 to 5, so the loading dialog comes one save in six. The promo dialog
        // also needs the second draw, 0 to 17, to be 2, which works out to about 5 saves in 108.
        int randInt = rand.nextInt(6);
        if (randInt == 1) {
            showLoadingDialog();
        } else if (rand.nextInt(18) == 2) {
            PromoInsideDialog promo = new PromoInsideDialog(this);
            promo.showDialog();
        }
    }

    // Show advertising dialog after user save a diary
    private Timer loadingTimer = null;
    /**
     * Runs on the UI thread once per timer tick. The first tick fires at once, so tick 2 comes
     * about one second in and requests the interstitial. Tick 4, about three seconds in, stops the
     * timer and closes the dialog. Resetting tickCount lets the next dialog count from zero.
     */
    private Runnable loadingTickTask = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            if (tickCount == 2) {
                loadAd();
            }
            if (tickCount == 4) {
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                }
                loadingTimer = null;
                tickCount = 0;
                loadingDialog.dismiss();
            }
        }
    };
    private int tickCount = 0;

    private void showLoadingDialog() {
        // Each call makes a new dialog and timer; one still up from an earlier save is closed first,
        // with its timer, so the tick task closes the current one.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        tickCount = 0;
        // The full-screen theme makes the dialog cover the whole form while it is up.
        loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.show();
        loadingTimer = new Timer();
        // Delay 0 and period 1000 ms. The TimerTask runs on the Timer's own background thread, so
        // it only hands the work on to the UI thread.
        loadingTimer.schedule(new TimerTask() {
            public void run() {
                onLoadingTick();
            }
        }, 0, 1000);
    }

    private void onLoadingTick() {
        // The dialog and ad calls in the tick task must run on the UI thread, so each tick is
        // posted there.
        runOnUiThread(loadingTickTask);
    }

    /**
     * ShowEmotion function shows a dialog with the list of emotions. The
     * picked emotion is set on the emotion button
     */
    public void ShowEmotion(View v) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.emotion);
        LayoutInflater layoutinflater = LayoutInflater.from(this);
        View dialogContextView = layoutinflater.inflate(R.layout.emotion_list, null);

        GridView gridViewEmotion = (GridView) dialogContextView
                .findViewById(R.id.gridviewEmotion);

        // Grid items are resource name strings. The same string sets both the image and the tag,
        // so the emotion shown is the one saveDiary stores.
        final SmileAdapter smileAdapter = new SmileAdapter(this);
        gridViewEmotion.setAdapter(smileAdapter);
        gridViewEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                emotionButton.setImageResource(getResources().getIdentifier(
                        ((String) smileAdapter.getItem(position)), null,
                        getPackageName()));
                String emotionName = (String) smileAdapter.getItem(position);
                emotionButton.setTag(emotionName);
                // Closes the picker as soon as a choice is made.
                dialog.cancel();
            }
        });

        dialog.setView(dialogContextView);
        dialog.show();
    }

    /**
     * Save and reset form, creating new diary
     */
    public void onClickButtonSave(View v) {
        // Saving comes first, while the form still holds the entry. resetForm then swaps in a new
        // DiaryRecord, so the next save works on that record and not on the one just saved.
        saveDiary();
        resetForm();
    }

    private void resetForm() {
        // Mirrors the new-entry path of onCreate: current date and time, first category, default
        // smile and empty text fields.
        diary = new DiaryRecord();
        diary.date = Calendar.getInstance();
        dateButton.setText(new StringBuilder().append(diary.date.get(Calendar.DAY_OF_MONTH))
                .append("/").append(diary.date.get(Calendar.MONTH) + 1).append("/")
                .append(diary.date.get(Calendar.YEAR)));
        timeButton.setText(timeFormat.format(diary.date.getTime()));

        categorySpinner.setSelection(0);
        // The tag is reset along with the image, because saveDiary reads the tag and not the
        // image.
        emotionButton.setTag("drawable/smile_1");
        emotionButton.setImageResource(getResources().getIdentifier("drawable/smile_1",
                null, getPackageName()));
        titleText.setText("");
        noteText.setText("");
    }

    /**
     * Return to List Diary with keep FromDate, ToDate and CatID
     */
    public void onReturnList(View v) {
        returnToList();
    }

    private void returnToList() {
        // The incoming filters are passed on unchanged, with 0 where an extra was missing. finish
        // removes this screen, so pressing back on the list does not return here.
        Intent intent = getIntent();
        Intent intent_List = new Intent(this, ListDiaryActivity.class);
        intent_List.putExtra("FromDate", intent.getLongExtra("FromDate", 0));
        intent_List.putExtra("ToDate", intent.getLongExtra("ToDate", 0));
        intent_List.putExtra("CatID", intent.getIntExtra("CatID", 0));
        startActivity(intent_List);
        finish();
    }

    /**
     * Save and exit to list view, keep FromDate, ToDate and CatID
     */
    public void onClickButtonSaveExit(View v) {
        saveDiary();
        // Show list again
        returnToList();
    }

    @Override
    /*
     * Override Back key pressed which returns to the diary list
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends the user to the list with its filters, in place of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToList();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A loading dialog still up, as after save-and-exit, closes with the screen, and its timer
        // stops.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
