/*
 * Launches a signed-in user who has no posts twice. The first launch shows the first-post reminder
 * and stores when the next one is due. The second launch, before that time, opens Main, which
 * registers the pending message work under its unique name.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: a signed-in user without posts is reminded to post once a week, otherwise the app opens on Main. */
@RunWith(RobolectricTestRunner.class)
public class StartUpRoutingTest {

    @Test
    public void theNextStartRemindsOfTheFirstPostThenOpensMain() throws Exception {
        Phone phone = Phone.signedIn("Eve Stone");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        String screen = phone.run("launch");
        assertTrue(screen, screen.contains("[FirstPostActivity]"));
        // The gap must fall between six and seven days: one day is 86,400,000 ms, so the gap lies
        // between 518,400,000 and 604,800,000 ms.
        long week = prefs.getLong("NEXT_USER_POST_REMINDER", 0) - System.currentTimeMillis();
        assertTrue(week > 6 * 86400000L && week <= 7 * 86400000L);

        // The reminder is not due yet, so this launch goes to Main.
        screen = phone.run("launch");
        assertTrue(screen, screen.contains("[MainActivity]"));
        phone.run("wait 1");
        // After a second on Main, the unique PENDING_MESSAGE_WORKER work must have been enqueued.
        assertFalse(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("PENDING_MESSAGE_WORKER").get().isEmpty());
    }
}
