/*
 * Shows the home timeline of posts in a RecyclerView with pull-to-refresh. On the first view
 * creation it loads posts through loadNewPosts, and the GET_NEW_POSTS_DB response fills the list
 * and then always asks for the feed. The GET_NEW_POSTS feed response replaces the list and stores
 * the first post's cloud id as the filter tag. While the fragment is resumed, FeedRefreshTask
 * polls for filtered posts every 30 seconds, and newer posts are prepended in the view model while
 * a "new posts" button appears to reload the feed. homeViewModel and autoRefreshPaused are
 * package-private so the task can read them.
 */
package com.dalderen.controllers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.adapters.TimelineAdapter;
import com.dalderen.events.ApiEvent;
import com.dalderen.controllers.activities.EditProfileActivity;
import com.dalderen.controllers.activities.NewPostActivity;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.AnimationFactory;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.HomeViewModel;
import com.dalderen.response.PostLoadResponse;

import java.util.List;
import java.util.Timer;

public class HomeFragment extends Fragment {

    private FragmentActivity activity;
    private FloatingActionButton newPostFab;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConstraintLayout emptyView;
    private Button newPostButton;
    private Timer refreshTimer;

    /**
     * Scoped to the activity, so the post list and flags outlive this fragment's view and
     * instance.
     */
    HomeViewModel homeViewModel;
    /**
     * Set to true by pull-to-refresh and cleared on resume and after each feed response. While it
     * is true, FeedRefreshTask skips polling.
     */
    boolean autoRefreshPaused;

