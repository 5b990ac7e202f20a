/*
 * Calls the app's services and repositories directly, with the server as the backing store and
 * OtherUser accounts as the people involved. signInAs writes another user's token into the same
 * default preferences the services read, and answer runs each callback-style call to the value it
 * posts. Together they test search history order and sync throttling, profile and follower
 * lookups, profile edits and the username rule.
 */
package com.dalderen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.SearchHistory;
import com.dalderen.chat.model.User;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.repository.SearchHistoryRepository;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The rules under search, profiles, follows and profile edits, through the app's services as another user. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndProfileRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences that the services read the access token and the next sync time
     * from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void recentSearchesKeepOneRowPerTermNewestFirst() {
        SearchHistoryRepository repository = new SearchHistoryRepository(app);
        repository.saveSearch(new SearchHistory(null, "lake", "ann@example.com", new Date(1000)));
        repository.saveSearch(new SearchHistory(null, "boats", "ann@example.com", new Date(3000)));
        // Expected order is boats (3000), Lake (2000), then lake. The repeat of "lake" at 4000
        // does not move it ahead, and "Lake" is kept apart from "lake", so terms differ by case.
        repository.saveSearch(new SearchHistory(null, "lake", "ann@example.com", new Date(4000)));
        repository.saveSearch(new SearchHistory(null, "Lake", "ann@example.com", new Date(2000)));

        List<String> terms = new ArrayList<>();
        for (SearchHistory search : repository.getRecentSearches(10)) {
            terms.add(search.getSearchTerm());
        }
        assertEquals(List.of("boats", "Lake", "lake"), terms);
        // The limit caps the rows returned, here 2 of the 3.
        assertEquals(2, repository.getRecentSearches(2).size());
    }

    @Test
    public void searchHistoryIsSentAtMostOnceADay() throws Exception {
        SearchHistoryService service = new SearchHistoryService(app);
        // An empty list is rejected with its own message.
        assertEquals("Empty search histories supplied", answer(r -> service.saveSearchHistories(prefs, Collections.emptyList(), r)).getMessage());

        // No token is stored yet, so the send fails, and the next sync time stays 0, so a failure
        // does not delay the next attempt.
        ServiceResponse refused = answer(r -> service.saveSearchHistory(prefs, new SearchHistory("lake", "ann@example.com"), r));
        assertFalse(refused.isStatus());
        assertEquals(0L, prefs.getLong("NEXT_SEARCH_HISTORY_SYNC", 0L));

        signInAs(OtherUser.signUp("Ann Lee"));
        ServiceResponse sent = answer(r -> service.saveSearchHistory(prefs, new SearchHistory("lake", "ann@example.com"), r));
        assertEquals("Operation successful", sent.getMessage());
        long nextSync = prefs.getLong("NEXT_SEARCH_HISTORY_SYNC", 0L);
        // The next sync is set about 24 h ahead (86,400,000 ms), with a minute allowed for the
        // call's own time.
        assertTrue(Math.abs(nextSync - System.currentTimeMillis() - 24 * 3600_000L) < 60_000L);

        // A second save inside that window reports success without sending, and it leaves the
        // stored time unchanged.
        ServiceResponse held = answer(r -> service.saveSearchHistory(prefs, new SearchHistory("boats", "ann@example.com"), r));
        assertTrue(held.isStatus());
        assertEquals("Not yet time for Sync", held.getMessage());
        assertEquals(nextSync, prefs.getLong("NEXT_SEARCH_HISTORY_SYNC", 0L));
    }

    @Test
    public void aProfileIsFoundByIdWithItsPostsNewestFirst() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        bea.post("First from Bea");
        bea.post("Second from Bea");
        // Only Cy follows Bea, so the count comes back as the string "1".
        OtherUser.signUp("Cy Cole").follow(bea.id);
        signInAs(OtherUser.signUp("Ann Lee"));
        UserNetworkService service = new UserNetworkService(app);

        UserProfileResponse byId = (UserProfileResponse) answer(r -> service.getUserProfile(prefs, bea.id, r)).getObjectData();
        assertEquals(bea.id, byId.getUserId());
        assertEquals("1", byId.getFollowersCount());
        List<String> posts = new ArrayList<>();
        for (Post post : byId.getPostList()) {
            posts.add(post.getContent());
        }
        assertEquals(List.of("Second from Bea", "First from Bea"), posts);

        // The nanoTime suffix makes the id unlikely to exist on the server.
        ServiceResponse unknown = answer(r -> service.getUserProfile(prefs, "nobody" + System.nanoTime(), r));
        assertFalse(unknown.isStatus());
        assertEquals("User not found", unknown.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectionsComeNewestFirst() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        OtherUser cy = OtherUser.signUp("Cy Cole");
        OtherUser dee = OtherUser.signUp("Dee Dunn");
        // Cy and then Dee follow Bea, and Bea follows Cy and then Dee, so Dee is the newest in
        // both lists. Followers are looked up by id and followings by username.
        cy.follow(bea.id);
        dee.follow(bea.id);
        bea.follow(cy.id);
        bea.follow(dee.id);
        signInAs(OtherUser.signUp("Ann Lee"));
        UserNetworkService service = new UserNetworkService(app);

        List<UserProfileResponse> followers = (List<UserProfileResponse>) answer(r -> service.getFollowers(prefs, bea.id, r)).getObjectData();
        List<UserProfileResponse> followings = (List<UserProfileResponse>) answer(r -> service.getFollowings(prefs, bea.username, r)).getObjectData();
        assertEquals(List.of(dee.id, cy.id), List.of(followers.get(0).getUserId(), followers.get(1).getUserId()));
        assertEquals(List.of(dee.id, cy.id), List.of(followings.get(0).getUserId(), followings.get(1).getUserId()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProfileEditSplitsTheNameAndATakenUsernameGetsTheServersMessage() throws Exception {
        OtherUser ann = OtherUser.signUp("Ann Lee");
        signInAs(ann);
        ProfileRepository repository = new ProfileRepository(app);
        User user = new User();
        // The name is split at its first space, so "Ann Marie Lee" becomes first name "Ann" and
        // last name "Marie Lee".
        user.setName("Ann Marie Lee");
        user.setBio("Paints boats");

        assertTrue(answer(r -> repository.updateProfile(user, r)).isStatus());
        Map<String, Object> saved = (Map<String, Object>) ann.api("GET", "/core/app/users/" + ann.id, null).get("user");
        assertEquals("Ann", saved.get("firstName"));
        assertEquals("Marie Lee", saved.get("lastName"));
        assertEquals("Paints boats", saved.get("bio"));

        // A freshly signed-up user's username is already taken, so the server refuses the edit and
        // its message is passed through.
        user.setUsername(OtherUser.signUp("Bea Baker").username);
        ServiceResponse taken = answer(r -> repository.updateProfile(user, r));
        assertFalse(taken.isStatus());
        assertEquals("Username is taken", taken.getMessage());
    }

    @Test
    public void usernamesFollowTheCodesRule() {
        // Four characters are rejected, as are a space and 21 characters, while letters with an
        // underscore and a digit pass.
        assertFalse(CommonUtils.isValidUsername("abcd"));
        assertTrue(CommonUtils.isValidUsername("ann_lee5"));
        assertFalse(CommonUtils.isValidUsername("ann lee"));
        assertFalse(CommonUtils.isValidUsername("a".repeat(21)));
    }

    private void signInAs(OtherUser user) {
        // commit() writes synchronously, so the token is stored before the next service call reads
        // it.
        prefs.edit().putString("OAUTH_ACCESS_TOKEN", user.token()).commit();
    }

    /** Runs a service call and returns what it posted once the main looper has run. */
    private static ServiceResponse answer(java.util.function.Consumer<MutableLiveData<ServiceResponse>> call) {
        MutableLiveData<ServiceResponse> result = new MutableLiveData<>();
        call.accept(result);
        shadowOf(Looper.getMainLooper()).idle();
        return result.getValue();
    }
}
