/*
 * Reports the device's current connectivity through static helpers built on ConnectivityManager
 * and TelephonyManager. getNetworkType classifies the active network as Wi-Fi, a mobile label from
 * getDataType, or disconnected, and getNetworkTypeShort collapses every mobile label to
 * NETWORK_MOBILE.
 */
package com.melvitra.voip.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyDevice {

    public static final String NETWORK_WIFI = "networkWIFI";
    public static final String NETWORK_MOBILE = "networkMobile";
    public static final String NETWORK_DISCONNECTED= "noNetwork";

    /**
     * Only HSDPA, HSPAP, EDGE and GPRS get their own labels; every other telephony network type
     * keeps the default "Mobile Data".
     */
    public static  String getDataType(Context activity) {
        String type = "Mobile Data";
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "Mobile Data 3G";
                Log.d("Type","3g");
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "Mobile Data 4G";
                Log.d("Type","4g");
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "Mobile Data EDGE 2G";
                Log.d("Type","EDGE 2g");
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "Mobile Data GPRS";
                Log.d("Type","GPRS");
                break;
        }
        return type;
    }

    public static boolean isInternetConnected(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means not connected, and the && stops before isConnected would be
        // called on null.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static String getNetworkType(Context context){
        String networkStatus= "";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // An active network that is neither Wi-Fi nor mobile leaves networkStatus as the empty
        // string it started with.
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                networkStatus = NETWORK_WIFI ;}
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                networkStatus = MyDevice.getDataType(context) ;}
        }
        else
        {
            networkStatus = NETWORK_DISCONNECTED;
        }
        return networkStatus;
    }

    public static String getNetworkTypeShort(Context context){
        String networkStatus= getNetworkType(context);
        // Anything other than Wi-Fi or disconnected becomes NETWORK_MOBILE, so "Mobile Data 3G",
        // "Mobile Data" and the empty result for other network types all map to it.
        if (!networkStatus.equals(NETWORK_WIFI)
                        && !networkStatus.equals(NETWORK_DISCONNECTED)){
            networkStatus =NETWORK_MOBILE;
        }
        return networkStatus;
    }

}
