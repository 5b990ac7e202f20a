/*
 * Checks PostRepository against the app's POST table under Robolectric: posts are stored, read
 * back, replaced and deleted by cloud id. It also checks that a server post parsed by
 * ResponseParser is matched to the row already stored for it. Both tests write to the same
 * application database, so rows from one test remain for the other unless they are cleared.
 */
package com.dalderen.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.dalderen.chat.model.Post;
import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.helpers.ResponseParser;
import com.dalderen.repository.PostRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The POST table through PostRepository: order, one row per cloud id, delete, a post loaded again. */
@RunWith(RobolectricTestRunner.class)
public class FeedDaoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a post whose id, cloud id, text and time vary. Reaction, reaction count, two image
     * URLs and two tags are fixed, so a read-back can compare the stored fields.
     */
    private static Post post(long id, String cloudId, String text, long time) {
        Post post = new Post();
        post.setId(id);
        post.setCloudId(cloudId);
        post.setContent(text);
        post.setCreatedAt(new Date(time));
        post.setAuthor("Bea Baker");
        post.setReaction("LOVE");
        post.setReactionCount(3);
        post.setPostImages(Arrays.asList("http://s/a.png", "http://s/b.mp4"));
        post.setTags(Arrays.asList("image", "video"));
        return post;
    }

    @Test
    public void postsComeBackNewestFirstAndAFeedReloadKeepsOneRowPerCloudId() {
        PostRepository posts = new PostRepository(app);
        posts.insertPost(post(5, "c1", "Older #tag", 1000));
        posts.insertPost(post(6, "c2", "Newer", 2000));

        // Order follows createdAt: the post with time 2000 comes first although it was inserted
        // second.
        List<Post> page = posts.getPosts(0, 50);
        assertEquals("Newer", page.get(0).getContent());
        Post older = page.get(1);
        assertEquals("Older #tag", older.getSpannedPost().toString());
        // The two lists come back in the order they were stored, and the date comes back
        // unchanged.
        assertEquals(Arrays.asList("http://s/a.png", "http://s/b.mp4"), older.getPostImages());
        assertEquals(Arrays.asList("image", "video"), older.getTags());
        assertEquals("LOVE", older.getReaction());
        assertEquals(3, older.getReactionCount());
        assertEquals(new Date(1000), older.getCreatedAt());

        // A feed load stores the same server post again under another random id: it replaces the row.
        posts.savePosts(Arrays.asList(post(777, "c1", "Older, edited", 1000)));
        // Still two rows: the save with id 777 and cloud id c1 overwrote the earlier c1 row
        // instead of adding a third.
        assertEquals(2, posts.getPosts(0, 50).size());
        assertEquals("Older, edited", posts.findByCloudId("c1").getContent());

        // Deleting the post a screen still holds under its first id removes the row.
        posts.deletePost(post(5, "c1", "Older #tag", 1000));
        // The delete reaches the row although this object carries id 5, not the 777 the replacing
        // save was given.
        assertNull(posts.findByCloudId("c1"));
        assertEquals(1, posts.getPosts(0, 50).size());
    }

    @Test
    public void aStoredPostLoadedAgainKeepsItsIdAndLeavesTheOtherRows() throws Exception {
        PostRepository posts = new PostRepository(app);
        List<Post> stored = new ArrayList<>();
        // A thousand posts, ids 0 to 999 with cloud ids s0 to s999, so the post to re-parse sits
        // among many other rows.
        for (long id = 0; id < 1000; id++) {
            stored.add(post(id, "s" + id, "Stored " + id, 1000 + id));
        }
        posts.savePosts(stored);
        Map<String, Object> raw = new HashMap<>();
        raw.put("id", "s500");
        raw.put("post", "Stored 500, edited");
        raw.put("postedAt", "2024-03-01 09:30:00");

        // Passing the repository lets ResponseParser look up cloud id s500 and reuse the id stored
        // for it.
        Post parsed = ResponseParser.parsePost(raw, posts, app);
        // the row as stored, past the session's cache, once the background insert is done
        long storedId = -1;
        // Polls up to 100 times at 50 ms, about five seconds, and stops once the edited row
        // appears; storedId stays -1 if it never does.
        for (int i = 0; i < 100 && storedId < 0; i++) {
            Thread.sleep(50);
            try (Cursor row = DatabaseHelper.getDatabase(app).getDatabase().rawQuery("SELECT _id FROM POST WHERE CONTENT = ?", new String[]{"Stored 500, edited"})) {
                storedId = row.moveToFirst() ? row.getLong(0) : -1;
            }
        }

        try {
            assertEquals(Long.valueOf(500), parsed.getId());
            // The row was rewritten in place under id 500 and the count stays 1000, so no second
            // row was added for s500.
            assertEquals(500, storedId);
            assertEquals(1000, DatabaseHelper.getDatabase(app).getPostDao().count());
        } finally {
            // the app's database outlives a test here
            DatabaseHelper.getDatabase(app).getPostDao().deleteAll();
        }
    }
}
