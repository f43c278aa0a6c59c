/*
 * Reports the device's network state. It finds the first routable local IP address, tells whether
 * an active network is usable, names the active network's type, and classes the current mobile
 * radio type as 3G-or-faster or not. The string and int constants are labels and codes for
 * callers; none of these methods return them.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {
	public static final String TAG = "NetUtil";
	public static final String INVALID = "invalid";
	public static final String WIFI = "wifi";
	public static final String WAP = "wap";
	public static final String _2G = "2g";
	public static final String _3G = "3g";
	/**
	 * The int codes pair with the string labels above; for example, WAP is 5, and no kind uses 4.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WIFI = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WAP = 5;
	
	/**
	 * POST and GET are 0 and 1 while FAILED and SUCCESS are 1 and 2, so GET and FAILED share a
	 * value.
	 */
	public static final int FAILED = 1;
	public static final int SUCCESS = 2;
	public static final int POST = 0;
	public static final int GET = 1;
	
	
	/**
	 * Walks each interface and address in enumeration order and returns the first one that is
	 * neither loopback nor link-local. That address may be IPv4 or IPv6, depending on the order.
	 * Returns null if none qualifies or if enumeration throws SocketException.
	 */
	public static String getLocalIpAddress() {
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						ipaddress = inetAddress.getHostAddress().toString();
						return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
			LogHelper.e(TAG, "WifiPreference IpAddress error = " + ex.toString());
		}
		return null;
	}
	
	/**
	 * 判断网络是否可用
	 */
	public static boolean hasNetwork(Context context) {       
		ConnectivityManager con = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);        
		NetworkInfo workinfo = con.getActiveNetworkInfo();  
		// A null active network means no connection at all. isAvailable false means a network
		// exists but cannot be used.
		if (workinfo == null || !workinfo.isAvailable()) {        
			return false;       
		}        
		return true;
    } 
	
	/**
	 * 获取网络类型
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// The platform type name, such as WIFI or MOBILE, is returned only while connected.
		// Otherwise the fixed text NETWORK_INVAILD is returned, which is not the INVALID constant.
		if (networkInfo != null && networkInfo.isConnected()) {
			return networkInfo.getTypeName();
		} else {
			return "NETWORK_INVAILD";
		}
	}
	
	/**
	 * 判断是否是3G以上的移动网络
	 */
	public static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Only the listed 3G and 4G radio types return true. GPRS, EDGE, CDMA, 1xRTT, iDEN and
		// every type not listed, including unknown, return false.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return false;
		}
	}
}
