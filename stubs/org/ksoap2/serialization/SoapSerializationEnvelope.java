// Replacement for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by any reachable
// registry): writes a SOAP 1.1 request for one SoapObject and reads the result of the answer.
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET services expect the parameters in the method's namespace. */
	public boolean dotNet;
	private SoapObject request;
	private Object response;

	/**
	 * The version is ignored and SOAP 1.1 is always written, where ksoap2 chooses the envelope
	 * namespace by it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		request = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return response;
	}

	public String writeRequest() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		String prefix = dotNet ? "" : "n0:";
		xml.append('<').append(prefix).append(request.name)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (PropertyInfo property : request.properties) {
			xml.append('<').append(property.name).append('>')
					.append(escape(String.valueOf(property.value)))
					.append("</").append(property.name).append('>');
		}
		xml.append("</").append(prefix).append(request.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Keeps the text of the answer's first result; a SOAP fault is thrown with its fault string. */
	public void parseResponse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("Invalid SOAP answer: " + e.getMessage());
		}
		Element answer = body == null ? null : firstElement(body);
		if (answer == null)
			throw new IOException("Empty SOAP answer");
		if ("Fault".equals(answer.getLocalName())) {
			Node faultString = answer.getElementsByTagName("faultstring").item(0);
			throw new IOException("SoapFault: "
					+ (faultString == null ? "" : faultString.getTextContent()));
		}
		Element result = firstElement(answer);
		// This is a String here, where ksoap2 gives a SoapPrimitive for a text result.
		response = result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
