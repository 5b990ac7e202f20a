package com.dalderen.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * J9: the button opens the new post screen, an empty post gets the code's message, a written post
 * reaches the server and the timeline; a shared image is uploaded to storage and sent with its post.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    @SuppressWarnings("unchecked")
    public void aWrittenPostAndAPostWithASharedImageReachTheServer() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        assertTrue(phone.run("tap floatingActionButton").contains("[NewPostActivity]"));
        assertTrue(phone.run("tap postBt").contains("The post box is empty. Please type your shoutout"));

        String text = "Ann's first words " + System.nanoTime();
        phone.run("type postEditText " + text);
        phone.run("tap postBt");
        String screen = phone.run("wait 2");
        assertTrue(screen, screen.startsWith("=== wait 2\n[MainActivity]") && screen.contains("postTextView: " + text));
        OtherUser bea = OtherUser.signUp("Bea Baker");
        assertEquals("Ann Lee", bea.findPost(text).get("authorName"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Path image = Files.createTempFile("garden", ".png");
        Files.write(image, PNG);
        screen = phone.run("share image " + image);
        assertTrue(screen, screen.contains("[NewPostActivity]") && screen.contains("postImage"));
        String caption = "Ann's garden " + System.nanoTime();
        phone.run("type postEditText " + caption);
        phone.run("tap postBt");
        phone.run("wait 3");

        Map<String, Object> post = bea.findPost(caption);
        String fileUrl = (String) ((List<Map<String, Object>>) post.get("files")).get(0).get("fileUrl");
        assertTrue(fileUrl, fileUrl.startsWith(System.getProperty("dalderen.server", "http://127.0.0.1:8765") + "/storage/images/posts/"));
        try (InputStream in = new URL(fileUrl).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }
}
