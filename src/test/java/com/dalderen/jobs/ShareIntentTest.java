/*
 * Covers sharing into the app from outside. A signed-in user shares a small temporary file as an
 * image, writes the post text and posts. The test then reads the user's posts from the server,
 * checks the text and the single attached file, and downloads that file to compare it byte for
 * byte. A fresh install that has not signed in gets a login prompt on Main instead.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * J35: an image shared from another app becomes a new post, uploaded to storage first; an
 * unregistered user is asked to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aSharedImageBecomesANewPost() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        File image = File.createTempFile("shared", ".png");
        // Arbitrary short content; only its exact bytes matter, since the stored copy is compared
        // with them.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(image.toPath(), bytes);
        // The storage permission is granted before the share so the app can read the shared file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String screen = phone.run("share image " + image.getPath());
        assertTrue(screen, screen.contains("[NewPostActivity]"));
        String text = "Shared from the gallery " + System.nanoTime();
        phone.run("type postEditText " + text);
        phone.run("tap postBt");
        phone.run("wait 3");

        OtherUser ann = OtherUser.appUser(RuntimeEnvironment.getApplication());
        List<Map<String, Object>> posts = (List<Map<String, Object>>) ann.api("GET", "/core/app/users/" + ann.id, null).get("posts");
        // The last entry of the user's posts is taken as the one just made.
        Map<String, Object> post = posts.get(posts.size() - 1);
        assertEquals(text, post.get("post"));
        List<Map<String, Object>> files = (List<Map<String, Object>>) post.get("files");
        assertEquals(1, files.size());
        String fileUrl = (String) files.get(0).get("fileUrl");
        // The server base comes from the dalderen.server system property, with a local default, so
        // the file must be stored under that server's post image storage.
        assertTrue(fileUrl, fileUrl.startsWith(System.getProperty("dalderen.server", "http://127.0.0.1:8765") + "/storage/images/posts/"));
        // try-with-resources closes the download stream even when the comparison fails.
        try (InputStream in = new URL(fileUrl).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void anUnregisteredUserIsAskedToLogInFirst() throws Exception {
        Phone phone = Phone.boot();
        phone.run("wait 3");

        String screen = phone.run("share text Look at this");

        // Without a signed-in user the share stays on Main with a login prompt instead of opening
        // the new post screen.
        assertTrue(screen, screen.contains("[MainActivity]") && screen.contains("You need to login first"));
    }
}
