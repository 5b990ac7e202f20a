package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * J33: another user's follow and mention are counted on the bell tab at the next start and show in its list; a tap opens
 * the post; read marks go back to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void anotherUsersFollowAndMentionShowAndAreMarkedRead() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        OtherUser ann = OtherUser.appUser(RuntimeEnvironment.getApplication());
        // Bea reads Ann's username from the server so the mention uses the name the server knows.
        String annsName = (String) ((Map<String, Object>) bea.api("GET", "/core/app/users/" + ann.id, null).get("user")).get("username");
        bea.follow(ann.id);
        // nanoTime keeps the post text unique to this run.
        String text = "Hello @" + annsName + " " + System.nanoTime();
        bea.post(text);
        // the bell counts what the server holds when the app starts
        phone.waitUntil(() -> ((List<?>) ann.api("GET", "/core/app/messages?readIds=", null).get("messages")).size() == 2, 10);
        // The two messages are Bea's follow and her mention; the relaunch makes the bell count
        // them.
        phone.run("launch");
        phone.pastWelcome();

        String screen = phone.waitFor("badge navigation_notification: 2", 10);
        assertTrue(screen, screen.contains("badge navigation_notification: 2"));

        phone.run("tap navigation_notification");
        screen = phone.waitFor("Bea Baker started following you", 10);
        assertTrue(screen, screen.contains("Bea Baker mentioned you in a post") && screen.contains("Bea Baker started following you"));

        // The first row is the mention, since a tap on it opens the post.
        screen = phone.run("tap notificationRecyclerView 0 titleTextView");
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains(text));
        // the read marks go back in the background
        phone.waitUntil(() -> ((List<Map<String, Object>>) ann.api("GET", "/core/app/messages?readIds=", null).get("messages")).stream()
                .allMatch(note -> "READ".equals(note.get("status"))), 10);

        // Reading removes nothing: both messages are still there, now marked read.
        List<Map<String, Object>> notes = (List<Map<String, Object>>) ann.api("GET", "/core/app/messages?readIds=", null).get("messages");
        assertEquals(2, notes.size());
        for (Map<String, Object> note : notes) {
            assertEquals("READ", note.get("status"));
        }
    }
}
