/*
 * Worker thread that makes one service call and stores its reply, or null on any exception, in the
 * shared PromoUtils.serviceResult field that PromoFetcher polls.
 */
package com.galravo.promo;

public class PromoRequestThread extends Thread {
	private String payload;
	private ServiceClient client;
	private String methodName;
	private String soapAction;

	public PromoRequestThread(String data, String methodName, String soapAction) {
		this.payload = data;
		this.methodName = methodName;
		this.soapAction = soapAction;
	}
	@Override
	public void run() {
		try {
			// create instance
			client = new ServiceClient();
			PromoUtils.serviceResult = client.callService(payload, methodName, soapAction);
		} catch (Exception ex) {
			PromoUtils.serviceResult = null;
		}
	}
}
