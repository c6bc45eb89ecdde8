package com.galravo.promo;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServiceClient {
	public final String namespace = "http://tempuri.org/";
	// The address is a setting (system property promo.service.url); this default is the maker's.
	public final String url = System.getProperty("promo.service.url", "http://203.0.113.10/Service1.asmx");

	public String callService(String param, String method, String action) {
		// Create request
		SoapObject request = new SoapObject(namespace, method);

		// Property which holds input parameters
		PropertyInfo paramsId = new PropertyInfo();
		// The name dataParam must match the parameter name the service method expects.
		paramsId.setName("dataParam");
		paramsId.setValue(param);
		paramsId.setType(String.class);
		request.addProperty(paramsId);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		// 110 is ksoap2's SOAP 1.1 version value. dotNet makes ksoap2 serialize in the form
		// ASP.NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
		Object response = null;
		try {
			androidHttpTransport.call(action, envelope);
			response = envelope.getResponse();
		} catch (Exception exception) {
			// A failed call gives null, so the caller can tell it from a reply.
			return null;
		}
		// Only reached after a successful call.
		return response.toString();
	}

}
