package com.dalderen.helpers;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The id the server gave this device at registration (pref DEVICE_ID); "" before registration.
 */
public class DeviceIds {
    public static String getDeviceId(Context context) {
        // The preference is read on each call, so a newly stored id is seen at once.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE_ID", "");
    }
}
