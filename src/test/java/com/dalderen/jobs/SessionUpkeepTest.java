package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: a token the server refuses is renewed and the user is back where they were; an unverified account is verified at start. */
@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest {

    @Test
    public void aRefusedTokenIsRenewedAndTheAccountVerifiedAgain() throws Exception {
        Phone phone = Phone.signedIn("Kim Ford");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String refresh = prefs.getString("OAUTH_REFRESH_TOKEN", "");
        // commit writes synchronously, so the refused token is in place before the next request.
        prefs.edit().putString("OAUTH_ACCESS_TOKEN", "no-longer-valid").commit();

        phone.run("tap navigation_notification");
        String screen = phone.run("wait 3");

        // After the renewal the user stays on Main and is not sent back to login.
        assertTrue(screen, screen.startsWith("=== wait 3\n[MainActivity]"));
        String token = prefs.getString("OAUTH_ACCESS_TOKEN", "");
        assertNotEquals("no-longer-valid", token);
        // The refresh token changes too, so the stored one was used and replaced.
        assertNotEquals(refresh, prefs.getString("OAUTH_REFRESH_TOKEN", ""));
        assertNotNull(OtherUser.get("/core/app/timestamp", token).get("timestamp"));

        // Reminded to post a moment ago, so the next start goes straight to Main.
        prefs.edit().putBoolean("ACCOUNT_VERIFIED_UPSTREAM", false)
                .putLong("NEXT_USER_POST_REMINDER", System.currentTimeMillis() + 60000).commit();
        assertTrue(phone.run("launch").contains("[MainActivity]"));
        phone.run("wait 4");
        // The start must verify the account with the server again and set the flag back to true.
        assertTrue(prefs.getBoolean("ACCOUNT_VERIFIED_UPSTREAM", false));
    }
}