    private RecyclerView timelineRecyclerView;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void setupClickListeners() {
        newPostButton.setOnClickListener(v -> {
            // The button is hidden as the feed reloads. The filtered-posts observer shows it again
            // when newer posts arrive.
            newPostButton.setAnimation(AnimationFactory.createFadeOutAnimation());
            newPostButton.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            homeViewModel.loadFeed();
            // The analytics event is logged off the main thread.
            ThreadHelper.runInBackground(v1 -> AnalyticsEvents.logClickHomeNewPostAvailable(homeViewModel.getAnalytics()));
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
                    homeViewModel.loadFeed();
                    // Pauses polling until the feed response arrives, so a poll does not overlap
                    // the manual refresh.
                    autoRefreshPaused = true;
                    ThreadHelper.runInBackground(v1 -> AnalyticsEvents.logHomePullRefresh(homeViewModel.getAnalytics()));
                }
        );
        newPostFab.setOnClickListener(view -> {
            // Stops early when offline, before any login check or navigation.
            if (!ConnectionStatus.isNetworkConnected(activity)) {
                SnackbarHelper.showSnackbar(activity, "No internet connection");
                return;
            }
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // Only a non-anonymous user with an email counts as logged in. Anyone else is sent to
            // the login screen, which is told to redirect to new-post creation afterwards.
            boolean isLoggedIn = user != null && !user.isAnonymous() && user.getEmail() != null;
            // Request code 33 is what onActivityResult checks to reload the feed after a post is
            // created.
            if (isLoggedIn)
                startActivityForResult(new Intent(getContext(), NewPostActivity.class), 33);
            else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("LOGIN", true);
                bundle.putString("REDIRECT_TO", "NEW_POST_ACTIVITY");
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // getActivity() must be non-null at this point. The view model is shared with the activity
        // and with other fragments that use it the same way.
        homeViewModel = ViewModelProviders.of(activity).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * A post written in NewPostActivity (request 33) shows once the feed is loaded again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed post creation (any result other than RESULT_OK) leaves the feed as
        // it is.
        if (requestCode == 33 && resultCode == android.app.Activity.RESULT_OK) {
            swipeRefreshLayout.setRefreshing(true);
            homeViewModel.loadFeed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefreshPaused = false;
        // A Timer cannot be reused after cancel, so a new one is made on each resume, and one left
        // from a pause without a stop is cancelled first. Example: first poll 30000 ms after
        // resume, then every 30000 ms.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new FeedRefreshTask(this), 30000, 30000);
    }

    @Override
    public void onStop() {
        // cancel() stops future runs. purge() removes the cancelled task from the timer's queue.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
        // Clearing these values means re-attached observers receive null, which they ignore,
        // instead of handling an old response a second time.
        homeViewModel.getFilteredPostsResponse().setValue(null);
        homeViewModel.getFeedResponse().setValue(null);
        homeViewModel.getNewPostsResponse().setValue(null);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newPostFab = view.findViewById(R.id.floatingActionButton);
        timelineRecyclerView = view.findViewById(R.id.timelineRecyclerView);
        emptyView = view.findViewById(R.id.emptyHome);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        newPostButton = view.findViewById(R.id.newPostBt);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimaryDark2,
                R.color.colorPrimary,
                R.color.colorPrimaryLight,
                android.R.color.holo_red_light
        );
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        timelineRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the view model's stored posts, so a recreated view shows the
        // kept list right away.
        TimelineAdapter timelineAdapter = new TimelineAdapter(homeViewModel.getPosts(), getActivity());
        timelineRecyclerView.setAdapter(timelineAdapter);
        // While the loading flag is set, a later view creation skips the initial load and reuses
        // the stored posts.
        if(!homeViewModel.isLoading()) {
            swipeRefreshLayout.setRefreshing(true);
            homeViewModel.loadNewPosts();
            homeViewModel.setLoading(true);
        }
        emptyView.setVisibility(View.GONE);

        homeViewModel.getFeedResponse().observe(getViewLifecycleOwner(), (r) -> {
            if (r == null || !ApiEvent.GET_NEW_POSTS.equals(r.getEvent())) return;
            if (r.isStatus()) {
                // Unchecked cast. The GET_NEW_POSTS response must carry a List<Post>.
                List<Post> posts = (List<Post>) r.getObjectData();
                // An empty or null list on success changes nothing. The current posts and the
                // refresh indicator stay as they are.
                if (posts != null && !posts.isEmpty()) {
                    timelineAdapter.setPosts(posts);
                    homeViewModel.setPosts(posts);
                    swipeRefreshLayout.setRefreshing(false);
                    emptyView.setVisibility(View.GONE);
                    // The first post's cloud id becomes the filter tag. The filtered-posts
                    // observer updates it the same way.
                    homeViewModel.setFilterTag(posts.get(0).getCloudId());
                }
            } else {
                if (r.getMessage() != null && !r.getMessage().isEmpty())
                    SnackbarHelper.showSnackbar(getActivity(), r.getMessage());
                if (timelineAdapter.getItemCount() <= 0) emptyView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
            // Runs after every feed response, whatever its outcome, so polling resumes after a
            // pull-to-refresh.
            autoRefreshPaused = false;
        });
        homeViewModel.getNewPostsResponse().observe(getViewLifecycleOwner(), (r) -> {
            if (r == null || !ApiEvent.GET_NEW_POSTS_DB.equals(r.getEvent())) return;
            if (r.isStatus()) {
                PostLoadResponse res = (PostLoadResponse) r.getObjectData();
                if (res != null && res.getPosts() != null && !res.getPosts().isEmpty()) {
                    timelineAdapter.setPosts(res.getPosts());
                    emptyView.setVisibility(View.GONE);
                    homeViewModel.setPosts(res.getPosts());
                }
            }
            // Whether the load succeeded or failed, an empty adapter shows the empty view.
            if (timelineAdapter.getItemCount() <= 0) emptyView.setVisibility(View.VISIBLE);
            // Runs after every GET_NEW_POSTS_DB response, so the initial load is always followed
            // by a feed load.
            homeViewModel.loadFeed();
        });
        homeViewModel.getFilteredPostsResponse().observe(getViewLifecycleOwner(), (r) -> {
            // There is no event check here. Any non-null response on this LiveData is handled.
            if (r == null) return;
            if (r.isStatus()) {
                List<Post> posts = (List<Post>) r.getObjectData();
                if (posts != null && !posts.isEmpty()) {
                    homeViewModel.prependPosts(posts);
                    homeViewModel.setFilterTag(posts.get(0).getCloudId());
                    // The button reloads the feed, which shows the newer posts.
                    newPostButton.setVisibility(View.VISIBLE);
                    // Reset once handled, so re-observing does not prepend the same posts a second
                    // time.
                    homeViewModel.getFilteredPostsResponse().setValue(null);
                }
            }
            // Clears the running mark set by FeedRefreshTask, on success or failure, so the next
            // timer tick may poll again.
            homeViewModel.setLoggedIn(false);
        });
        setupClickListeners();
    }
}
