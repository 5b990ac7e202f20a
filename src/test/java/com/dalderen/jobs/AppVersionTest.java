/*
 * Starts a local server that reports a newer latest version and a change log, then points the app
 * at it. The test checks three things: the version screen on launch, the next-show time saved in
 * preferences, and that closing leads to MainActivity. A second launch inside the wait window must
 * skip the screen.
 */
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

/**
 * J6: a server whose latest version is newer than the app advises an update; the version screen
 * opens at the next start with the server's change log, then not again for three days.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    @Test
    public void updateAdviceFromTheServerIsShownAndClosedToMain() throws Exception {
        // The server runs on port 8766 with latest version 140 and the change log to show. A
        // nonzero exit code fails the test at once.
        Process up = new ProcessBuilder("stubs/server/up", "8766", "-Dstandin.latestVersion=140", "-Dstandin.changeLog=Faster feed")
                .inheritIO().start();
        assertEquals(0, up.waitFor());
        // The server address is set before the phone starts, so the app's requests go to this
        // server.
        System.setProperty("dalderen.server", "http://127.0.0.1:8766");
        Phone phone = Phone.signedIn("Jay Moon");
        phone.run("wait 5");

        String screen = phone.run("launch");
        assertTrue(screen, screen.contains("[AppVersionActivity]"));
        assertTrue(screen, screen.contains("changeLogText: Faster feed"));
        // Version 140 is shown as v1.4.0.
        assertTrue(screen, screen.contains(": v1.4.0"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        long wait = prefs.getLong("APP_VERSION_NEXT_UPDATE_SCREEN_TIME", 0) - System.currentTimeMillis();
        // The saved time must lie more than two and at most three days ahead: between 2×86,400,000
        // and 3×86,400,000 ms, allowing for time spent in the test.
        assertTrue(wait > 2 * 86400000L && wait <= 3 * 86400000L);

        assertTrue(phone.run("tap closeBt").contains("[MainActivity]"));
        // Within that window, a new launch goes straight past the version screen.
        assertFalse(phone.run("launch").contains("[AppVersionActivity]"));
    }
}
