package com.dalderen.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: stored update advice opens the version screen at start, then not again for three days. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    @Test
    public void updateAdviceIsShownAndClosedToMain() throws Exception {
        Phone phone = Phone.signedIn("Jay Moon");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("APP_VERSION_ADVICE", "UPDATE").putString("APP_VERSION_CHANGE_LOG", "Faster feed")
                .putString("APP_VERSION_CURRENT_VERSION_STRING", "1.4.0").putLong("APP_VERSION_NEXT_UPDATE_SCREEN_TIME", 1).commit();

        String screen = phone.launch();
        assertTrue(screen, screen.contains("[AppVersionActivity]"));
        assertTrue(screen, screen.contains("changeLogText: Faster feed"));
        assertTrue(screen, screen.contains(": v1.4.0"));
        long wait = prefs.getLong("APP_VERSION_NEXT_UPDATE_SCREEN_TIME", 0) - System.currentTimeMillis();
        assertTrue(wait > 2 * 86400000L && wait <= 3 * 86400000L);

        assertTrue(phone.run("tap closeBt").contains("[MainActivity]"));
        assertFalse(phone.launch().contains("[AppVersionActivity]"));
    }
}
