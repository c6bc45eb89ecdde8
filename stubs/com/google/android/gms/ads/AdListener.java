// Stand-in for AdMob's AdListener: the callback that an ad network calls once an ad has loaded.
// The stand-in ad network never fills, so onAdLoaded is never called by it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
