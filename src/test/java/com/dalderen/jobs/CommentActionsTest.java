/*
 * Writes a comment on another user's post from the timeline. It then opens that comment's menu
 * three times to copy, edit and delete it. Each result is checked both in the app and in the
 * server's comment list for the post, with waitUntil used where the app updates the server in the
 * background.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * J14: one's own comment's menu copies it, edits it (an empty edit gets the code's message) and
 * deletes it, on the server and on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void ownCommentIsCopiedEditedAndDeleted() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String postId = bea.post("Bea's puzzle " + System.nanoTime());
        Phone phone = Phone.signedIn("Ann Lee");
        // Waits for the timeline to load, so row 0 is the new post.
        phone.run("wait 3");
        phone.run("tap timelineRecyclerView 0 postTextView");
        String comment = "Ann guesses seven " + System.nanoTime();
        phone.run("type commentBox " + comment);
        phone.run("tap commentButton");
        phone.run("wait 2");

        phone.run("tap commentRecyclerView 0 iconMore");
        phone.run("tap copyCommentLayout");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the comment text.
        assertEquals(comment, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.run("tap commentRecyclerView 0 iconMore");
        phone.run("tap editCommentLayout");
        // Typing no text empties the comment box, so the edit is tried with nothing in it.
        phone.run("type commentBox");
        // An empty edit is refused with a toast.
        assertTrue(phone.run("tap commentButton").contains("toast: Comment can't be empty"));
        String edited = "Ann guesses eight " + System.nanoTime();
        phone.run("type commentBox " + edited);
        phone.run("tap commentButton");
        String screen = phone.waitFor("commentTextView: " + edited, 10);
        // No dialog may remain open once the edit is saved.
        assertTrue(screen, screen.contains("commentTextView: " + edited) && !screen.contains("[dialog]"));
        String path = "/core/app/posts/" + postId + "/comments";
        // Polls the server until the first comment's text is the edited one.
        phone.waitUntil(() -> edited.equals(((List<Map<String, Object>>) bea.api("GET", path, null).get("comments")).get(0).get("comment")), 10);
        List<Map<String, Object>> comments = (List<Map<String, Object>>) bea.api("GET", path, null).get("comments");
        assertEquals(edited, comments.get(0).get("comment"));

        phone.run("tap commentRecyclerView 0 iconMore");
        phone.run("tap deleteCommentLayout");
        // button1 is the dialog's positive button, which confirms the delete.
        phone.run("tap button1");
        phone.waitUntil(() -> ((List<Object>) bea.api("GET", path, null).get("comments")).isEmpty(), 10);
        screen = phone.run("wait 1");
        // Once the server's list is empty, the comment must be gone from the screen too.
        assertFalse(screen, screen.contains(edited));
        assertTrue(((List<Object>) bea.api("GET", path, null).get("comments")).isEmpty());
    }
}
