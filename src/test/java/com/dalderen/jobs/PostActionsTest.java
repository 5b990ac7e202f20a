/*
 * Ann writes a post, opens it from the timeline, and uses its more menu three times. Copy must put
 * the exact text on the system clipboard. Edit must open the post editor filled with that text and
 * return to the single post showing the new text. Delete must confirm, report success and return
 * to the main screen. Another user then finds the post gone from the server, and the local post
 * repository no longer holds it under its cloud id.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.repository.PostRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10: the author's post menu copies the post, edits it (the edited post opens again) and deletes
 * it on the server and in the POST table.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    @Test
    public void theAuthorCopiesEditsAndDeletesAPost() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        String text = "Ann's draft thought " + System.nanoTime();
        phone.run("tap floatingActionButton");
        phone.run("type postEditText " + text);
        phone.run("tap postBt");
        phone.run("wait 2");
        // Opens the post just written from the top row of the timeline.
        phone.run("tap timelineRecyclerView 0 postTextView");

        phone.run("tap iconMore");
        phone.run("tap copyPostLayout");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read from the first item of the primary clip.
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.run("tap iconMore");
        String screen = phone.run("tap editPostLayout");
        assertTrue(screen, screen.contains("toolbarTitle: Edit post") && screen.contains("postEditText: " + text));
        String edited = "Ann's better thought " + System.nanoTime();
        phone.run("type postEditText " + edited);
        phone.run("tap postBt");
        screen = phone.run("wait 2");
        // The edited post must open again in the single-post screen straight after the wait.
        assertTrue(screen, screen.startsWith("=== wait 2\n[SinglePostActivity]") && screen.contains("postTextView: " + edited));
        OtherUser bea = OtherUser.signUp("Bea Baker");
        // The cloud id is taken before deleting, because afterwards findPost returns null and
        // there is nothing to read it from.
        String cloudId = (String) bea.findPost(edited).get("id");

        phone.run("tap iconMore");
        phone.run("tap deletePostLayout");
        // button1 confirms the delete dialog.
        phone.run("tap button1");
        screen = phone.waitFor("Post deleted successfully", 10);
        assertTrue(screen, screen.contains("Post deleted successfully"));
        // The second button1 closes the success dialog and returns to the main screen.
        assertTrue(phone.run("tap button1").contains("[MainActivity]"));
        assertNull(bea.findPost(edited));
        // A null lookup by cloud id shows the local row was removed as well as the server copy.
        assertNull(new PostRepository(RuntimeEnvironment.getApplication()).findByCloudId(cloudId));
    }
}
