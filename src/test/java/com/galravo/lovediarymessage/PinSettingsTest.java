/*
 * Checks the settings screen, where signature fields are saved only by Ok. Ticking or unticking
 * "ask for password" opens SetPassActivity's keypad, which sets a PIN entered twice or removes it
 * once the old one is typed. The result lives in the "Signature" preferences under AskPass and
 * Password, and lockWith writes those directly so a test can start already locked. type presses
 * keypad keys by label and litDots counts filled PIN dots, so tests can check both the prompts and
 * how many digits are held.
 */
package com.galravo.lovediarymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest extends AppTestSupport {

	@Test
	public void okSavesSignatureAndCancelKeepsIt() {
		SignatureActivity settings = openSettings();
		((CheckBox) settings.findViewById(R.id.chkIsUseSignature)).performClick();
		((TextView) settings.findViewById(R.id.txtSignature)).setText("Love, Ann");
		// Ok stores both the checkbox and the text, and reopening the screen reads them back.
		settings.findViewById(R.id.btnOk).performClick();

		settings = reopenSettings(settings);
		assertEquals("Love, Ann", text(settings, R.id.txtSignature));
		assertTrue(((CheckBox) settings.findViewById(R.id.chkIsUseSignature)).isChecked());
		((CheckBox) settings.findViewById(R.id.chkIsUseSignature)).performClick();
		((TextView) settings.findViewById(R.id.txtSignature)).setText("changed");
		// Cancel drops the unticked box and the new text, so the saved pair reappears.
		settings.findViewById(R.id.btnCancel).performClick();

		settings = reopenSettings(settings);
		assertEquals("Love, Ann", text(settings, R.id.txtSignature));
		assertTrue(((CheckBox) settings.findViewById(R.id.chkIsUseSignature)).isChecked());
	}

	@Test
	public void pinTypedTwiceLocksTheDiaryAndOpensIt() {
		SignatureActivity settings = openSettings();
		((TextView) settings.findViewById(R.id.txtSignature)).setText("unsaved");
		settings.findViewById(R.id.chkAskPass).performClick();
		SetPassActivity pad = follow(settings, SetPassActivity.class);
		assertEquals(string(R.string.input_pass_one), text(pad, R.id.diary_pass_notify));
		type(pad, "1234");
		// After four digits the pad asks for confirmation and clears every dot for the second
		// entry.
		assertEquals(string(R.string.confirm_pass), text(pad, R.id.diary_pass_notify));
		assertEquals(0, litDots(pad));
		type(pad, "1234");
		assertToast(R.string.set_pass_success);

		settings = follow(pad, SignatureActivity.class);
		assertTrue(((CheckBox) settings.findViewById(R.id.chkAskPass)).isChecked());
		assertEquals("unsaved", text(settings, R.id.txtSignature));
		// The new lock applies after Ok, so the diary button goes through LockScreenActivity, and
		// the right PIN opens ListDiaryActivity.
		settings.findViewById(R.id.btnOk).performClick();
		HomeScreenActivity home = follow(settings, HomeScreenActivity.class);
		home.findViewById(R.id.btnDiary).performClick();
		LockScreenActivity lock = follow(home, LockScreenActivity.class);
		type(lock, "1234");
		follow(lock, ListDiaryActivity.class);
	}

	@Test
	public void mismatchedSecondEntryStartsOver() {
		SignatureActivity settings = openSettings();
		settings.findViewById(R.id.chkAskPass).performClick();
		SetPassActivity pad = follow(settings, SetPassActivity.class);
		type(pad, "1234");
		type(pad, "5678");
		// A mismatch shows a toast, returns to the first prompt with no dots and keeps the pad
		// open; the next two matching entries set the PIN.
		assertToast(R.string.two_pass_not_same);
		assertEquals(string(R.string.input_pass_one), text(pad, R.id.diary_pass_notify));
		assertEquals(0, litDots(pad));
		assertFalse(pad.isFinishing());
		type(pad, "5678");
		type(pad, "5678");
		assertToast(R.string.set_pass_success);

		follow(pad, SignatureActivity.class).findViewById(R.id.btnOk).performClick();
		// The PIN is stored as typed under Password, with AskPass set to true.
		assertEquals("5678", prefs().getString("Password", null));
		assertTrue(prefs().getBoolean("AskPass", false));
	}

	@Test
	public void removingThePinNeedsTheOldOne() {
		lockWith("1234");
		SignatureActivity settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.chkAskPass)).isChecked());
		settings.findViewById(R.id.chkAskPass).performClick();
		SetPassActivity pad = follow(settings, SetPassActivity.class);
		// Unticking a set PIN asks for the old one. A wrong PIN is rejected and its dots cleared,
		// and the right one removes the lock so the diary opens directly.
		assertEquals(string(R.string.input_old_one), text(pad, R.id.diary_pass_notify));
		type(pad, "4321");
		assertToast(R.string.diary_wrong_pass);
		assertFalse(pad.isFinishing());
		assertEquals(0, litDots(pad));
		type(pad, "1234");
		assertToast(R.string.remove_pass_success);

		settings = follow(pad, SignatureActivity.class);
		assertFalse(((CheckBox) settings.findViewById(R.id.chkAskPass)).isChecked());
		settings.findViewById(R.id.btnOk).performClick();
		HomeScreenActivity home = follow(settings, HomeScreenActivity.class);
		home.findViewById(R.id.btnDiary).performClick();
		follow(home, ListDiaryActivity.class);
	}

	@Test
	public void wrongPinClearsTheDotsAndExitGoesHome() {
		lockWith("1234");
		HomeScreenActivity home = AppTestSupport.start(HomeScreenActivity.class);
		home.findViewById(R.id.btnDiary).performClick();
		LockScreenActivity lock = follow(home, LockScreenActivity.class);
		// A wrong PIN clears the dots and starts no screen.
		type(lock, "1235");
		assertToast(R.string.diary_wrong_pass);
		assertEquals(0, litDots(lock));
		assertNull(shadowOf(lock).getNextStartedActivity());
		// Three digits then a backspace leave two dots lit; E is the Exit key and returns home.
		type(lock, "129<");
		assertEquals(2, litDots(lock));
		type(lock, "E");
		follow(lock, HomeScreenActivity.class);
	}

	private static void lockWith(String pin) {
		// commit writes synchronously, so the next screen started sees the lock.
		prefs().edit().putBoolean("AskPass", true).putString("Password", pin).commit();
	}

	private static SignatureActivity openSettings() {
		HomeScreenActivity home = AppTestSupport.start(HomeScreenActivity.class);
		home.findViewById(R.id.btnOption).performClick();
		return follow(home, SignatureActivity.class);
	}

	private static SignatureActivity reopenSettings(SignatureActivity left) {
		HomeScreenActivity home = follow(left, HomeScreenActivity.class);
		home.findViewById(R.id.btnOption).performClick();
		return follow(home, SignatureActivity.class);
	}

	/** Presses pad keys: digits, '<' for backspace, 'E' for the Exit key. */
	static void type(Activity pad, String keys) {
		// pnlKeypad holds rows of keys, and every character of keys is searched for across all
		// rows.
		ViewGroup rows = pad.findViewById(R.id.pnlKeypad);
		for (char key : keys.toCharArray()) {
			for (int r = 0; r < rows.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					View v = row.getChildAt(c);
					// An ImageView key is taken as backspace. Text keys match on their first
					// character, so 'E' hits any key whose label starts with E.
					if (v instanceof ImageView ? key == '<'
							: ((TextView) v).getText().charAt(0) == key) {
						// Every matching key is clicked, not just the first one found.
						v.performClick();
					}
				}
			}
		}
	}

	private static int litDots(Activity pad) {
		ViewGroup dots = pad.findViewById(R.id.pnlLockImage);
		// The pad is expected to show exactly four dots, one per PIN digit.
		assertEquals(4, dots.getChildCount());
		int lit = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			// A dot counts as lit when its drawable was created from dot_active.
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_active) {
				lit++;
			}
		}
		return lit;
	}

	private static void assertToast(int resId) {
		assertEquals(string(resId), ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String string(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	private static android.content.SharedPreferences prefs() {
		// This one preferences file holds both the signature settings and the PIN settings.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Signature", Context.MODE_PRIVATE);
	}
}
