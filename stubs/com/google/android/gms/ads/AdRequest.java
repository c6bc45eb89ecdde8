// Stand-in for AdMob's AdRequest and its Builder: an empty request that the ad stand-ins never fill.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
