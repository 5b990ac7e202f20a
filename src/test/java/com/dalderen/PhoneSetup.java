package com.dalderen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.dalderen.stubs.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a phone provides before the app's first screen and Robolectric does not: the Android
 * Keystore, the content providers of the manifest (there is no manifest merger here), a gallery
 * (MediaStore's "media" provider) and a validated network, as WorkManager's CONNECTED constraint
 * wants it.
 */
public final class PhoneSetup {

    private PhoneSetup() {
    }

    @SuppressWarnings("unchecked")
    public static void start(Context app) throws Exception {
        // Robolectric has no Android Keystore. This puts one in place before any provider from the
        // manifest is created.
        AndroidKeyStoreProvider.install();
        // Each provider is created from the manifest's own ProviderInfo, so its authority is the
        // one the app resolves.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Class.forName returns Class<?>, so the cast is unchecked. A provider class missing
            // from the test classpath throws here and stops the setup.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WorkManager's CONNECTED constraint needs INTERNET and VALIDATED on the active network.
        // Without them, work waiting for a network never runs.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The gallery: the pictures the user picked, with the columns the app asks for. */
    public static class Gallery extends ContentProvider {
        /**
         * This list is static, so pictures are shared by every Gallery instance and outlive a
         * single test.
         */
        private static final List<File> pictures = new ArrayList<>();

        /** Adds a picture and returns its content URI. */
        static Uri add(File picture) {
            pictures.add(picture);
            // The id is the picture's 1-based position in the list. The first picture added is
            // .../media/1.
            return Uri.parse("content://media/external/images/media/" + pictures.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An id that was never added throws here instead of returning an empty cursor.
            File picture = pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size"});
            // a picture deleted since it was picked has no row
            if (picture.exists()) {
                cursor.addRow(new Object[]{picture.getAbsolutePath(), picture.length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
