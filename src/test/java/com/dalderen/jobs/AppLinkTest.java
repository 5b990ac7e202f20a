/*
 * Drives the app through the Phone helper. Another user posts, and the signed-in user opens that
 * post from its share link. The user then uses the post's share menu three times, reopening it
 * with iconShare before each action: copy link, screenshot and repost. The clipboard and the
 * external Screenshots folder are read directly to check the first two results.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J34: a shared post link opens the post; its share menu copies the link, saves a screenshot and reposts. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @Test
    public void aPostLinkOpensThePostAndItsLinkGoesOut() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        // The nanosecond suffix makes the post text unique, so a match on screen can only be this
        // post.
        String text = "Worth sharing " + System.nanoTime();
        String postId = bea.post(text);
        Phone phone = Phone.signedIn("Ann Lee");

        // The link path ends with the post id, so the app must take the id from the link to open
        // SinglePostActivity.
        phone.run("link https://share.example/link/p/" + postId);
        // Polls until the post text appears, since the post is loaded after the link opens.
        String screen = phone.waitFor("postTextView: " + text, 10);
        assertTrue(screen, screen.contains("[SinglePostActivity]") && screen.contains(text));

        phone.run("tap iconShare");
        assertTrue(phone.run("tap linkLayout").contains("Link copied to clipboard"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be exactly the share link built from the post id.
        assertEquals("https://share.example/link/p/" + postId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The storage permission is granted before the tap, so the save runs without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone.run("tap iconShare");
        screen = phone.run("tap screenshotLayout");
        File[] screenshots = new File(Environment.getExternalStorageDirectory(), "Screenshots").listFiles();
        // Exactly one file is expected, so the Screenshots folder must start empty for this test.
        assertEquals(1, screenshots.length);
        // the share menu closes once the screenshot is taken
        assertTrue(screen, !screen.startsWith("!") && screen.contains("[SinglePostActivity]") && !screen.contains("repostLayout"));

        phone.run("tap iconShare");
        screen = phone.run("tap repostLayout");
        // Repost opens the post composer already holding the original text.
        assertTrue(screen, screen.contains("[NewPostActivity]") && screen.contains(text));
    }
}
