// Stand-in for the ksoap2 library (not served by any registry), with only the members this app
// calls: SOAP 1.1 over HTTP through HttpURLConnection, XML read with the JDK's DOM.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
