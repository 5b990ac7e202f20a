/*
 * Pia posts a picture and a video whose file URLs point at server storage, and another user opens
 * each one from the home timeline. The image viewer starts full screen with the app bar hidden,
 * and a tap on the image clears the full-screen flag and shows the bar. Saving from the menu must
 * show a toast and queue a DownloadManager request for the image URL into a Download folder, read
 * through Robolectric's shadow. The video viewer must be handed the video URL.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/** J40: another user's picture opens full screen, toggles its bars and is saved; their video plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    @Test
    public void aPostedPictureAndVideoOpenInTheirViewers() throws Exception {
        // The server base comes from the dalderen.server property, with a local default; the video
        // URL is built from it without storing a file, as only the URI given to the VideoView is
        // checked.
        String server = System.getProperty("dalderen.server", "http://127.0.0.1:8765");
        String tag = Long.toString(System.nanoTime());
        // The nanoTime tag keeps both file names unique per run; store returns the image URL used
        // in the post.
        String image = OtherUser.store("posts/pia/" + tag + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        String video = server + "/storage/posts/pia/" + tag + ".mp4";
        OtherUser pia = OtherUser.signUp("Pia Roth");
        // postFiles and postFileTypes are parallel lists, one entry each here.
        pia.api("POST", "/core/app/posts", OtherUser.map("post", "Picture " + tag, "postedAt", OtherUser.now(),
                "postFiles", List.of(image), "postFileTypes", List.of("image")));
        pia.api("POST", "/core/app/posts", OtherUser.map("post", "Video " + tag, "postedAt", OtherUser.now(),
                "postFiles", List.of(video), "postFileTypes", List.of("video")));

        // The feed is newest first: the video, then the picture.
        Phone phone = Phone.signedIn("Quin Hart");
        String screen = phone.waitFor("Video " + tag, 10);
        assertTrue(screen, screen.contains("Video " + tag));
        screen = phone.run("tap timelineRecyclerView 1 postImageConstraint");
        assertTrue(screen, screen.contains("[ImageViewerActivity]"));
        // A second's wait lets the viewer settle before checking that the bar is hidden.
        assertFalse(phone.run("wait 1").contains("appBarLayout"));
        View photo = phone.activity().findViewById(R.id.fullscreen_content);
        // Bit test on the content view's system UI flags: a set full-screen bit means the bars are
        // hidden.
        assertTrue((photo.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        phone.run("tap fullscreen_content");
        assertTrue(phone.run("wait 1").contains("appBarLayout"));
        // After the tap the same mask must give 0, so the full-screen bit is cleared.
        assertEquals(0, photo.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        screen = phone.run("menu save_image_locally");
        assertTrue(screen, screen.contains("toast: File saved locally to Download folder"));
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 0 is the first download requested in this test's application, the save just made.
        ShadowDownloadManager.ShadowRequest saved = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse(image), saved.getUri());
        assertTrue(saved.getDestination().toString(), saved.getDestination().getPath().contains("/Download/"));
        // Returns to the timeline so the video in row 0 can be tapped.
        phone.run("back");

        screen = phone.run("tap timelineRecyclerView 0 postImageConstraint");
        assertTrue(screen, screen.contains("[VideoViewerActivity]"));
        // The shadow records the URI set on the VideoView, which must equal the URL built from the
        // server base.
        assertEquals(video, shadowOf((VideoView) phone.activity().findViewById(R.id.videoView)).getVideoURIString());
    }
}
