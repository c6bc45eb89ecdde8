/*
 * Screen for writing a new message or editing one in the "TuTao" message tab. The TAB_INDEX extra
 * chooses between the two, and -1 when it is absent means a new message. The tab list from
 * PromoUtils.getTabs and the position of "TuTao" in it are found once in onCreate. saveMessage
 * changes that tab's item list and writes it out through EncryptedFiles. Save, cancel and back all
 * end in returnToCaller, which opens the screen named by the callScreen extra and finishes this
 * one. A 5 by 5 on-screen character picker appends symbols from a string resource to the text box,
 * and a successful save may at random show a timed interstitial loading dialog or the promo
 * dialog.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.promo.EncryptedFiles;
import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CreateMessageActivity extends Activity {
    private InterstitialAd interstitialAd;
    private Dialog loadingDialog;

    /**
     * The character, save and cancel buttons, passed together to the PromoUtils setup calls.
     */
    private List<View> buttonList;
    private Button btnCharacter;
    private EditText messageText;
    private Button btnSave;
    private Button btnCancel;

    /**
     * Index of the message being edited within the TuTao tab's items, or -1 for a new one. It
     * selects update or add in saveMessage, the toast wording, and the comparison in
     * OnCancel_Click.
     */
    private int tabIndex;
    /**
     * Symbols for the picker grid, read from a string resource; the grid takes them in order,
     * starting at index 0.
     */
    private char[] characters;

    private Activity activity;
    /**
     * Names the screen to reopen on leaving: "home", "list" or "detail". Any other value, or none,
     * leads to the home screen.
     */
    private String callScreen;

    /*
     * tabPosition is the position of the TuTao tab in messageTabs
     */
    private int tabPosition = 0;

    /**
     * Tabs from PromoUtils.getTabs; only the entry at tabPosition is read or written here.
     */
    private ArrayList<WordList> messageTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);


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
                // finishes at any other time starts another load request instead.
                if (interstitialAd.isLoaded() && loadingDialog != null
                        && loadingDialog.isShowing()) {
                    interstitialAd.show();
                } else {
                    loadAd();
                }
            }
        });

        messageText = (EditText) findViewById(R.id.txtMsg);
        // Kept so that the inner listeners can reach the activity as a Context.
        activity = this;
        // Check if an index of message is passed
        tabIndex = getIntent().getIntExtra("TAB_INDEX", -1);
        // Get the call screen, then re-open for call screen
        callScreen = getIntent().getStringExtra("callScreen");
        messageTabs = PromoUtils.getTabs(this);
        tabPosition = PromoUtils.indexOfTab(messageTabs, "TuTao");

        // In edit mode the text box starts with the stored message and the title switches to the
        // update wording; for example, TAB_INDEX 2 loads the third item of the TuTao list.
        if (tabIndex >= 0) {
            // Populate messsage
            ((EditText) findViewById(R.id.txtMsg)).setText(messageTabs.get(tabPosition).loadItems(this).get(tabIndex));
            // Set the activity title
            ((TextView) findViewById(R.id.txtTitle)).setText(R.string.update_message_title);
        }

        characters = activity.getString(R.string.character_set).toCharArray();
        setupButtons();
    }

    /**
     * Opens a full-screen dialog and a timer that ticks at once and then every second. The tick
     * task requests the ad on tick 2 and closes both on tick 4, about three seconds after the
     * dialog opens.
     */
    private void showLoadingDialog() {
        loadingDialog = new Dialog(CreateMessageActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.show();
        loadingTimer = new Timer();
        // The TimerTask runs on the Timer's background thread, so it only posts the work to the UI
        // thread.
        loadingTimer.schedule(new TimerTask() {
            public void run() {
                onLoadingTick();
            }
        }, 0, 1000);
    }

    private void onLoadingTick() {
        runOnUiThread(loadingTickTask);
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private Timer loadingTimer = null;
    /**
     * Tick 1 comes at 0 s. Tick 2, at about 1 s, loads the interstitial, which the ad listener
     * shows if it arrives while the dialog is still up. Tick 4, at about 3 s, ends the timer,
     * resets the count and dismisses the dialog.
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

    /**
     * Set up button for this page
     */
    private void setupButtons() {
        btnCharacter = (Button) findViewById(R.id.btnCharacter);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        buttonList = new ArrayList<View>();
        buttonList.add(btnCharacter);
        buttonList.add(btnSave);
        buttonList.add(btnCancel);


        PromoUtils.setupLogoGames(this, buttonList);
        // The same three-button list goes to both PromoUtils calls.
        PromoUtils.resizeViews(buttonList, activity);
    }

    /**
     * Create/Update a message from the text box
     */
    private boolean saveMessage() {
        EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
        // Check if message is empty OK
        if (!txtMsg.getText().toString().equals("")) {
            // Editing replaces the item at tabIndex in place, and a new message goes on the end.
            // The list returned by loadItems is then written out encrypted under the tab name
            // TuTao.
            if (tabIndex >= 0) { // Update message
                messageTabs.get(tabPosition).loadItems(this).set(tabIndex, txtMsg.getText().toString());
            } else { // Add new messages
                messageTabs.get(tabPosition).loadItems(this).add(txtMsg.getText().toString());
            }
            EncryptedFiles.writeEncryptedList(messageTabs.get(tabPosition).loadItems(this), this, "TuTao");

            Random rand = new Random();
            // One save in six opens the loading dialog. Otherwise a draw of 2 from 0 to 19 opens
            // the promo, about 5 saves in 120, that is 1 in 24.
            int randInt = rand.nextInt(6);
            if (randInt == 1) {
                showLoadingDialog();
            } else if (rand.nextInt(20) == 2) {
                PromoInsideDialog promo = new PromoInsideDialog(this);
                promo.showDialog();
            }
            // true tells callers the text was stored and they may leave; false keeps the user on
            // this screen after the warning toast.
            return true;

        } else {
            Toast.makeText(this, R.string.user_text_require, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Event for btnSave OnClick
     */
    public void OnSaveMessage_Click(View v) {
        // Save message to diary; an empty message is refused and the screen stays
        if (!saveMessage()) {
            return;
        }
        // Show message for result
        if (tabIndex >= 0) {
            // tabIndex still tells an edit from an add, so the toast matches what saveMessage did.
            Toast.makeText(this, R.string.update_message_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.save_create_message_success,
                    Toast.LENGTH_LONG).show();
        }
        // Navigate to call screen
        returnToCaller();
    }

    /**
     * Return to caller list or details
     */
    private void returnToCaller() {
        // Navigate to call screen
        Intent intent;

        // Calling equals on the literal copes with a missing extra: null matches none of the names
        // and falls through to the home screen.
        if ("home".equals(callScreen)) {
            intent = new Intent(CreateMessageActivity.this, HomeScreenActivity.class);
        } else if ("list".equals(callScreen)) {
            intent = new Intent(CreateMessageActivity.this, ListMessageActivity.class);
            // Pass tab list name
            intent.putExtra("TAB_NAME", "TuTao");
        } else if ("detail".equals(callScreen)) {
            intent = new Intent(CreateMessageActivity.this, SendMessageActivity.class);
            // Pass tab list name
            intent.putExtra("TAB_NAME", "TuTao");
        } else {
            intent = new Intent(CreateMessageActivity.this, HomeScreenActivity.class);
        }

        // finish removes this screen so that back from the opened screen does not return to the
        // form.
        startActivity(intent);
        finish();
    }

    /**
     * Handle OnClick for btnCancel Check if the text is existing check if
     * finished for update
     */
    public void OnCancel_Click(View v) {
        // Check if no text provided
        EditText txtMsg = (EditText) findViewById(R.id.txtMsg);
        // Leaving needs no prompt when nothing would change: a new message with an empty box, or
        // an edit whose text equals the stored item. For example, editing "Hi" into "Hi!" opens
        // the confirm dialog.
        if ((txtMsg.getText().toString().equals("") && tabIndex < 0)
                || (tabIndex >= 0 && messageTabs.get(tabPosition).loadItems(this).get(tabIndex).equals(txtMsg.getText().toString()))) {
            returnToCaller();
        } else {
            // Confirm if user want to save data
            new AlertDialog.Builder(CreateMessageActivity.this)
                    .setMessage(R.string.confirm_save_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agree,
                            new DialogInterface.OnClickListener() {
                                // With setCancelable(false), only these two buttons can close the
                                // prompt. Agree saves first.
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    // An empty box is refused by saveMessage with its own toast,
                                    // and the screen stays open.
                                    if (!saveMessage()) {
                                        return;
                                    }
                                    Toast.makeText(activity, tabIndex >= 0 ? R.string.update_message_success
                                            : R.string.save_create_message_success, Toast.LENGTH_LONG).show();
                                    returnToCaller();
                                }
                            })
                    .setNegativeButton(R.string.exit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    // Exit leaves without saving, dropping the typed text.
                                    returnToCaller();
                                }
                            }).show();
        }
    }

    @Override
    /*
     * Override Back key pressed which returns to the calling screen
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key routes through returnToCaller, in place of the default
            // finish.
            returnToCaller();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCharacterPicker() {
        // Builds the picker dialog; its keys, backspace and space buttons all edit messageText
        // directly.
        final Dialog characterDialog = new Dialog(CreateMessageActivity.this, R.style.FullHeightDialog);
        characterDialog.setContentView(R.layout.dialog_characters);

        final Button loadCharacterButton = (Button) characterDialog.findViewById(R.id.btnLoadScreen);

        loadCharacterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout parentCharacter = (LinearLayout) characterDialog.findViewById(R.id.parentCharacter);
                // count runs across rows, so row i, column j shows characters[i*5+j]; for example,
                // row 1, column 2 shows index 7.
                int count = 0;
                for (int i = 0; i < 5; i++) {

                    LinearLayout rowLayout = new LinearLayout(characterDialog.getContext());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.setMargins(2, 2, 2, 2);
                    // 55 by 55 in pixels, the unit that LayoutParams takes.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(55, 55);
                    buttonParams.setMargins(0, 0, 0, 0);

                    rowLayout.setLayoutParams(rowParams);

                    for (int j = 0; j < 5; j++) {
                        final Button keyButton = new Button(characterDialog.getContext());
                        keyButton.setLayoutParams(buttonParams);
                        keyButton.setText(String.valueOf(characters[count++]));
                        keyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each key appends its label to the end of the message.
                                messageText.setText(messageText.getText().toString() + keyButton.getText().toString());
                            }
                        });
                        rowLayout.addView(keyButton);
                    }
                    parentCharacter.addView(rowLayout);
                }
                // Hiding the load button stops a second click from adding another 25 keys.
                loadCharacterButton.setVisibility(View.GONE);
            }
        });

        Button btnExit = (Button) characterDialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                characterDialog.dismiss();
            }
        });

        Button btnBackSpace = (Button) characterDialog.findViewById(R.id.btnBackSpace);
        btnBackSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageText.getText().toString();
                // Removes the last char; an empty box is left as it is.
                if (message.length() > 0) {
                    messageText.setText(message.substring(0, message.length() - 1));
                }
            }
        });

        Button btnSpaceChar = (Button) characterDialog.findViewById(R.id.btnSpaceChar);
        btnSpaceChar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends one space at the end of the message.
                messageText.setText(messageText.getText().toString() + " ");
            }
        });

        characterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        characterDialog.show();
        // The grid is built at once, by clicking the load button in code right after the dialog is
        // shown.
        loadCharacterButton.performClick();
    }

    /**
     * Click handler for the character button; its View-only signature fits a layout's onClick
     * attribute.
     */
    public void OnCharacters_Click(View v) {
        showCharacterPicker();
    }

    @Override
    public void onDestroy() {
        // A save leaves the screen at once, so a loading dialog still up closes with it, and its
        // timer stops.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
