package com.galravo.promo;

public class ServiceClient {
	public final String namespace = "http://tempuri.org/";
	public final String url = "http://203.0.113.10/Service1.asmx";

	public String callService(String param, String method, String action) {
		// Create request
		a.a.a.g request = new a.a.a.g(namespace, method);

		// Property which holds input parameters
		a.a.a.f paramsId = new a.a.a.f();
		paramsId.a("dataParam");
		paramsId.b(param);
		paramsId.a(String.class);
		request.a(paramsId);

		// Create envelope
		a.a.a.i envelope = new a.a.a.i(110);
		envelope.p = true;
		envelope.a(request);

		// Transport
		a.a.b.a_2 androidHttpTransport = new a.a.b.a_2(url);
		Object response = null;
		try {
			androidHttpTransport.a(action, envelope);
			response = envelope.a();
		} catch (Exception exception) {
			response = exception.toString();
		}
		return response.toString();
	}

}
