package com.dalderen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.OtherUser;
import com.dalderen.Phone;
import com.dalderen.R;
import com.dalderen.viewmodel.HomeViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** J15: the heart in the timeline saves a reaction on the server and counts it; the single post's heart removes it. */
@RunWith(RobolectricTestRunner.class)
public class PostReactionTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aReactionIsSavedFromTheTimelineAndRemovedFromTheSinglePost() throws Exception {
        OtherUser bea = OtherUser.signUp("Bea Baker");
        String text = "Sunset over the bay " + System.nanoTime();
        String postId = bea.post(text);
        Phone phone = Phone.signedIn("Ann Lee");
        phone.run("wait 3");

        View row = ((RecyclerView) phone.activity().findViewById(R.id.timelineRecyclerView)).getChildAt(0);
        assertEquals(text, ((TextView) row.findViewById(R.id.postTextView)).getText().toString());
        View heart = withTag(row, R.id.favourite_status);
        heart.performClick();
        phone.run("wait 2");
        assertEquals(true, heart.getTag(R.id.favourite_status));
        long localId = ViewModelProviders.of((FragmentActivity) phone.activity()).get(HomeViewModel.class).getPosts().get(0).getId();
        assertEquals("1", ((TextView) row.findViewById(Integer.parseInt("31" + localId))).getText().toString());
        List<Map<String, Object>> reactions = (List<Map<String, Object>>) bea.api("GET", "/core/app/posts/" + postId + "/reaction", null).get("reactions");
        assertEquals(1, reactions.size());
        assertEquals("Ann", ((Map<String, Object>) reactions.get(0).get("user")).get("firstName"));

        String screen = phone.run("tap timelineRecyclerView 0 postTextView");
        assertTrue(screen, screen.contains("Post reaction"));
        screen = phone.run("tap iconLike");
        phone.run("wait 2");
        assertFalse(screen, screen.contains("Post reaction"));
        assertTrue(((List<Object>) bea.api("GET", "/core/app/posts/" + postId + "/reaction", null).get("reactions")).isEmpty());
    }

    /** The view of a row that carries a tag under that key (the heart's id is renumbered per post). */
    private static View withTag(View view, int key) {
        if (view.getTag(key) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
