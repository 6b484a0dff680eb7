/*
 * Static helpers for network checks: splitting host and port out of address strings, testing
 * whether a TCP port accepts a connection, reading the connection type, and formatting addresses.
 * isHttpUrlReachable parses a host and port with a regular expression and hands them to
 * isPortAvailable, which opens and closes a plain socket. The connection checks use Android system
 * services and need a Context. isPortAvailable, isHttpUrlReachable and resolveDomain can block on
 * DNS and the socket connect.
 */
package app.network;

import app.support.CryptoUtil;
import app.support.FeatureFlags;
import app.support.Logger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NetworkUtils {

	public static String getHost(String httpUrl) {
		if (TextUtils.isEmpty(httpUrl)) return null;
		int index = httpUrl.indexOf(":");
		if ((index) > 0 )
			return httpUrl.substring(0, index);
		else return null;
    } 
    
	public static boolean isHttpUrlReachable(String httpUrl) {
    	// Group 1 is an optional scheme, group 2 a host that stops at ':', '/', '|' or '^', and
    	// group 4 optional port digits; "h.example:8060/x" gives host "h.example" and port "8060".
    	Pattern trustedPattern = Pattern.compile("([\\w]*://)?([^:|^/]+)(:([\\d]+))?[^\\s]*");
        Matcher trustedMatcher = trustedPattern.matcher(CryptoUtil.decryptQuietly(httpUrl));
        Logger.d("NetworkUtils", FeatureFlags.isEnabled()? "httpUrl: " + CryptoUtil.decryptQuietly(httpUrl) : "");
        if(trustedMatcher.find()) {
    	    String host = trustedMatcher.group(2); 
    		String port = trustedMatcher.group(4);
    		// With no port in the string, port 80 is assumed.
    		if(port == null) port="80";
    		boolean result = false;
    		try {
    			result = isPortAvailable(host, Integer.valueOf(port));
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    		
    		Logger.d("NetworkUtils", FeatureFlags.isEnabled()? " isPortAvailable result == " + result: "");
    		return result;
    	} else {
        	Logger.d("NetworkUtils", FeatureFlags.isEnabled()?"httpUrl  matcher not find..":"");
    		return false;
    	}
    }
    
    public static String getPort(String urlpath) {
    	if(urlpath == null) return null;
        // Everything after the first colon is returned, path included: "h:8060/x" gives "8060/x".
        int index = urlpath.indexOf(":");
        if(index == -1) {
            return null;
        } else {
            index++;
        }
        return urlpath.substring(index);
    }
    
    public static boolean isPortAvailable(String host, int port) {
    	Socket socket = null;
		try {
			socket = new Socket();
			// Name resolution happens inside the try, so an unresolvable host also yields false.
			InetAddress address = InetAddress.getByName(host);
			SocketAddress endPoint = new InetSocketAddress(address, port);
			// The connect waits up to 5000 ms; reaching the return means a TCP connection was
			// accepted.
			socket.connect(endPoint, 5000);
			return true;
		} catch (SocketTimeoutException obj) {
			Logger.e("NetworkUtils", " isPortAvailable SocketTimeoutException: " + obj.getMessage());
			obj.printStackTrace();
		} catch (Exception obj) {
			obj.printStackTrace();
			Logger.e("NetworkUtils", " isPortAvailable Exception: " + obj.getMessage());
		} finally {
			// The finally block closes the socket on success as well as on failure, so the check
			// never leaves a connection open.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 0 without a connected network, 2 on WIFI, 1 on any other network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) != 0;
	}

	/**
	 * True for a dotted IPv4 address such as "192.168.1.10".
	 */
	public static boolean isIpAddress(String address) {
		return address != null && address.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
	}

	/**
	 * The address the name resolves to, or null when it does not resolve.
	 */
	public static String resolveDomain(String domain) {
		try {
			// An unknown host is an IOException, which gives null here; a name that resolves
			// returns its first address as text.
			return InetAddress.getByName(domain).getHostAddress();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * This device's WIFI address in dotted form.
	 */
	public static String getLocalAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
