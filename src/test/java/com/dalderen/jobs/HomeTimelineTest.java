/*
 * Bea posts before Ann signs in, and that post must appear in Ann's timeline. A second post,
 * carrying a link to a stored HTML page, must surface only as the new-posts button within 40, not
 * in the list itself. Tapping the button and switching tabs away and back must show the post with
 * a link preview taken from the page's og:title and description meta tags.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import com.dalderen.OtherUser;
import com.dalderen.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * J8: another user's post reaches the home timeline; a later one is found by the 30-second poll
 * and shown by the "new posts" button, with the preview of the page it links to.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTimelineTest {

    @Test
    public void anotherUsersPostsShowInTheTimeline() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String text = "Morning from Bea " + System.nanoTime();
        bea.post(text);

        Phone phone = Phone.signedIn("Ann Lee");
        String screen = phone.waitFor(text, 10);
        assertTrue(screen, screen.contains(text));

        // The page's title element differs from its og:title, so the preview check shows which one
        // the app uses; store returns the page URL that is put into the post.
        String page = OtherUser.store("pages/garden-" + System.nanoTime() + ".html", ("<html><head><title>Plain title</title>"
                + "<meta property=\"og:title\" content=\"Garden news\"><meta name=\"description\" content=\"All about tomatoes\">"
                + "</head><body>Tomatoes</body></html>").getBytes(StandardCharsets.UTF_8));
        String later = "Look at my garden " + page;
        bea.post(later);
        // The 40 allows for the 30-second poll with room to spare.
        screen = phone.waitFor("newPostBt: New posts", 40);
        // The post must not yet be in the list; only the button announces it.
        assertTrue(screen, screen.contains("newPostBt: New posts") && !screen.contains(later));

        phone.run("tap newPostBt");
        phone.run("wait 2");
        phone.run("tap navigation_search");
        screen = phone.run("tap navigation_home");
        assertTrue(screen, screen.contains("postTextView: " + later));
        assertTrue(screen, screen.contains("linkPreviewTitle: Garden news") && screen.contains("linkPreviewDescription: All about tomatoes"));
    }
}
