/*
 * Runs one remote promo request on a worker thread and blocks the caller until the shared result
 * field changes.
 */
package com.galravo.promo;

import android.app.Activity;

public class PromoFetcher {
	/**
	 * Fetch internal promotion
	 * 
	 * @param activity
	 * @param data
	 */
	public static String fetchInternalPromo(Activity activity, String data) {
		String result = "Error";
		try {
			PromoUtils.serviceResult = "START";
			PromoRequestThread requestThread = new PromoRequestThread(data,
					"GetInternalPr",
					"http://tempuri.org/GetInternalPr");
			requestThread.join();
			requestThread.start();
			// Polls every 5 ms until the thread replaces the START marker; a null reply is
			// returned as Error.
			while (PromoUtils.serviceResult == "START") {
				try {
					Thread.sleep(5);
				} catch (Exception e) {
				}
			}
			result = PromoUtils.serviceResult != null ? PromoUtils.serviceResult
					: "Error";
		} catch (Exception e) {
		}
		return result;
	}
}
