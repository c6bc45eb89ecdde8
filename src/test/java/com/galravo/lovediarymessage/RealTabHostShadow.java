package com.galravo.lovediarymessage;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself and leaves the TabWidget empty, which
 * the app's tab screens read; these shadows implement nothing, so the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
	/**
	 * TabSpec gets its own empty shadow too, so the real TabSpec code runs alongside the real
	 * TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
