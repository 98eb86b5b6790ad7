/*
 * Picks the web-service URL to call from the current network state and the device's own addresses.
 * isInternetConnected reads the active network and returns a type code, getIPAddress collects
 * non-loopback IPv4 addresses, and inVPN tests one address against two prefixes. getTLSURL
 * combines all three: mobile data gets TLS_URL2, Wi-Fi chooses by address, and no usable
 * connection gets an empty string.
 */
package pl.velvevel.tlsdamages.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionManager {

	/**
	 * Return codes of isInternetConnected; any active network that is neither Wi-Fi nor mobile
	 * also yields CONNECTION_TYPE_NONE.
	 */
	public static final int CONNECTION_TYPE_NONE = -1;
	public static final int CONNECTION_TYPE_MOBILE = 0;
	public static final int CONNECTION_TYPE_WIFI = 1;

	/**
	 * Get the IPv4 addresses of all non-loopback interfaces
	 * 
	 * @return list of addresses, empty if none were found
	 */
	private static List<String> getIPAddress() {
		List<String> retList = new ArrayList<String>();

		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						if (addr instanceof Inet4Address) {
							String sAddr = addr.getHostAddress();
							sAddr = sAddr.toUpperCase();
							retList.add(sAddr);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception, including a failure to enumerate the interfaces, ends the scan and
			// keeps only the addresses gathered so far, possibly none.
			ex.printStackTrace();
		}
		return retList;
	}

	public static int isInternetConnected(Context contex) {
		// get Connectivity Manager object to check connection
		ConnectivityManager mConnectivity = (ConnectivityManager) contex
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		boolean connectedDeviceSettings = false;
		int result_ret = CONNECTION_TYPE_NONE;
		// With no active network, or with background data switched off, connectedDeviceSettings
		// stays false, so info is never dereferenced while null.
		if (info != null) {
			boolean net_ConnBackground = mConnectivity
					.getBackgroundDataSetting();
			if (net_ConnBackground) {
				connectedDeviceSettings = true;
			}
		}

		if (connectedDeviceSettings) {
			int netType = info.getType();

			if (netType == ConnectivityManager.TYPE_WIFI) {
				result_ret = (info.isConnected() ? CONNECTION_TYPE_WIFI
						: CONNECTION_TYPE_NONE);
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				result_ret = (info.isConnected() ? CONNECTION_TYPE_MOBILE
						: CONNECTION_TYPE_NONE);
			}
		}

		return result_ret;
	}

	private static boolean inVPN(String ip) {
		boolean result = false;
		boolean isVpn1 = ip.startsWith(WebServiceConst.VPN1);
		if (isVpn1) {
			System.out.println("B1: " + isVpn1);
			result = true;
		} else {
			boolean isVpn2 = ip.startsWith(WebServiceConst.VPN2);
			if (isVpn2) {
				System.out.println("B2: " + isVpn2);
				result = true;
			}
		}

		return result;
	}

	public static String getTLSURL(Context contex) {
		int conectionType = isInternetConnected(contex);
		List<String> ipList = getIPAddress();
		boolean useExternalUrl = false;
		for (String currentIp : ipList) {
			System.out.println("currIP: " + currentIp);
			if (inVPN(currentIp)) {
				useExternalUrl = false;
				break;
			}
			useExternalUrl = true;
		}
		return conectionType == ConnectionManager.CONNECTION_TYPE_MOBILE ? WebServiceConst.TLS_URL2 : conectionType == ConnectionManager.CONNECTION_TYPE_WIFI ? (useExternalUrl ? WebServiceConst.TLS_URL2 : WebServiceConst.TLS_URL) : "";
	}
}
