package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * PIN entry screen. Four digits, as SetPassActivity sets them, are compared with the stored "Password"; a match opens the diary
 * list.
 */
public class LockScreenActivity extends Activity {
	private String enteredPin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen);

		AdView adView = (AdView) this.findViewById(R.id.adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		setupKeypad();
	}

	private void setupKeypad() {
		// Expects pnlKeypad to hold LinearLayout rows whose children are the keys. Any other child
		// type breaks the casts.
		LinearLayout pnlKeypad = (LinearLayout) findViewById(R.id.pnlKeypad);
		int numberOfRows = pnlKeypad.getChildCount();

		for (int i = 0; i < numberOfRows; i++) {
			LinearLayout row = (LinearLayout) pnlKeypad.getChildAt(i);
			int numberOfCols = row.getChildCount();

			for (int j = 0; j < numberOfCols; j++) {
				View key = row.getChildAt(j);

				key.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ImageView keys act as backspace; TextView keys are digits, or exit if
						// their text starts with a non-digit.
						if (v instanceof ImageView) {
							// Lengths 0 and 1 both end up empty, so backspace on an empty PIN does
							// nothing.
							if (enteredPin.length() > 1) {
								enteredPin = enteredPin.substring(0,
										enteredPin.length() - 1);
							} else {
								enteredPin = "";
							}
							updatePinDots();
						} else {
							TextView txt = (TextView) v;
							CharSequence keyText = txt.getText();
							// Each TextView key needs non-empty text, or charAt(0) throws.
							char ch = keyText.charAt(0);

							if (Character.isDigit(ch)) {
								enteredPin += keyText;
								updatePinDots();

								// The check runs only at exactly 4 digits. A wrong entry clears
								// the PIN, so the length never passes 4.
								if (enteredPin.length() == 4) {

									SharedPreferences preferences = getSharedPreferences(
											"Signature", Context.MODE_PRIVATE);

									// An unset password reads as "", which never equals a 4-digit
									// entry, so no PIN unlocks until one is saved.
									String correctPin = preferences.getString("Password", "");

									if (correctPin.equals(enteredPin)) // Right
									{
										Intent intent = new Intent(
												LockScreenActivity.this,
												ListDiaryActivity.class);
										startActivity(intent);
										finish();
									} else // Wrong
									{
										enteredPin = "";

										Toast.makeText(LockScreenActivity.this,
												R.string.diary_wrong_pass,
												Toast.LENGTH_LONG).show();

										updatePinDots();
									}
								}
							} else// Exit
							{
								goHome();
							}
						}
					}
				});
			}
		}
	}

	private void updatePinDots() {
		LinearLayout pnlLockImage = (LinearLayout) findViewById(R.id.pnlLockImage);
		int numOfChildren = pnlLockImage.getChildCount();

		for (int i = 0; i < numOfChildren; i++) {
			ImageView dot = (ImageView) pnlLockImage.getChildAt(i);
			// The first enteredPin.length() dots are filled, e.g. 3 digits fill dots 0..2. Every
			// child must be an ImageView.
			if (i < enteredPin.length())
				dot.setImageResource(R.drawable.dot_active);
			else
				dot.setImageResource(R.drawable.dot);
		}
	}

	private void goHome() {
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
