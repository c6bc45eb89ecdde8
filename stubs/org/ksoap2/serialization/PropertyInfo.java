// Replacement for ksoap2's PropertyInfo (ksoap2 is not served by any reachable registry): one named
// parameter of a SOAP call.
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** Only string parameters are written, so the type is not needed for the request. */
	public void setType(Object type) {
	}
}
