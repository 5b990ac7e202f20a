/*
 * Reports whether the device currently has a usable network connection.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionStatus {

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // True only when an active network exists and is connected, available and in the
                // CONNECTED state. A missing network yields false.
                return ((info != null) && info.isConnected() && info.isAvailable()) && NetworkInfo.State.CONNECTED.equals(info.getState());
            }

            return false;

        } catch (Exception e) {
            // Any exception, including one caused by a null context, is logged and turned into
            // false, so callers never see a throw.
            Log.e("com.dalderen", "Error from ConnectionStatus class " + e.getMessage(), e);
            return false;
        }

    }
}
