/*
 * Reports whether the device has an active network that is connected or still connecting. A null
 * context, a missing ConnectivityManager or no active network all give false.
 */
package com.pelnetia.catchew.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } 

	    ConnectivityManager connectivity = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnectedOrConnecting();
            } 
        } 
	    
	    return false;
	}

}
