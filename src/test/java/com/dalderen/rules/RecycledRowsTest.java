/*
 * Binds one ViewHolder to successive positions in FollowUsersAdapter, TimelineAdapter and
 * CommentAdapter, as RecyclerView does when it reuses a row that scrolled away. It then checks
 * that no view state from the previous item survives the rebind. Rows are inflated into a bare
 * FrameLayout inside a set-up FragmentActivity with the app theme. user, post and comment build
 * items with only the fields the rows show.
 */
package com.dalderen.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.adapters.CommentAdapter;
import com.dalderen.adapters.FollowUsersAdapter;
import com.dalderen.adapters.TimelineAdapter;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.response.server.UserProfileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** A list row that scrolls out of sight is bound again to another item: it shows that item's state, not the last one's. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity.
     */
    private final FragmentActivity activity = activity();

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRowOfAUserFollowedBeforeShowsTheNextUserUnfollowed() {
        RecyclerView.Adapter adapter = new FollowUsersAdapter(activity, new ArrayList<>(Arrays.asList(user("1"), user("2"))));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(row, 0);
        Button follow = row.itemView.findViewById(R.id.followBt);
        // The click changes the button for user 1 only.
        follow.performClick();
        assertEquals("Following", follow.getText().toString());

        // Rebinding the same row to user 2 must reset the text and enable the button again.
        adapter.bindViewHolder(row, 1);
        assertEquals("Follow", follow.getText().toString());
        assertTrue(follow.isEnabled());

        // Back on user 1, the row shows Following with the button disabled, so the followed state
        // belongs to the item, not to the row's views.
        adapter.bindViewHolder(row, 0);
        assertEquals("Following", follow.getText().toString());
        assertFalse(follow.isEnabled());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRowOfAnAuthorWithoutUsernameShowsTheNextAuthorsUsername() {
        // plain has an empty username and named has one. After binding plain, the next binding
        // must leave the view visible and showing @bea.
        Post plain = post(1, ""), named = post(2, "bea");
        RecyclerView.Adapter timeline = new TimelineAdapter(new ArrayList<>(Arrays.asList(plain, named)), activity);
        RecyclerView.ViewHolder postRow = timeline.createViewHolder(new FrameLayout(activity), 1);
        timeline.bindViewHolder(postRow, 0);
        timeline.bindViewHolder(postRow, 1);
        // Usernames are shown with an @ prefix.
        assertShown("@bea", postRow.itemView.findViewById(R.id.authorUsernameTextView));

        RecyclerView.Adapter comments = new CommentAdapter(new ArrayList<>(Arrays.asList(comment(1, ""), comment(2, "cal"))), activity);
        RecyclerView.ViewHolder commentRow = comments.createViewHolder(new FrameLayout(activity), 1);
        comments.bindViewHolder(commentRow, 0);
        comments.bindViewHolder(commentRow, 1);
        assertShown("@cal", commentRow.itemView.findViewById(R.id.authorUsernameTextView));
    }

    private static void assertShown(String text, TextView view) {
        // Visibility is checked on its own, since a view hidden for an empty username must be
        // shown again for the next item.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    private static FragmentActivity activity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    private static UserProfileResponse user(String id) {
        UserProfileResponse user = new UserProfileResponse();
        user.setUserId(id);
        user.setFirstName("User");
        user.setUsername("user" + id);
        return user;
    }

    private static Post post(long id, String username) {
        Post post = new Post();
        post.setId(id);
        post.setContent("Post " + id);
        post.setAuthor("Author " + id);
        post.setAuthorName(username);
        post.setCreatedAt(new Date());
        return post;
    }

    private static Comment comment(long id, String username) {
        Comment comment = new Comment();
        comment.setId(id);
        comment.setComment("Comment " + id);
        comment.setAuthor("Author " + id);
        comment.setAuthorName(username);
        comment.setCreatedAt(new Date());
        return comment;
    }
}
