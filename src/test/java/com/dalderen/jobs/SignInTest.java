/*
 * Boots a fresh install and checks that the device is registered before anyone signs in. It then
 * signs in through the login form and checks Firebase's current user and the stored verification
 * flags and user id.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.Phone;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2 and J3: the first start registers the device, then the user signs in and is verified. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void firstStartRegistersTheDeviceAndSigningInVerifiesTheAccount() throws Exception {
        Phone phone = Phone.boot();
        // The first start lands on the login screen.
        assertTrue(phone.run("wait 3").contains("[LoginActivity]"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both the flag and the device id are in place before anyone signs in.
        assertTrue(prefs.getBoolean("DEVICE_AUTHENTICATED", false));
        assertFalse(prefs.getString("DEVICE_ID", "").isEmpty());

        phone.run("tap loginBt");
        phone.run("type name Ann Lee");
        phone.run("type email ann.signin@example.com");
        phone.run("tap continue");
        String screen = phone.run("wait 3");

        assertTrue(screen, screen.contains("let's introduce you"));
        // Firebase must hold the signed-in user with the email typed above.
        assertEquals("ann.signin@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(prefs.getBoolean("ACCOUNT_VERIFIED_UPSTREAM", false));
        // The user id must be stored after the account is verified.
        assertFalse(prefs.getString("LOGGED_IN_USER_ID", "").isEmpty());
    }
}
