/*
 * Tests how SessionHelper stores OAuth tokens in the default shared preferences and builds the
 * Authorization header from them. It also checks how SessionHelper copies a server profile onto a
 * User, and that UserRepository keeps one user per email. Both token tests use the same
 * preferences file, so each writes its keys before reading them.
 */
package com.dalderen.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalderen.chat.model.User;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.server.UserProfileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** SessionHelper's token expiry and profile copying, and the local user kept by email. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private static final long HOUR = 3600000L;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void aTokenCountsAsExpiredSixHoursBeforeTheServerSays() {
        Map<String, Object> tokens = new HashMap<>();
        tokens.put("access_token", "a1");
        tokens.put("refresh_token", "r1");
        tokens.put("expires_in", 86400.0);
        // now is taken before the save, so the stored expiry can be a few milliseconds later; the
        // asserts allow 5000 ms of slack.
        long now = System.currentTimeMillis();
        SessionHelper.saveOAuthTokens(prefs, tokens);

        assertEquals("a1", prefs.getString("OAUTH_ACCESS_TOKEN", null));
        assertEquals("r1", prefs.getString("OAUTH_REFRESH_TOKEN", null));
        long expiresAt = prefs.getLong("OAUTH_TOKEN_EXPIRES_AT", 0);
        // expires_in of 86400 s is 24 hours; stored six hours short, the expiry lands 18 hours
        // from now.
        assertTrue(expiresAt - now >= 18 * HOUR && expiresAt - now < 18 * HOUR + 5000);
    }

    @Test
    public void anAnswerWithoutTokensLeavesAnExpiredSession() {
        long now = System.currentTimeMillis();
        SessionHelper.saveOAuthTokens(prefs, new HashMap<>());

        assertEquals("", prefs.getString("OAUTH_ACCESS_TOKEN", null));
        // With no expires_in the expiry is at most six hours before now, so the session already
        // counts as expired.
        assertTrue(prefs.getLong("OAUTH_TOKEN_EXPIRES_AT", 0) <= now - 6 * HOUR + 5000);
        // The header is "Bearer " plus the stored token, here empty; once the key is removed, the
        // default NILL takes the token's place.
        assertEquals("Bearer ", SessionHelper.getAuthorizationHeader(prefs));
        prefs.edit().remove("OAUTH_ACCESS_TOKEN").commit();
        assertEquals("Bearer NILL", SessionHelper.getAuthorizationHeader(prefs));
    }

    @Test
    public void onlyFilledProfileFieldsAreCopiedAndTheNameNeedsBothParts() {
        User user = new User();
        user.setName("Ann Lee");
        user.setBio("Old bio");
        user.setUsername("ann");
        UserProfileResponse profile = new UserProfileResponse();
        profile.setFirstName("Annie");
        profile.setLastName(" ");
        profile.setBio("");
        profile.setUsername("annie");
        profile.setLocationAddress("Lisbon");
        Date created = new Date(1600000000000L);
        profile.setCreatedAt(created);

        SessionHelper.updateUserProfile(user, profile);

        // The name keeps its old value because the last name is blank, and the empty bio is not
        // copied. Username, location and creation date are copied.
        assertEquals("Ann Lee", user.getName());
        assertEquals("Old bio", user.getBio());
        assertEquals("annie", user.getUsername());
        assertEquals("Lisbon", user.getLocation());
        assertEquals(created, user.getCreatedAt());
        profile.setLastName("Lee-Ray");
        // With both parts filled, the name becomes first and last name joined by one space.
        assertEquals("Annie Lee-Ray", SessionHelper.updateUserProfile(user, profile).getName());
    }

    @Test
    public void signingInAgainReplacesTheUserStoredUnderThatEmail() {
        UserRepository users = new UserRepository(RuntimeEnvironment.getApplication());
        User first = new User();
        first.setUuid("uid-1");
        first.setEmail("ann@example.com");
        first.setName("Ann Lee");
        first.setCreatedAt(new Date(1600000000000L));
        users.saveUser(first);
        User again = new User();
        again.setUuid("uid-2");
        again.setEmail("ann@example.com");
        again.setName("Ann Lee-Ray");
        users.saveUser(again);

        User found = users.findByEmail("ann@example.com");
        // The second save, with the same email and another uuid, replaced the first user: the user
        // found has the newer name and the second object's id.
        assertEquals("Ann Lee-Ray", found.getName());
        assertEquals(again.getId(), found.getId());
        users.deleteUser("ann@example.com");
        // deleteUser removes the user by email, and findByEmail then returns null.
        assertEquals(null, users.findByEmail("ann@example.com"));
    }
}
