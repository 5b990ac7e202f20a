package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J32: a new push token from Firebase is registered on the server for this device. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void aNewTokenIsSyncedToTheServer() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        String token = "push-token-" + System.nanoTime();

        phone.run("token " + token);
        phone.run("wait 2");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(token, prefs.getString("LOCAL_PUSH_TOKEN", ""));
        // set only when the server took the token
        assertTrue(prefs.getBoolean("PUSH_TOKEN_SYNC", false));
        assertFalse(prefs.getBoolean("PUSH_TOKEN_SYNC_ERROR", true));
    }
}
