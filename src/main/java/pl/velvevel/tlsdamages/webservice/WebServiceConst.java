/*
 * Holds the fixed settings for the SOAP web service: two endpoint URLs, the namespace and action
 * base, address prefixes and the remote operation names.
 */
package pl.velvevel.tlsdamages.webservice;

public class WebServiceConst {
	/**
	 * ConnectionManager.getTLSURL returns TLS_URL on Wi-Fi when a local address matches VPN1 or
	 * VPN2 or none is found, and TLS_URL2 otherwise on Wi-Fi and always on mobile data.
	 */
	public static final String TLS_URL = "http://10.10.10.51:9093/TLSDamagesWebservice/TLSDamagesWebservice?WSDL";
	public static final String TLS_URL2 = "http://webservices.company.example:9093/TLSDamagesWebservice/TLSDamagesWebservice?WSDL";
	public static final String TLS_NAMESPACE = "http://webservice.ext.tls.company.example/";
	public static final String TLS_SOAP_ACTION = "http://webservice.ext.tls.company.example/";
	public static final String TLS_IP = "10.10.10.51";
	public static final String VPN1 = "10.10.";
	public static final String VPN2 = "192.168.21.";

	// **********************************************************************
	// ******************************* METODY *******************************
	// **********************************************************************
	public static final String METHOD_NAME_GET_SYS_OSBS = "getDamagesSysOsbs";
	public static final String METHOD_NAME_GET_SYS_KNTS = "getDamagesSysKnts";
	public static final String METHOD_NAME_GET_LOG_LOTS = "damagesLogGetLots";
	public static final String METHOD_NAME_GET_MAG_POS = "getDamagesMagPoses";
	public static final String METHOD_NAME_GET_SZK_SZK_INFO = "damagesSzkGetSzks";
	public static final String METHOD_NAME_SEND_FILE = "damagesSendFile";
	public static final String METHOD_NAME_GET_SYS_DIC = "getDamagesSysDics";

	// LOGOWANIE I WYLOGOWANIE
	public static final String METHOD_NAME_TLSDAMAGES_LOGIN = "tlsDamagesLogin";
	public static final String METHOD_NAME_TLSDAMAGES_LOGOUT = "tlsDamagesLogout";
}
