/*
 * Shows the signed-in user's profile: header fields from a user record looked up in the shared
 * HomeViewModel, counts from default shared preferences, and a list of posts. onCreate gets the
 * activity-scoped view model, and onViewCreated binds the views, fills them through loadProfile,
 * wires the clicks and then observes the view model's profile response. A swipe refresh asks the
 * view model to reload, and the observer applies a GET_USER_PROFILE result to the counts and posts
 * before clearing the response. A count of "0" from the view model's profile never replaces the
 * count already on screen.
 */
package com.dalderen.controllers.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.HomeViewModel;
import com.dalderen.controllers.activities.EditProfileActivity;
import com.dalderen.controllers.activities.UserConnectionsActivity;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.server.UserProfileResponse;
import com.dalderen.listeners.Patterns;
import com.dalderen.adapters.ProfileAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every view field is null until onViewCreated binds it, so loadProfile and setClickListeners must
 * run after that binding.
 */
public class ProfileFragment extends Fragment {
    private Button        editProfileButton;
    private ImageView     profileImage;
    private TextView      nameText, usernameText, locationText, joinedDateText, bioText;
    private TextView      postCountText, followersCountText, followingCountText;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout  followingLayout, followersLayout;
    private RecyclerView  postsRecycler;
    private HomeViewModel viewModel;
    private User          currentUser;
    private FragmentActivity activity;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * The REDIRECT_TO extra is always sent; LOGIN=true is added only when there is no Firebase
     * user or the user is anonymous, the same case in which onViewCreated relabels this button to
     * log in.
     */
    private void openEditProfile() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        Intent intent = new Intent(getActivity(), EditProfileActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("REDIRECT_TO", "AUTH_DESTINATION_EDIT_PROFILE_ACTIVITY");

        if (user == null || user.isAnonymous()) {
            bundle.putBoolean("LOGIN", true);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setClickListeners() {
        editProfileButton.setOnClickListener(v -> openEditProfile());
        // Passing true asks for a reload; the result comes back through the profile response
        // observer in onViewCreated, which also stops the spinner on success or failure.
        swipeRefresh.setOnRefreshListener(() -> viewModel.loadUserProfile(getContext(), true));

        followersLayout.setOnClickListener(v -> {
            // The count is read back from the text on screen, so a shown count of 0, or no loaded
            // user, makes the click do nothing.
            if (Integer.parseInt(followersCountText.getText().toString()) > 0 && currentUser != null) {
                Bundle bundle = new Bundle();

                bundle.putBoolean("MODE_FOLLOWERS", true);
                // USER_ID is the username when it is non-null and non-empty, otherwise the uuid;
                // for example, an empty username sends the uuid.
                bundle.putString("USER_ID", currentUser.getUsername() != null && !currentUser.getUsername().isEmpty() ? currentUser.getUsername() : currentUser.getUuid());

                Intent intent = new Intent(getContext(), UserConnectionsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        followingLayout.setOnClickListener(v -> {
            if (Integer.parseInt(followingCountText.getText().toString()) > 0 && currentUser != null) {
                Bundle bundle = new Bundle();

                bundle.putBoolean("MODE_FOLLOWING", true);
                bundle.putString("USER_ID", currentUser.getUsername() != null && !currentUser.getUsername().isEmpty() ? currentUser.getUsername() : currentUser.getUuid());

                Intent intent = new Intent(getContext(), UserConnectionsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Before loadProfile has found a user, tapping the picture does nothing.
        profileImage.setOnClickListener(view -> {
            if (currentUser != null) {
                ActivityNavigator.openImageViewer(activity, currentUser.getPhotoUrl());
            }
        });
    }

    /**
     * Returns without touching any view when there is no Firebase user, no email or an anonymous
     * user, or when the view model holds no user for that email.
     */
    private void loadProfile() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser == null || firebaseUser.getEmail() == null || firebaseUser.isAnonymous()) {
            return;
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The user record is keyed by the Firebase account's email address.
        currentUser = viewModel.getUserById(firebaseUser.getEmail());

        if (currentUser == null) {
            return;
        }

        if (currentUser.getName() != null) {
            nameText.setText(currentUser.getName());
        }

        if (currentUser.getUsername() != null) {
            usernameText.setText(String.format("@%s", currentUser.getUsername()));
        }

        // With no creation date the line falls back to the current time, so it shows the current
        // month and year.
        Date createdAt = currentUser.getCreatedAt() != null ? currentUser.getCreatedAt() : new Date();

        joinedDateText.setText("Joined " + Patterns.DateFormats.MONTH_YEAR_FORMAT.format(createdAt));
        if(currentUser.getBio()!=null && !currentUser.getBio().isEmpty()){
            bioText.setText(currentUser.getBio());
        }else{
            bioText.setText(getResources().getString(R.string.default_bio));
        }
        // Counts saved under these preference keys are shown first, "0" if none were ever saved,
        // and may be replaced just below.
        followingCountText.setText(sharedPreferences.getString("LOGGED_IN_USER_FOLLOWING_COUNT", "0"));
        followersCountText.setText(sharedPreferences.getString("LOGGED_IN_USER_FOLLOWERS_COUNT", "0"));
        postCountText.setText(sharedPreferences.getString("LOGGED_IN_USER_POST_COUNT", "0"));

        if(currentUser.getLocation()!=null && !currentUser.getLocation().isEmpty()){
            locationText.setText(currentUser.getLocation());
        }else{
            locationText.setText(getResources().getString(R.string.profile_location_hint));
        }

        Glide.with(this)
                .load(currentUser.getPhotoUrl())
                .placeholder(R.drawable.ic_undraw_avatar)
                .into(profileImage);

        // The cached profile overrides a preference count only when its own value is not "0"; for
        // example, a saved 12 followers with a cached "0" still shows 12, while a cached "15"
        // shows 15.
        UserProfileResponse user = viewModel.getProfile();

        if (!"0".equals(user.getPostCount())) {
            postCountText.setText(user.getPostCount());
        }

        if (!"0".equals(user.getFollowersCount())) {
            followersCountText.setText(user.getFollowersCount());
        }

        if (!"0".equals(user.getFollowingCount())) {
            followingCountText.setText(user.getFollowingCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // Scoping to the activity gives this fragment the same HomeViewModel instance as other
        // fragments of that activity.
        viewModel = ViewModelProviders.of(activity).get(HomeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Clears the profile response before stopping, so a stale
     * response is not replayed when the view is shown again.
     */
    @Override
    public void onStop() {
        viewModel.getProfileResponse().setValue(null);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editProfileButton = view.findViewById(R.id.editProfileBt);
        profileImage      = view.findViewById(R.id.userProfile);

        nameText       = view.findViewById(R.id.name);
        usernameText   = view.findViewById(R.id.username);
        locationText   = view.findViewById(R.id.userLocation);
        joinedDateText = view.findViewById(R.id.userJoinedDate);
        bioText        = view.findViewById(R.id.bioText);

        postCountText      = view.findViewById(R.id.postCount);
        followersCountText = view.findViewById(R.id.followersCount);
        followingCountText = view.findViewById(R.id.followingCount);

        followingLayout = view.findViewById(R.id.followingCountLayout);
        followersLayout = view.findViewById(R.id.followersCountLayout);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark2, R.color.colorPrimary, R.color.colorPrimaryLight, android.R.color.holo_red_light);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);

        postsRecycler = view.findViewById(R.id.userPosts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout stacks items from the bottom, so the last post in the adapter's list
        // appears at the top.
        layoutManager.setReverseLayout(true);

        postsRecycler.setLayoutManager(layoutManager);
        postsRecycler.setNestedScrollingEnabled(false);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // No user or an anonymous user turns the edit button into a log-in button, matching the
        // LOGIN extra in openEditProfile.
        if (firebaseUser == null || firebaseUser.isAnonymous()) {
            editProfileButton.setText(R.string.action_log_in);
        }

        // The adapter starts empty, and the cached profile's posts are set 150 ms later through a
        // Handler on this thread's looper.
        ProfileAdapter adapter = new ProfileAdapter(activity, new ArrayList<>());

        postsRecycler.setAdapter(adapter);

        Handler handler = new Handler();
        handler.postDelayed(() -> adapter.setPosts(viewModel.getProfile().getPostList()), 150);

        // Runs only after every view is bound, because it writes into them.
        loadProfile();
        setClickListeners();

        // observe for events
        viewModel.getProfileResponse().observe(getViewLifecycleOwner(), response -> {
            // Null values are the cleared state set by onStop and by this observer, and other
            // events on the same response holder are ignored.
            if (response == null || !ApiEvent.GET_USER_PROFILE.equals(response.getEvent())) {
                return;
            }

            // A failed load only stops the spinner, leaving the shown data in place.
            if (!response.isStatus()) {
                swipeRefresh.setRefreshing(false);
                return;
            }

            UserProfileResponse user  = (UserProfileResponse) response.getObjectData();
            List<Post>          posts = user.getPostList();
            viewModel.saveProfileCounts(user);

            // Posts and the cached profile are replaced only by a non-empty post list, so an empty
            // result keeps the earlier posts while counts may still update.
            if (posts != null && !posts.isEmpty()) {
                adapter.setPosts(posts);
                viewModel.setProfile(user);
            }

            if (!"0".equals(user.getPostCount())) {
                postCountText.setText(user.getPostCount());
            }

            if (!"0".equals(user.getFollowersCount())) {
                followersCountText.setText(user.getFollowersCount());
            }

            if (!"0".equals(user.getFollowingCount())) {
                followingCountText.setText(user.getFollowingCount());
            }

            swipeRefresh.setRefreshing(false);
            // Clearing the response keeps a later observer from handling this result again;
            // postValue applies the null asynchronously, and the null check above skips it.
            viewModel.getProfileResponse().postValue(null);
        });

        // The profile-view analytics event is logged on the main thread 2,000 ms after the view is
        // created.
        ThreadHelper.runOnMainThreadDelayed(v -> AnalyticsEvents.logViewProfile(viewModel.getAnalytics()), 2_000);
    }
}
