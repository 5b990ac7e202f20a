/*
 * Checks that a first start with no active network shows the connect-and-retry screen, and that a
 * retry once the network is back reaches the login screen with the device registered. The test
 * keeps the real network info before clearing it through the Robolectric shadow, so it can put the
 * same object back before tapping retry. Registration is then proved twice: by the stored
 * authenticated flag, and by a server call made with the stored access token.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: without a network the first start offers a retry, which registers the device once it is back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    @Test
    public void registrationWithoutNetworkIsRetried() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured before the next line clears it; without this copy there would be nothing to
        // restore, and the retry would still find no network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Phone phone = Phone.boot();
        String screen = phone.waitFor("Please connect to the internet and try again", 10);
        assertTrue(screen, screen.contains("Please connect to the internet and try again"));
        // The retry button must be on the same screen as the message, or the later tap has nothing
        // to hit.
        assertTrue(screen, screen.contains("retryBt"));

        // Restored before the tap, so the retry's own network check finds a connection.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        phone.run("tap retryBt");
        screen = phone.run("wait 3");

        assertTrue(screen, screen.contains("[LoginActivity]"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("DEVICE_AUTHENTICATED", false));
        // A non-null timestamp fetched with the saved token ties the authenticated flag to a token
        // the server actually answers.
        assertNotNull(OtherUser.get("/core/app/timestamp", prefs.getString("OAUTH_ACCESS_TOKEN", "")).get("timestamp"));
    }
}
