package com.dalderen;

import android.content.Context;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.dalderen.stubs.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;

/**
 * What a phone provides before the app's first screen and Robolectric does not: the Android
 * Keystore, and the content providers of the manifest (there is no manifest merger here).
 */
public final class PhoneSetup {

    private PhoneSetup() {
    }

    @SuppressWarnings("unchecked")
    public static void start(Context app) throws Exception {
        AndroidKeyStoreProvider.install();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }
}
