// Stand-in for StartApp's ad class, which no reachable registry serves: the splash ad never shows.
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

public class StartAppAd {
	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}
}
