package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.Phone;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J32: the push token is registered on the server for this device: the one handed over at the first
 * start, before anyone signed in, once Main is open, and a new one from Firebase when it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void theFirstStartsTokenAndANewOneAreSyncedToTheServer() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // set only when the server took the token
        assertTrue(phone.waitUntil(() -> prefs.getBoolean("PUSH_TOKEN_SYNC", false), 20));
        // The first sync must be for the token Firebase handed out at start.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                prefs.getString("LOCAL_PUSH_TOKEN", ""));

        String token = "push-token-" + System.nanoTime();
        // This stands for Firebase issuing a new token; the flag must be set again for it.
        phone.run("token " + token);
        assertTrue(phone.waitUntil(() -> prefs.getBoolean("PUSH_TOKEN_SYNC", false), 20));

        assertEquals(token, prefs.getString("LOCAL_PUSH_TOKEN", ""));
        // The default is true, so this fails if the error flag was never written.
        assertFalse(prefs.getBoolean("PUSH_TOKEN_SYNC_ERROR", true));
    }
}
