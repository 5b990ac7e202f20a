/*
 * Feeds ResponseParser raw maps shaped like decoded server JSON and checks which posts and
 * comments it drops and what it fills in. It then checks that TextFormatter marks #tags, @mentions
 * and links with MentionSpan. Each span's openLink should start the matching screen with the
 * matched text as an extra. Posts are parsed with no repository, so nothing reaches the database.
 */
package com.dalderen.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.SpannableString;

import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.helpers.TextFormatter;
import com.dalderen.listeners.MentionSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules posts and comments from the server go through (ResponseParser), and the clickable
 * #tags, @mentions and links of shown text (TextFormatter).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A complete raw post; counts arrive as Double, so the parser has to turn 2.0 into the int 2.
     */
    private static Map<String, Object> post(String text) {
        Map<String, Object> post = new HashMap<>();
        post.put("id", "42");
        post.put("post", text);
        post.put("postedAt", "2024-03-01 09:30:00");
        post.put("authorName", "Bea Baker");
        post.put("authorUsername", "bea");
        post.put("commentCount", 2.0);
        post.put("reactionCount", 1.0);
        return post;
    }

    @Test
    public void aPostNeedsItsDateAndItsShownTextIsCutAt280Characters() throws Exception {
        Map<String, Object> undated = post("No date");
        // postedAt is required: without it parsePost returns null instead of a post without a
        // date.
        undated.remove("postedAt");
        assertNull(ResponseParser.parsePost(undated, null, app));

        String longText = "x".repeat(300);
        Post parsed = ResponseParser.parsePost(post(longText), null, app);
        assertEquals(longText, parsed.getContent());
        // Only the shown text is cut: 280 characters plus " ..." make 284, while getContent keeps
        // all 300.
        assertEquals("x".repeat(280) + " ...", parsed.getSpannedPost().toString());
        assertEquals("42", parsed.getCloudId());
        assertEquals(2, parsed.getCommentCount());
        // The expected milliseconds pin both the format postedAt is read in and the time zone it
        // is read in.
        assertEquals(1709285400000L, parsed.getCreatedAt().getTime());

        // Short text is shown as it is, with no suffix.
        assertEquals("Short", ResponseParser.parsePost(post("Short"), null, app).getSpannedPost().toString());
    }

    @Test
    public void aCommentWithoutBothDatesIsDropped() {
        Map<String, Object> comment = new HashMap<>();
        comment.put("id", "7");
        comment.put("comment", "Nice");
        comment.put("authorName", "Bea Baker");
        comment.put("postedAt", "2024-03-01 09:30:00");
        // With postedAt alone the comment is dropped; updatedAt is required as well.
        assertNull(ResponseParser.parseComment(comment, app));

        comment.put("updatedAt", "2024-03-01 10:00:00");
        Comment parsed = ResponseParser.parseComment(comment, app);
        assertNotNull(parsed);
        assertEquals("7", parsed.getCloudId());
        // updatedAt is read the same way as postedAt: the value is 1,800,000 ms past the post time
        // above, the half hour between the two strings.
        assertEquals(1709287200000L, parsed.getUpdatedAt().getTime());
    }

    @Test
    public void tagsMentionsAndLinksOpenSearchProfileAndWebView() {
        String text = "Hi @bea_b, see #garden at https://example.com/plot?id=3 today";
        SpannableString shown = TextFormatter.toSpannable(app, text);
        MentionSpan[] spans = shown.getSpans(0, shown.length(), MentionSpan.class);
        // Spans come back in text order. The mention keeps its underscore, and the link keeps its
        // query and ends at the following space.
        assertEquals(3, spans.length);
        assertEquals("@bea_b", span(shown, spans[0]));
        assertEquals("#garden", span(shown, spans[1]));
        assertEquals("https://example.com/plot?id=3", span(shown, spans[2]));

        // As TextLinkTouchListener opens them, with the context of the text's screen
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        spans[0].openLink(screen);
        // Each openLink records one started Intent, read back here in order; the @ and # stay in
        // the extras.
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dalderen.controllers.activities.SingleUserActivity", profile.getComponent().getClassName());
        assertEquals("@bea_b", profile.getStringExtra("USER_ID"));
        spans[1].openLink(screen);
        assertEquals("#garden", shadowOf(app).getNextStartedActivity().getStringExtra("SEARCH_KEY"));
        spans[2].openLink(screen);
        assertEquals("https://example.com/plot?id=3", shadowOf(app).getNextStartedActivity().getStringExtra("WEB_VIEW_URL"));

        // Null text yields an empty spannable instead of an exception.
        assertEquals(0, TextFormatter.toSpannable(app, null).length());
    }

    /**
     * Returns the characters a span covers in the text.
     */
    private static String span(SpannableString text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
