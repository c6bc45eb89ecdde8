/*
 * Shows one tip, picked by the TAB_INDEX extra (default 0) from the list that PromoUtils.getTips
 * returns. Its body is rendered as HTML, and an image is loaded from assets, named after the tip's
 * own index. The home button and Back both start the tip list anew and finish this screen.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the tip at TAB_INDEX of PromoUtils.getTips with its image; home and Back return to the
 * tip list.
 */
public class DetailGoiYActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_goiy);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		// TAB_INDEX is a position in the getTips list. The tip's own index field is used only for
		// the image file name below.
		MessageItem tip = PromoUtils.getTips(this).get(getIntent().getIntExtra("TAB_INDEX", 0));
		((TextView) findViewById(R.id.txtTitle)).setText(tip.title);
		((TextView) findViewById(R.id.txtMsg)).setText(Html.fromHtml(tip.body));
		try {
			// A tip whose index is 3 opens goi_y_3.jpg. A missing file raises IOException, which
			// is printed, and the image view keeps what the layout gave it.
			InputStream imageStream = getAssets().open("goi_y_" + tip.index + ".jpg");
			((ImageView) findViewById(R.id.list_image)).setImageDrawable(Drawable.createFromStream(imageStream, null));
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToList();
			}
		});
	}

	private void returnToList() {
		startActivity(new Intent(this, ListGoiYActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed so that Back reopens the tip list instead of only finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
