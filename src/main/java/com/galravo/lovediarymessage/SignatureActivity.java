/*
 * Lets the user edit a signature, choose whether it is used and whether a password is asked, then
 * saves this through PromoUtils.saveSignature and returns to HomeScreenActivity. The starting
 * state comes from one of two places. When the intent carries "IsPass", the values come from
 * extras, using the keys that OnSetAkPassClick sends to SetPassActivity. Otherwise every value is
 * read from the "Signature" preferences. The password is never shown; it lives in a field and is
 * passed on through extras or to the save call.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SignatureActivity extends Activity {

	private CheckBox useSignatureCheck;
	private TextView signatureText;
	private List<View> buttons;
	private String password;
	private CheckBox askPassCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature);

		// A banner ad is requested with a default AdRequest each time the activity is created.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		useSignatureCheck = (CheckBox) this.findViewById(R.id.chkIsUseSignature);
		signatureText = (TextView) this.findViewById(R.id.txtSignature);
		askPassCheck = (CheckBox) this.findViewById(R.id.chkAskPass);

		Intent intent = this.getIntent();
		if (intent.getBooleanExtra("IsPass", false)) {
			SharedPreferences settings = this.getSharedPreferences(
					"Signature", Activity.MODE_PRIVATE);
			askPassCheck.setChecked(settings.getBoolean("AskPass", false));

			// The stored password is read first, so it is kept unless a successful pass with
			// IsSetPass true supplies a new one.
			password = settings.getString("Password", "");

			useSignatureCheck.setChecked(intent.getBooleanExtra(
					"IsUseSignature", false));
			signatureText.setText(intent.getStringExtra("Signature"));
			signatureText.setEnabled(useSignatureCheck.isChecked());

			// Example: with IsSuccess true and IsSetPass false, the ask-password box is unchecked
			// and the stored password stays in the field for saving. Without IsSuccess, the box
			// keeps the stored AskPass value.
			if (intent.getBooleanExtra("IsSuccess", false)) {
				askPassCheck.setChecked(intent.getBooleanExtra("IsSetPass",
						true));
				if (intent.getBooleanExtra("IsSetPass", true)) {
					password = intent.getStringExtra("Password");
				}
			}
		} else {
			loadSettings();
		}

		// The listener is attached after the checkbox is set, so restoring its state here does not
		// fire it; the text field's enabled state is set above on both paths.
		setupButtons();
		
		useSignatureCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {				
				signatureText.setEnabled(isChecked);				
			}
		});

	}

	/*
	 * Initialize button view's of Signature activity
	 */
	public void setupButtons() {
		// Collects the four buttons so that PromoUtils.resizeViews can size them together.
		buttons = new ArrayList<View>();

		// rate button
		Button btn_rate = (Button) findViewById(R.id.btnPleaseRate);
		buttons.add(btn_rate);
		btn_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRatePage();
			}
		});

		// other button
		Button btn_apps = (Button) findViewById(R.id.btnMoreApps);
		buttons.add(btn_apps);
		btn_apps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeveloperPage();
			}
		});

		// Cancel and OK get no listener here; they are added only so they are resized with the
		// others.
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		Button btnOk = (Button) findViewById(R.id.btnOk);

		buttons.add(btnCancel);
		buttons.add(btnOk);

		// resize controls
		PromoUtils.resizeViews(buttons, this);
	}

	/**
	 * Reads the keys "Signature", "IsUse", "Password" and "AskPass" from the private "Signature"
	 * preferences. Missing keys fall back to an empty text, unchecked boxes and an empty password.
	 */
	private void loadSettings() {
		SharedPreferences settings = this.getSharedPreferences("Signature",
				Activity.MODE_PRIVATE);

		signatureText.setText(settings.getString("Signature", ""));
		boolean isUse = settings.getBoolean("IsUse", false);
		useSignatureCheck.setChecked(isUse);
		if (isUse) {
			signatureText.setEnabled(true);
		} else {
			signatureText.setEnabled(false);
		}

		password = settings.getString("Password", "");
		askPassCheck.setChecked(settings.getBoolean("AskPass", false));
	}

	/**
	 * Saves the on-screen values together with the hidden password field. It then opens
	 * HomeScreenActivity and finishes, which takes this screen off the back stack.
	 */
	public void OnOkClick(View v) {
		String signature = signatureText.getText().toString();
		PromoUtils.saveSignature(signature,
				useSignatureCheck.isChecked(), 
				askPassCheck.isChecked(), password,  									
				this);
		Intent returnIntent = new Intent(this, HomeScreenActivity.class);
		startActivity(returnIntent);
		this.finish();
	}
	
	public void OnCancelClick(View view) {		
		Intent returnIntent = new Intent(this, HomeScreenActivity.class);
		startActivity(returnIntent);
		this.finish();
	}

	/**
	 * startActivity throws ActivityNotFoundException when no app can handle the intent; turning
	 * that into false lets callers try a fallback.
	 */
	private boolean startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tries the store app's own URI scheme first, then the same page as a web address for a
	 * browser. The toast appears only when neither can be opened.
	 */
	public void openRatePage() {
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
		myAppLinkToMarket.setData(Uri
				.parse("market://details?id=com.example.lovediarymessage"));
		if (!startActivitySafely(myAppLinkToMarket)) {
			myAppLinkToMarket
					.setData(Uri
							.parse("https://play.google.com/store/apps/details?id=com.example.lovediarymessage"));
			if (!startActivitySafely(myAppLinkToMarket)) {
				Toast.makeText(
						this,
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uses the same two-step fallback as openRatePage, but for the developer listing.
	 */
	public void openDeveloperPage() {
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW);
		myAppLinkToMarket.setData(Uri.parse("market://developer?id=ExampleDeveloper"));
		if (!startActivitySafely(myAppLinkToMarket)) {
			myAppLinkToMarket
					.setData(Uri
							.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
			if (!startActivitySafely(myAppLinkToMarket)) {
				Toast.makeText(
						this,
						"Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Hands the current unsaved screen state to SetPassActivity in extras and then finishes, so
	 * the edits survive only in those extras.
	 */
	public void OnSetAkPassClick(View view) {
		Intent intent = new Intent(this, SetPassActivity.class);
		intent.putExtra("IsSetPass", askPassCheck.isChecked());
		intent.putExtra("Password", password);
		intent.putExtra("IsUseSignature", useSignatureCheck.isChecked());
		intent.putExtra("Signature", signatureText.getText().toString());
		startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to HomeScreenActivity like Cancel and drops any edits. Returning true consumes
		// the key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent(this, HomeScreenActivity.class);
			startActivity(returnIntent);
			this.finish();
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

}
