/*
 * Checks two parsing helpers under Robolectric. The first is ApiServiceProvider.getErrorMessage,
 * which turns an error response body into the text shown to the user. The second is
 * ResponseParser.parseUserProfile, which turns a raw key-value map into a UserProfileResponse.
 * Error bodies are built as JSON by the body helper. Profile maps are built inline with the
 * loosely typed values a decoded JSON answer carries, such as Double numbers and string flags.
 */
package com.dalderen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalderen.listeners.Patterns;
import com.dalderen.response.server.UserProfileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/** The error message the app shows for a failed answer, and how a profile answer is read. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    @Test
    public void errorMessageIsTheMessageUnlessSeveralErrorsAreListed() {
        // With a single entry in errors, the top-level message is returned and that entry is
        // ignored.
        assertEquals("Invalid totp", ApiServiceProvider.getErrorMessage(body("{\"message\":\"Invalid totp\",\"errors\":[\"totp expired\"]}")));
        // With two or more errors listed, they are joined in order with a comma and a space, and
        // the top-level message is dropped.
        assertEquals("name is required, email is required",
                ApiServiceProvider.getErrorMessage(body("{\"message\":\"Bad request\",\"errors\":[\"name is required\",\"email is required\"]}")));
        // A null body gets the generic connection text, and so does the HTML body below. An empty
        // body instead gives null, so a caller must cope with a null message as well as the
        // fallback text.
        assertEquals("Server connection error. Please try again", ApiServiceProvider.getErrorMessage(null));
        assertNull(ApiServiceProvider.getErrorMessage(body("")));
        // a gateway's error page is no JSON
        assertEquals("Server connection error. Please try again",
                ApiServiceProvider.getErrorMessage(ResponseBody.create(MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>")));
    }

    @Test
    public void profileCountsFlagsAndJoinedDateAreRead() throws Exception {
        Map<String, Object> raw = new HashMap<>();
        raw.put("id", "12");
        raw.put("firstName", "Ann");
        // A JSON number arrives as a Double, yet the count must come back as integer text: 10.0
        // reads as "10", not "10.0".
        raw.put("followersCount", 10.0);
        // As asserted below, "TRUE" reads as true despite its case, while "yes" reads as false.
        raw.put("following", "TRUE");
        raw.put("follower", "yes");
        raw.put("createdAt", "2021-01-15 10:30:00");

        UserProfileResponse profile = ResponseParser.parseUserProfile(raw);

        assertEquals("12", profile.getUserId());
        assertEquals("10", profile.getFollowersCount());
        // Keys absent from the map fall back to defaults: "0" for a count and an empty string for
        // the username.
        assertEquals("0", profile.getPostCount());
        assertEquals("", profile.getUsername());
        assertTrue(profile.isFollowing());
        assertFalse(profile.isFollower());
        assertEquals(Patterns.DateFormats.SERVER_UTC_FORMAT.parse("2021-01-15 10:30:00"), profile.getCreatedAt());
        // Pins the parsed time to one epoch-millisecond instant, so reading the server text in the
        // device's zone instead of the format's would fail here.
        assertEquals(new Date(1610706600000L), profile.getCreatedAt());
        // The joined text is built from the full month name and the four-digit year of createdAt.
        assertEquals("Joined January 2021", profile.getJoinedAt());
    }

    @Test
    public void aBadJoinDateKeepsTheProfileAndAnEmptyAnswerGivesNone() {
        Map<String, Object> raw = new HashMap<>();
        raw.put("id", "12");
        // A createdAt in a different layout cannot be parsed. The profile is still built, with
        // createdAt and joinedAt left null.
        raw.put("createdAt", "15/01/2021");

        UserProfileResponse profile = ResponseParser.parseUserProfile(raw);

        assertEquals("12", profile.getUserId());
        assertNull(profile.getCreatedAt());
        assertNull(profile.getJoinedAt());
        // An empty map and a null map both give no profile at all, unlike a map holding only an
        // id.
        assertNull(ResponseParser.parseUserProfile(new HashMap<>()));
        assertNull(ResponseParser.parseUserProfile(null));
    }

    /**
     * Wraps the given text as an application/json response body for getErrorMessage.
     */
    private static ResponseBody body(String json) {
        return ResponseBody.create(MediaType.parse("application/json"), json);
    }
}
