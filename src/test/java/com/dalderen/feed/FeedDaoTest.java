package com.dalderen.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dalderen.chat.model.Post;
import com.dalderen.repository.PostRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The POST table through PostRepository: order, one row per cloud id, delete. */
@RunWith(RobolectricTestRunner.class)
public class FeedDaoTest {

    private final Application app = RuntimeEnvironment.getApplication();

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

        List<Post> page = posts.getPosts(0, 50);
        assertEquals("Newer", page.get(0).getContent());
        Post older = page.get(1);
        assertEquals("Older #tag", older.getSpannedPost().toString());
        assertEquals(Arrays.asList("http://s/a.png", "http://s/b.mp4"), older.getPostImages());
        assertEquals(Arrays.asList("image", "video"), older.getTags());
        assertEquals("LOVE", older.getReaction());
        assertEquals(3, older.getReactionCount());
        assertEquals(new Date(1000), older.getCreatedAt());

        // A feed load stores the same server post again under another random id: it replaces the row.
        posts.savePosts(Arrays.asList(post(777, "c1", "Older, edited", 1000)));
        assertEquals(2, posts.getPosts(0, 50).size());
        assertEquals("Older, edited", posts.findByCloudId("c1").getContent());

        // Deleting the post a screen still holds under its first id removes the row.
        posts.deletePost(post(5, "c1", "Older #tag", 1000));
        assertNull(posts.findByCloudId("c1"));
        assertEquals(1, posts.getPosts(0, 50).size());
    }
}
