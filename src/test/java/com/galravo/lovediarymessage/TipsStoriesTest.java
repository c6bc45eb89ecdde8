/*
 * Checks the tips and short-stories screens. Each list shows a count label and one row per entry
 * with a title, a plain description and an image, and tapping a row opens its detail screen.
 * Images are compared pixel by pixel with asset files named by a prefix and a 1-based position.
 * The story screen pages with Next, Back and swipes, wrapping at both ends, and shares the title
 * and text together.
 */
package com.galravo.lovediarymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TipsStoriesTest extends AppTestSupport {
	private static final String[] TIPS = {"Listen before you answer", "Say thank you for small things",
			"Keep having dates", "Argue kindly", "Give each other space"};
	private static final String[] STORIES = {"The Umbrella", "Letters in the Drawer", "The Last Train",
			"Two Cups of Coffee"};

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void assertImage(View v, String asset) throws Exception {
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) v.findViewById(R.id.list_image)).getDrawable();
		// sameAs compares size, config and pixels, so the view must show exactly the decoded
		// asset; the asset name becomes the failure message.
		assertTrue(asset, shown.getBitmap().sameAs(BitmapFactory.decodeStream(v.getContext().getAssets().open(asset))));
	}

	/** Every row holds its entry's title, its text without markup, and its own image. */
	static void assertRows(Activity a, int listId, String[] titles, String image) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		assertEquals(titles.length, lv.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(titles[i], text(row, R.id.txtTitle));
			// Each description must be longer than 50 characters and contain no '<', so the rows
			// show no markup.
			assertTrue(text(row, R.id.txtDescript).length() > 50);
			assertFalse(text(row, R.id.txtDescript).contains("<"));
			// Images are numbered from 1, so row 0 uses the prefix plus "1.jpg".
			assertImage(row, image + (i + 1) + ".jpg");
		}
	}

	@Test
	public void tipsListShowsEveryTipAndATipOpensOnItsScreen() throws Exception {
		ListGoiYActivity list = start(ListGoiYActivity.class);
		assertEquals("Tips: 5", text(list.getWindow().getDecorView(), R.id.txtNumOfMsg));
		assertRows(list, R.id.lstGoiY, TIPS, "goi_y_");

		// Opening position 1 shows the second tip with goi_y_2.jpg, and Home returns to the tips
		// list.
		DetailGoiYActivity tip = MessagesTest.open(list, R.id.lstGoiY, 1, DetailGoiYActivity.class);
		View screen = tip.getWindow().getDecorView();
		assertEquals(TIPS[1], text(screen, R.id.txtTitle));
		assertTrue(text(screen, R.id.txtMsg).contains("keep love alive. Notice them and say thank you."));
		assertImage(screen, "goi_y_2.jpg");
		tip.findViewById(R.id.btnHome).performClick();
		follow(tip, ListGoiYActivity.class);
	}

	@Test
	public void storiesListShowsEveryStory_oneOpensAndWrapsBothWays_shareCarriesTitleAndText() throws Exception {
		ListTruyenNganActivity list = start(ListTruyenNganActivity.class);
		assertEquals("Stories: 4", text(list.getWindow().getDecorView(), R.id.txtNumOfMsg));
		assertRows(list, R.id.lstTruyenNgan, STORIES, "story_");

		DetailTruyenNganActivity story = MessagesTest.open(list, R.id.lstTruyenNgan, 3, DetailTruyenNganActivity.class);
		View screen = story.getWindow().getDecorView();
		// Story labels read "Story NN / NN". Next from the last story wraps to the first, and Back
		// wraps again.
		assertEquals("Story 04 / 04", text(screen, R.id.txtCurrentIndex));
		assertEquals(STORIES[3], text(screen, R.id.txtTitle));
		assertTrue(text(screen, R.id.txtMsg).startsWith("Every day at the small cafe"));
		assertImage(screen, "story_4.jpg");
		story.findViewById(R.id.btnNext).performClick();
		assertEquals("Story 01 / 04", text(screen, R.id.txtCurrentIndex));
		assertEquals(STORIES[0], text(screen, R.id.txtTitle));
		assertImage(screen, "story_1.jpg");
		story.findViewById(R.id.btnBack).performClick();
		assertEquals("Story 04 / 04", text(screen, R.id.txtCurrentIndex));
		View msg = story.findViewById(R.id.txtMsg);
		// A right-to-left swipe goes forward and a left-to-right swipe goes back, as on the
		// message screen.
		MessagesTest.swipe(msg, 300, 100, 0);
		assertEquals("Story 01 / 04", text(screen, R.id.txtCurrentIndex));
		MessagesTest.swipe(msg, 100, 300, 0);
		MessagesTest.swipe(msg, 100, 300, 0);
		assertEquals("Story 03 / 04", text(screen, R.id.txtCurrentIndex));

		story.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(story).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, then CRLF, then the story text.
		assertEquals(STORIES[2] + "\r\n" + text(screen, R.id.txtMsg), share.getStringExtra(Intent.EXTRA_TEXT));
		story.findViewById(R.id.btnHome).performClick();
		follow(story, ListTruyenNganActivity.class);
	}

	@Test
	public void storyLoadingDialogsDoNotPileUpAndCloseWithTheScreen() {
		ActivityController<DetailTruyenNganActivity> story = Robolectric.buildActivity(DetailTruyenNganActivity.class).setup();
		// Paging stories raises a loading dialog, and destroying the screen must leave none
		// showing.
		assertOneLoadingDialogAfterTwo(() -> story.get().findViewById(R.id.btnNext).performClick());
		story.destroy();
		assertEquals(0, loadingDialogs(true));
	}
}
