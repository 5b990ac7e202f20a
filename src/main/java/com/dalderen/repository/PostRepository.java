/*
 * Reads and writes feed posts in the local greenDAO database. Posts are found by row id or by
 * CloudId. getPosts pages them newest first and builds the formatted text each post shows.
 * savePosts and insertPost replace rows by primary key, replacePosts empties and refills the
 * table, and toggleLove and updatePost save one changed post.
 */
package com.dalderen.repository;

import android.app.Application;
import android.content.Context;
import android.text.Spanned;
import android.util.Log;

import com.dalderen.helpers.DatabaseHelper;
import com.dalderen.models.daos.DaoSession;
import com.dalderen.helpers.TextFormatter;
import com.dalderen.models.daos.PostDao;
import com.dalderen.chat.model.Post;

import org.greenrobot.greendao.query.CloseableListIterator;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PostRepository {

    private PostDao dao;
    private Context context;

    public PostRepository(Application application) {
        this(application.getApplicationContext());
    }

    public PostRepository(Context context) {
        DaoSession databaseHelper = DatabaseHelper.getDatabase(context);
        this.dao = databaseHelper.getPostDao();
        this.context = context;
    }

    public Post findById(Long id) {
        if (id == null) {
            Log.e("com.dalderen", "null id supplied in getpostById");
            return null;
        }
        return dao.load(id);
    }

    /**
     * A null or empty cloud id returns null without a query. unique() throws if more than one row
     * shares the cloud id.
     */
    public Post findByCloudId(String cloudId) {
        if (cloudId == null || cloudId.isEmpty()) {
            Log.e("com.dalderen", "null id supplied in getpostByCloudId");
            return null;
        }
         QueryBuilder<Post> query = dao.queryBuilder();
        query.where(PostDao.Properties.CloudId.eq(cloudId));


        return query.unique();
    }

    /**
     * offset counts rows, not pages: offset 20 with pageSize 10 returns rows 21 to 30 of the
     * newest-first list. Each returned post has its spanned text already set.
     */
    public List<Post> getPosts(int offset, int pageSize) {

        QueryBuilder<Post> query = dao.queryBuilder();
        query.orderDesc(PostDao.Properties.CreatedAt);
        query.offset(offset);
        query.limit(pageSize);

        CloseableListIterator<Post> iterator = query.listIterator();
        List<Post> result = new ArrayList<Post>();
        while (iterator.hasNext()) {
            Post post = iterator.next();

            //PERFORM SPANNED PROCESSING
            String postText = post.getContent();
            // Text longer than 280 characters is cut to its first 280 and " ..." is appended, so a
            // 300-character post keeps 280 characters plus the suffix. getContent must not be
            // null.
            if (postText.length() > 280) {
                postText = postText.substring(0, 280) + " ...";
            }
            Spanned postSpannedText = TextFormatter.toSpanned(context, postText);
            post.setSpannedPost(postSpannedText);
            result.add(post);
        }

        //CLOSE ITERATOR
        try {
            // The list iterator reads lazily from a database cursor, so it is closed once every
            // post has been copied into result.
            iterator.close();
        } catch (IOException ex) {
            Log.e("com.dalderen", "Exception occurred while closing iterator: " + ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * When liked, adds one reaction and sets LOVE. Otherwise it removes one reaction without going
     * below zero (0 stays 0) and sets the reaction to the empty string. An unknown id does
     * nothing. The method does not check the current state, so two calls with true add two
     * reactions.
     */
    public void toggleLove(long id, boolean liked) {
        Post post = dao.load(id);
        if (post == null) {
            return;
        }

        String reaction = "";
        if (liked) {
            post.setReactionCount(post.getReactionCount() + 1);
            reaction = "LOVE";
        }
        else {
            post.setReactionCount(post.getReactionCount() > 0 ? post.getReactionCount() - 1 : 0);
        }
        post.setReaction(reaction);
        dao.save(post);
    }

    /**
     * Deletes the stored row of the post's cloud id: each feed load stores a post again under a new
     * random id (ResponseParser.parsePost), so the id the caller holds may be gone.
     */
    public void deletePost(Post post) {
        Post stored = findByCloudId(post.getCloudId());
        dao.delete(stored != null ? stored : post);
    }

    public void savePosts(List<Post> posts) {
        dao.insertOrReplaceInTx(posts);
    }

    public long insertPost(Post post) {
        // Returns the row id that insertOrReplace wrote.
        return dao.insertOrReplace(post);
    }

    public void replacePosts(List<Post> posts) {
        // dao.deleteAll() runs before the new posts are written; keep this order.
        dao.deleteAll();
        dao.insertOrReplaceInTx(posts);
    }

    public void updatePost(Post postToUpdate) {
        dao.save(postToUpdate);
    }
}
