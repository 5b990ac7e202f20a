/*
 * Builds server state and then feeds the app two simulated pushes. The first carries only an
 * action; the second carries a notification title and body, a message id and a redirect to a post.
 * Ann's username is read through Bea's API access so that Bea's post mentions Ann. That mention
 * creates the message whose id the second push carries, and delivery is checked afterwards on that
 * same message.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** J31: a push with a notification is shown; its tap opens the post and reports the message delivered. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aTappedPushOpensThePostAndIsDelivered() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        Phone phone = Phone.signedIn("Ann Lee");
        OtherUser ann = OtherUser.appUser(RuntimeEnvironment.getApplication());
        String annsName = (String) ((Map<String, Object>) bea.api("GET", "/core/app/users/" + ann.id, null).get("user")).get("username");
        String text = "Look at this @" + annsName + " " + System.nanoTime();
        String postId = bea.post(text);
        // Index 0 is taken as the mention message that Bea's post has just created for Ann.
        List<Map<String, Object>> notes = (List<Map<String, Object>>) ann.api("GET", "/core/app/messages?readIds=", null).get("messages");
        String messageId = (String) notes.get(0).get("id");
        String chat = "Are you there? " + System.nanoTime();
        bea.sendMessage(ann.id, chat);

        // This push has no title or body. The chat text sent above must still appear on screen, as
        // the sender's name and the text joined by a dash.
        phone.run("push ACTION=UNREAD_MESSAGE");
        String screen = phone.waitFor("Bea Baker - " + chat, 10);
        assertTrue(screen, screen.contains("Bea Baker - " + chat));

        // Underscores stand for spaces inside one push field, as the shown title "Bea mentioned
        // you" in the next assertion proves.
        screen = phone.run("push title=Bea_mentioned_you body=Tap_to_see SOURCE_CLOUD_MESSAGING=true MESSAGE_ID=" + messageId
                + " REDIRECT_TO=SINGLE_POST_ACTIVITY POST_ID=" + postId);
        assertTrue(screen, screen.contains("notification 0: Bea mentioned you"));

        phone.run("tap notification 0");
        screen = phone.waitFor("postTextView: " + text, 10);

        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains(text));
        notes = (List<Map<String, Object>>) ann.api("GET", "/core/app/messages?readIds=", null).get("messages");
        // The messages are read again after the tap; a null deliveredAt would mean that opening
        // the notification did not report delivery.
        assertNotNull(notes.get(0).get("deliveredAt"));
    }
}
