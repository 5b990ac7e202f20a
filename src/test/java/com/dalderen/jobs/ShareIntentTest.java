package com.dalderen.jobs;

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
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** J35: an image shared from another app becomes a new post; an unregistered user is asked to log in. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aSharedImageBecomesANewPost() throws Exception {
        Phone phone = Phone.signedIn("Ann Lee");
        File image = File.createTempFile("shared", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String screen = phone.run("share image " + image.getPath());
        assertTrue(screen, screen.contains("[NewPostActivity]"));
        String text = "Shared from the gallery " + System.nanoTime();
        phone.run("type postEditText " + text);
        phone.run("tap postBt");
        phone.run("wait 3");

        OtherUser ann = OtherUser.appUser(RuntimeEnvironment.getApplication());
        List<Map<String, Object>> posts = (List<Map<String, Object>>) ann.api("GET", "/core/app/users/" + ann.id, null).get("posts");
        Map<String, Object> post = posts.get(posts.size() - 1);
        assertEquals(text, post.get("post"));
        assertEquals(1, ((List<?>) post.get("files")).size());
    }

    @Test
    public void anUnregisteredUserIsAskedToLogInFirst() throws Exception {
        Phone phone = Phone.boot();
        phone.run("wait 3");

        String screen = phone.run("share text Look at this");

        assertTrue(screen, screen.contains("[MainActivity]") && screen.contains("You need to login first"));
    }
}
