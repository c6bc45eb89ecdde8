// Stand-in for AdMob's banner view (com.google.android.gms.ads.AdView), which no reachable registry
// serves. It inflates from XML as an empty frame and never fills: loadAd brings no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
