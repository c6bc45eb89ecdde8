/*
 * Runs a four-digit PIN keypad in one of two modes: setting a new PIN, which is entered twice and
 * must match, or removing the PIN, where one entry is checked against the "Password" extra. Digit
 * keys append to inputPass, the image key deletes the last digit, and updateDots fills one dot per
 * digit entered. Every exit goes through finishWithResult, which opens SignatureActivity with the
 * outcome, the mode, the new PIN and the signature extras passed through, then finishes this
 * screen.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SetPassActivity extends Activity {	
	/**
	 * Read from "IsSetPass". In set mode a new PIN is entered twice; otherwise the entry is
	 * compared with savedPass to remove the PIN.
	 */
	private boolean isSettingPass = true;
	private String firstPass = "", confirmPass = "", inputPass = "";
	private TextView notifyText;
	private String savedPass = "";
	/**
	 * Becomes true only on a matching confirmation or a correct old PIN; it is sent on as
	 * "IsSuccess".
	 */
	private boolean passSucceeded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_lock_screen);
	        
	        AdView mAdView = (AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);		
			
	        Intent intent = getIntent();
	        isSettingPass = intent.getBooleanExtra("IsSetPass", true);
	        savedPass = intent.getStringExtra("Password");
	        
			notifyText = (TextView) findViewById(R.id.diary_pass_notify);
	        if (isSettingPass) {	        	
	        	notifyText.setText(R.string.input_pass_one);
	        }
	        else {
	        	notifyText.setText(R.string.input_old_one);
	        }
	                
	        bindKeypad();
	}
	

	/**
	 * The keypad is a set of row layouts whose children all share one listener, which tells keys
	 * apart by type: an ImageView deletes, a TextView whose text starts with a digit enters that
	 * digit, and any other TextView cancels.
	 */
	private void bindKeypad() {
		LinearLayout keypad = (LinearLayout) findViewById(R.id.pnlKeypad);
		
		int count = keypad.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout childLayout = (LinearLayout)keypad.getChildAt(i);
			
			int subCount = childLayout.getChildCount();
			for (int j = 0; j < subCount; j++) {
				childLayout.getChildAt(j).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (v instanceof ImageView) {
							// "123" becomes "12"; a single digit or an empty entry becomes "".
							if (inputPass.length() > 1) {
								inputPass = inputPass.substring(0, inputPass.length()-1);
							}
							else {
								inputPass = "";
							}
							
							updateDots();
						}
						else {
							TextView tv = (TextView) v;
							CharSequence value = tv.getText();
							if (Character.isDigit(value.charAt(0))) {
								inputPass += value;
								updateDots();
								
								// Acts at exactly 4 digits. Each outcome either clears inputPass
								// or finishes the screen, so the entry never grows past 4.
								if (inputPass.length() == 4) {
									// Truong hop nay luc moi bat dau, tao mat khau lan 1
									if (isSettingPass) {	
										if (firstPass.equals("")) {
											firstPass = inputPass;
											
											inputPass = "";
											notifyText.setText(R.string.confirm_pass);
										}
										else { // Tao mat khau lan 2, so sanh voi mat khau lan 1
											confirmPass = inputPass;
											
											if (firstPass.equals(confirmPass)) {
												passSucceeded = true;
												Toast.makeText(SetPassActivity.this, R.string.set_pass_success, Toast.LENGTH_LONG).show();
												
												// Mat khau dung, tra ve activity truoc
												finishWithResult();
												return;
											}
											else {
												Toast.makeText(SetPassActivity.this, R.string.two_pass_not_same, Toast.LENGTH_LONG).show();
												
												// Khong dung, xoa mat khau gan, tao lai tu dau
												inputPass = "";
												// A mismatch clears both attempts, so the user
												// starts again from the first entry.
												firstPass = confirmPass = "";
												notifyText.setText(R.string.input_pass_one);
											}	
										}																						
									}
									else { // Truong hop muon xoa mat khau hien tai
										if (inputPass.equals(savedPass)) {	
											Toast.makeText(SetPassActivity.this, R.string.remove_pass_success, Toast.LENGTH_LONG).show();
											passSucceeded = true;
											// Mat khau dung, tra ve activity truoc
											finishWithResult();
											return;
										}
										else {
											inputPass = "";
											Toast.makeText(SetPassActivity.this, R.string.diary_wrong_pass, Toast.LENGTH_LONG).show();
										}
									}		
									
									// Redraws after the reset so all dots show empty.
									updateDots();
								}	
							}	
							else {
								// A non-digit text key cancels, keeping passSucceeded false unless
								// it was already set.
								finishWithResult();
							}
						}
					}
				});
			}		
		}	
	}
	
	private void finishWithResult() {
		Intent i = getIntent();
		Intent newIntent = new Intent(SetPassActivity.this, SignatureActivity.class);
        newIntent.putExtra("IsSuccess", passSucceeded);
        newIntent.putExtra("IsSetPass", isSettingPass);
        newIntent.putExtra("IsPass", true);
        // Carries firstPass, which stays empty in remove mode and when the user leaves before
        // finishing a first entry.
        newIntent.putExtra("Password", firstPass);
        newIntent.putExtra("IsUseSignature", i.getBooleanExtra("IsUseSignature", false));
        newIntent.putExtra("Signature", i.getStringExtra("Signature"));
        
        startActivity(newIntent);
        finish();     
    }
	
	private void updateDots() {
		LinearLayout pinImages = (LinearLayout) findViewById(R.id.pnlLockImage);
		
		int count = pinImages.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView iv = (ImageView) pinImages.getChildAt(i);
			
			// One dot per child: with 2 digits entered on 4 dots, the first two are active.
			if (i < inputPass.length()) {
				iv.setImageResource(R.drawable.dot_active);
			}
			else {
				iv.setImageResource(R.drawable.dot);
			}		
		}
	}
	
	// nút back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// Back cancels the same way as the non-digit key and still opens SignatureActivity.
	    	finishWithResult();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
}
