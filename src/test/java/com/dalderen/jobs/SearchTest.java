/*
 * Runs search from both the bottom tab and the toolbar of the results screen, checking the results
 * screen's two tabs. It then checks that the term is kept on the device and synced to the server,
 * and that touching a #tag in a post starts a search. One random word is used for Bea's name, for
 * a tag in her post and for each query. Because of that, the results can only come from this run's
 * data, and the "none found" queries are built by prefixing the word.
 */
package com.dalderen.jobs;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: the search tab finds posts and people, says when a new search finds none, keeps the term, and a #tag in a post searches too. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchShowsPostsAndPeopleAndKeepsTheTerm() throws Exception {
        // The remainder keeps the digits short: a nanoTime of 123456789012345 gives 789012345, so
        // the word is "Zq789012345", at most eleven characters.
        String word = "Zq" + System.nanoTime() % 1_000_000_000L;
        OtherUser bea = OtherUser.signUp("Bea " + word);
        bea.post("A picnic #" + word + " by the lake");
        Phone phone = Phone.signedIn("Ann Lee");

        phone.run("tap navigation_search");
        // Two characters are too few, so enter shows the too-short message before any search runs.
        phone.run("type searchBox ab");
        assertTrue(phone.run("enter searchBox").contains("Search query too short"));
        phone.run("type searchBox " + word);
        phone.run("enter searchBox");
        // Waits on the person's name, then checks that the post with the tag was found on the same
        // results screen.
        String results = phone.waitFor("nameTextView: Bea " + word, 10);
        assertTrue(results, results.contains("[SearchResultActivity]"));
        assertTrue(results, results.contains("postTextView: A picnic #" + word + " by the lake"));
        assertTrue(results, results.contains("nameTextView: Bea " + word));

        // a new search that finds nothing says so on the tab shown, though the last one found something
        phone.run("type toolbarSearch None" + word);
        phone.run("enter toolbarSearch");
        // The tab shown is the posts tab, so it must say no posts were found and drop the earlier
        // picnic result.
        String none = phone.waitFor("noResultTextView: No posts found", 10);
        assertTrue(none, none.contains("noResultTextView: No posts found") && !none.contains("postTextView: A picnic"));
        ((TabLayout) phone.activity().findViewById(R.id.tabs)).getTabAt(1).select();
        phone.run("type toolbarSearch Nobody" + word);
        phone.run("enter toolbarSearch");
        none = phone.waitFor("noResultTextView: No people found", 10);
        // On the people tab the empty search must likewise say so and no longer list Bea.
        assertTrue(none, none.contains("noResultTextView: No people found") && !none.contains("nameTextView: Bea " + word));

        phone.run("back");
        phone.run("tap navigation_home");
        String recent = phone.run("tap navigation_search");
        // Coming back to the search tab must list the term searched earlier among the recent
        // searches.
        assertTrue(recent, recent.contains("recentSearchItem: " + word));
        long nextSync = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("NEXT_SEARCH_HISTORY_SYNC", 0);
        // The next sync must lie more than 23 hours ahead, which holds once the history was taken.
        // A value never set reads as 0 and fails, as does one due at once.
        assertTrue("the server took the search history", nextSync > System.currentTimeMillis() + 23 * 3600_000L);

        phone.run("tap navigation_home");
        phone.run("touch #" + word + " A picnic #" + word);
        String tagged = phone.waitFor("postTextView: A picnic #" + word + " by the lake", 10);
        // Touching the tag must fill the toolbar search with the tag, # included, and the same
        // post must be found.
        assertTrue(tagged, tagged.contains("toolbarSearch: #" + word));
        assertTrue(tagged, tagged.contains("postTextView: A picnic #" + word + " by the lake"));
    }
}
