package com.galravo.promo;

public class PromoRequestThread extends Thread {
	private String payload;
	private ServiceClient client;
	private String methodName;
	private String url;

	public PromoRequestThread(String data, String methodName, String url) {
		this.payload = data;
		this.methodName = methodName;
		this.url = url;
	}
	@Override
	public void run() {
		try {
			// create instance
			client = new ServiceClient();
			PromoUtils.pendingTag = client.callService(payload, methodName, url);
		} catch (Exception ex) {
			PromoUtils.pendingTag = null;
		}
	}
}
