/*
 * Reads the device's own IP address from its network interfaces, and reports whether a network is
 * usable, treating sandbox mode as always connected.
 */
package com.cyvenia.mintegrate.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtil {

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order and upper-cased. getByName on an address literal only parses it and does no DNS
     * lookup. Any exception or no match gives an empty string.
     */
    public static String getIpAddress(boolean ipv4) {
        String ip;
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddress.getByName(sAddr) instanceof Inet4Address;
                        if (ipv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // For example "FE80::1%WLAN0" becomes "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        ip = "";
        return ip;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Sandbox mode reports a network without asking ConnectivityManager.
        if (SdkConfig.isSandboxMode()) {
            return true;
        } else {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // A null active network means there is no default network, which counts as
            // unavailable.
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }
}
