/*
 * Profile screen for one user. onCreate shows what the launching intent carries (name, image URL)
 * and any posts the view model already holds, then asks the view model to load the profile and
 * fills the screen when a GET_USER_PROFILE response comes through the observed LiveData. The
 * loaded profile is kept in userProfile, which every click handler and the share menu read; until
 * it arrives those handlers do nothing or show a message. Following and unfollowing update the
 * shown counts at once and send the change through the view model. The follower and following
 * counts open UserConnectionsActivity, and the message button opens a chat built from the profile.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.adapters.ProfileAdapter;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.DeepLinkBuilder;
import com.dalderen.helpers.NavigationHelper;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.FollowViewModel;
import com.dalderen.response.server.UserProfileResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each view field is bound once in onCreate; userProfile and imageUrl are replaced whenever a
 * profile response arrives.
 */
public class SingleUserActivity extends AppCompatActivity {
  private Button connectButton;
  private Button messageButton;
  private ImageView profileImage;
  private TextView usernameText;
  private TextView followsStatusText;
  private TextView locationText;
  private TextView joinedDateText;
  private TextView bioText;
  private TextView postCountText;
  private TextView followersCountText;
  private TextView followingCountText;

  private FollowViewModel viewModel;
  private UserProfileResponse userProfile;
  private TextView toolbarTitle;
  private SmoothProgressBar progressBar;
  private RecyclerView postsRecycler;
  private SharedPreferences preferences;
  private String userName;
  private LinearLayout followingLayout;
  private LinearLayout followersLayout;
  private String imageUrl;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_single_user);
    // The view model is scoped to this activity, so the posts cached in it outlive a configuration
    // change and are shown again by the adapter set up below.
    this.viewModel = ViewModelProviders.of(SingleUserActivity.this).get(
        FollowViewModel.class);

    connectButton = findViewById(R.id.connectBt);
    messageButton = findViewById(R.id.messageBt);
    profileImage = findViewById(R.id.userProfile);
    usernameText = findViewById(R.id.username);
    followsStatusText = findViewById(R.id.followsStatus);
    locationText = findViewById(R.id.userLocation);
    joinedDateText = findViewById(R.id.userJoinedDate);
    bioText = findViewById(R.id.bioText);
    postCountText = findViewById(R.id.postCount);
    followersCountText = findViewById(R.id.followersCount);
    followingCountText = findViewById(R.id.followingCount);
    toolbarTitle = findViewById(R.id.toolbarTitle);
    progressBar = findViewById(R.id.waitIcon);
    progressBar.setVisibility(View.VISIBLE);
    followingLayout = findViewById(R.id.followingCountLayout);
    followersLayout = findViewById(R.id.followersCountLayout);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    this.preferences = PreferenceManager.getDefaultSharedPreferences(SingleUserActivity.this);
    postsRecycler = findViewById(R.id.userPosts);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Reverse layout draws adapter position 0 at the bottom, so the list shows posts in the
    // opposite order to the list the adapter holds.
    layoutManager.setReverseLayout(true);
    postsRecycler.setLayoutManager(layoutManager);
    // Turning off nested scrolling leaves scrolling to any nested-scrolling parent, so the posts
    // scroll with the rest of the profile.
    postsRecycler.setNestedScrollingEnabled(false);

    // The follow button stays hidden until a profile response arrives, because its label and
    // action depend on userProfile.isFollowing().
    connectButton.setVisibility(View.GONE);
    ProfileAdapter fadapter = new ProfileAdapter(this, new ArrayList<Post>());
    postsRecycler.setAdapter(fadapter);

    // Posts cached by an earlier successful load are shown straight away; the adapter keeps them
    // until a response brings a non-empty list.
    List<Post> followers = viewModel.getFollowers();
    fadapter.setPosts(followers);

    // Falling back to an empty Bundle lets the getString calls below run when the intent has no
    // extras; USER_NAME then defaults to "" and the other two keys to null.
    Bundle intent = getIntent().getExtras() != null?getIntent().getExtras():new Bundle();
    userName = intent.getString("USER_NAME", "");
    usernameText.setText(userName);
    if(toolbarTitle != null) toolbarTitle.setText(userName);

    imageUrl = intent.getString("USER_IMAGE_URL");
    // The intent's image is loaded only when its URL is non-empty; otherwise the view keeps its
    // layout image until the profile arrives.
    if(imageUrl != null && !imageUrl.isEmpty()){
      Glide.with(SingleUserActivity.this).load(imageUrl).placeholder(R.drawable.ic_undraw_avatar).into(profileImage);
    }
    followsStatusText.setVisibility(View.GONE);
    bioText.setText(R.string.default_bio);
    // userId is null when the extra is absent and is passed to loadFollowers as it is.
    final String userId = intent.getString("USER_ID");

    viewModel.loadFollowers(userId);

    // The observer is tied to this activity's lifecycle and ignores null responses and any event
    // other than GET_USER_PROFILE.
    viewModel.getFollowResponse().observe(this, serviceResponse -> {
      Log.d("com.dalderen", "serviceResponse: " + serviceResponse);
      if(serviceResponse != null && ApiEvent.GET_USER_PROFILE.equals(serviceResponse.getEvent())) {
        // userProfile is assigned before the status check, so after a failed response it holds
        // whatever object the response carried, possibly null.
        userProfile = (UserProfileResponse)serviceResponse.getObjectData();
        if (serviceResponse.isStatus() && userProfile != null) {
          List<Post> posts = userProfile.getPostList();
          // Only a non-empty post list replaces the adapter's posts and the view model cache; a
          // null or empty list leaves the cached posts on screen.
          if(posts != null && !posts.isEmpty()){
            fadapter.setPosts(posts);
            //we cache the posts for later use
            viewModel.setFollowers(posts);
          }
          String loggedInUserId = preferences.getString("LOGGED_IN_USER_ID", "");

          postCountText.setText(userProfile.getPostCount());
          followersCountText.setText(userProfile.getFollowersCount());
          followingCountText.setText(userProfile.getFollowingCount());

          Glide.with(SingleUserActivity.this).load(userProfile.getProfilePicture())
              .placeholder(R.drawable.ic_undraw_avatar).into(profileImage);

          // Shown here for every loaded profile, then hidden again below when the profile is the
          // logged-in user's own.
          connectButton.setVisibility(View.VISIBLE);
          //show the follow status when this user follows the logged in user, or hide the button on the own profile
          if(userProfile.isFollower()){
            followsStatusText.setVisibility(View.VISIBLE);
          }else if(loggedInUserId.equals(userProfile.getUserId())) {
            followsStatusText.setVisibility(View.VISIBLE);
            followsStatusText.setText(R.string.single_user_follow_self);
            connectButton.setVisibility(View.GONE);
          }
          // Only the following case sets a label; otherwise the button keeps its layout text.
          if(userProfile.isFollowing()){
            connectButton.setText(R.string.single_user_following_label);
          }
          if(userProfile.getUsername() != null && !userProfile.getUsername().isEmpty()){
            // A non-empty server username replaces the intent's name, e.g. "jane" is shown as
            // "@jane".
            usernameText.setText("@" + userProfile.getUsername());
          }
          // The title becomes "First Last" only when both parts are non-null; otherwise it keeps
          // the intent's user name.
          if(toolbarTitle != null && userProfile.getFirstName() != null && userProfile.getLastName() != null){
            toolbarTitle.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
          }
          if(userProfile.getBio() != null && !userProfile.getBio().isEmpty()){
            bioText.setText(userProfile.getBio());
          }
          if(userProfile.getJoinedAt() != null && !userProfile.getJoinedAt().isEmpty()){
            joinedDateText.setText(userProfile.getJoinedAt());
          } else {
            // The joined date view is hidden rather than left empty when the server sends no date.
            joinedDateText.setVisibility(View.GONE);
          }
          if(userProfile.getLocationAddress() != null && !userProfile.getLocationAddress().isEmpty()){
            locationText.setText(userProfile.getLocationAddress());
          } else {
            locationText.setText(R.string.profile_location_hint);
          }
          // The imageUrl field now holds the server picture, so a tap on the profile image opens
          // that picture in the viewer.
          imageUrl = userProfile.getProfilePicture();
          if(imageUrl != null && !imageUrl.isEmpty()){
            Glide.with(SingleUserActivity.this).load(imageUrl).into(profileImage);
          }
          // The progress bar is hidden on both the success and the failure path, but only for
          // GET_USER_PROFILE responses.
          progressBar.setVisibility(View.GONE);
        }else {
          Snackbar.make(profileImage.getRootView(), "Sorry we're unable to get the user profile now. Check if the username is correct", Snackbar.LENGTH_LONG).show();
          progressBar.setVisibility(View.GONE);
        }
      }
    });

    setClickListeners();

    // Analytics logging is done on a background thread so it does not delay the screen.
    ThreadHelper.runInBackground(aVoid -> {
      AnalyticsEvents.logViewUserProfile(viewModel.getAnalytics());
    });
  }

  /**
   * Registers every click handler; each one reads userProfile when it fires, not when it is
   * registered.
   */
  private void setClickListeners(){


    connectButton.setOnClickListener(view -> {
      FirebaseAuth auth = FirebaseAuth.getInstance();
      FirebaseUser firebaseUser = auth.getCurrentUser();
      // Signed-out and anonymous users get a snackbar whose LOGIN action opens MainActivity with
      // TAB set to PROFILE, and nothing else happens.
      if(firebaseUser == null || firebaseUser.isAnonymous()){
        SnackbarHelper.showSnackbar(this, "Please login first", "LOGIN", clickView -> {
          Bundle bundle = new Bundle();
          bundle.putString("TAB", "PROFILE");
          ActivityNavigator.openActivity(this, MainActivity.class, bundle);
        });
        return;
      }

      if(userProfile == null) return;

      // The action comes from the current following flag, so one button works as both follow and
      // unfollow.
      String action = userProfile.isFollowing()?"UNFOLLOW":"FOLLOW";

      // Following happens at once, without a dialog: the flag, count and label change before the
      // view model request has any result.
      if(!"UNFOLLOW".equals(action)){
        userProfile.setFollowing(true);
        // The count is stored as a string, so it is parsed, incremented and turned back into a
        // string, e.g. "12" becomes "13".
        userProfile.setFollowersCount((Integer.parseInt(userProfile.getFollowersCount()) + 1) + "");
        followersCountText.setText(userProfile.getFollowersCount());
        viewModel.updateFollow(userProfile.getUserId(), action);
        connectButton.setText(R.string.single_user_following_label);

        ThreadHelper.runInBackground(aVoid -> {
          AnalyticsEvents.logFollowUser(viewModel.getAnalytics());
        });
      }else {
        // Unfollowing asks first; the dialog title is the action word and the message names the
        // user.
        new AlertDialog.Builder(this)
            .setTitle(action)
            .setMessage("Do you really want to " + action + " " + userProfile.getUsername() + "?")
            .setIcon(R.drawable.ic_alert_octagon)
            .setPositiveButton(R.string.modal_option_sure, (dialog, which) -> {
              // On confirmation the request is sent and the screen is updated straight away,
              // without waiting for a result.
              viewModel.updateFollow(userProfile.getUserId(), action);
              userProfile.setFollowing(false);
              connectButton.setText(R.string.action_follow_bt);
              int followerCount = Integer.parseInt(userProfile.getFollowersCount());
              // The decrement applies only above zero, so a count of "0" stays "0" while "5"
              // becomes "4".
              if(followerCount > 0) {
                userProfile.setFollowersCount((Integer.parseInt(userProfile.getFollowersCount()) - 1) + "");
              }
              followersCountText.setText(userProfile.getFollowersCount());

              ThreadHelper.runInBackground(aVoid -> {
                AnalyticsEvents.logUnfollowUser(viewModel.getAnalytics());
              });
            })
            .setNegativeButton(R.string.modal_option_nope, null)
            .show();
      }
    });


    profileImage.setOnClickListener( view -> {
      ActivityNavigator.openImageViewer(this, imageUrl);
    });
    //get followers
    followersLayout.setOnClickListener(v -> {
      // The count is read from the shown text, which includes any follow or unfollow made here;
      // "0" opens nothing.
      int followersCount = Integer.parseInt(followersCountText.getText().toString());
      if(followersCount <= 0) return;

      if(userProfile == null) return;

      Bundle bundle = new Bundle();
      // UserConnectionsActivity shows followers when MODE_FOLLOWERS is true and the following list
      // otherwise.
      bundle.putBoolean("MODE_FOLLOWERS", true);
      // The username is sent when it is non-empty, else the user id; UserConnectionsActivity reads
      // either as USER_ID.
      String userId = userProfile.getUsername()!= null && !userProfile.getUsername().isEmpty()?userProfile.getUsername():userProfile.getUserId();
      bundle.putString("USER_ID", userId);

      Intent intent = new Intent(this, UserConnectionsActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
    });
    //get followings
    followingLayout.setOnClickListener(v -> {
      int followingsCount = Integer.parseInt(followingCountText.getText().toString());
      if(followingsCount <= 0) return;

      if(userProfile == null) return;

      Bundle bundle = new Bundle();
      // UserConnectionsActivity does not read MODE_FOLLOWING; leaving MODE_FOLLOWERS unset is what
      // puts it in following mode.
      bundle.putBoolean("MODE_FOLLOWING", true);
      String userId = userProfile.getUsername()!= null && !userProfile.getUsername().isEmpty()?userProfile.getUsername():userProfile.getUserId();
      bundle.putString("USER_ID", userId);

      Intent intent = new Intent(this, UserConnectionsActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);
    });

    // Returning true with no profile consumes the long press; otherwise the handled flag is
    // whatever copyToClipboard returns.
    usernameText.setOnLongClickListener(view -> {
      if(userProfile == null) return true;

      return CommonUtils.copyToClipboard(this, userProfile.getFullName(), userProfile.getUsername());
    });
    // A chat needs both the loaded profile and the logged-in user id; each missing piece gets its
    // own snackbar and stops here.
    messageButton.setOnClickListener(v -> {
      if(userProfile == null){
        SnackbarHelper.showSnackbar(this, "Incomplete profile information. Please try again");
        return;
      }

      String loggedInUserId = viewModel.getLoggedInUserId();
      // isBlank treats null, empty and whitespace-only ids alike as missing.
      if(StringUtils.isBlank(loggedInUserId)){
        SnackbarHelper.showSnackbar(this, "Incomplete user information. Please restart the app and try again");
        return;
      }

      // The contact is filled from the loaded profile and tagged with the logged-in id before the
      // inbox chat opens.
      ChatContact data = new ChatContact();
      data.setUserId(userProfile.getUserId());
      // Contacts are looked up by the contact user id, the same person as the user id
      data.setContactId(userProfile.getUserId());
      data.setUsername(userProfile.getUsername());
      data.setProfilePicture(userProfile.getProfilePicture());
      data.setFirstName(userProfile.getFirstName());
      data.setLastName(userProfile.getLastName());
      data.setFullName(userProfile.getFullName());
      data.setLoggedInUserId(loggedInUserId);

      NavigationHelper.openInboxChat(this, data, loggedInUserId, true);


    });
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    // Returning true makes the inflated menu, including the share item, visible.
    inflater.inflate(R.menu.single_user_activity_menu, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow behaves like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (item.getItemId() == R.id.shareProfileItem) {
      // Sharing does nothing until a profile has loaded; the tap is still reported as handled.
      if(userProfile == null) return true;

      String title = userProfile.getFullName() + "'s profile";

      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      // The shared text is a deep link built from the username; the title "<full name>'s profile"
      // is used both as an extra and as the chooser heading.
      sendIntent.putExtra(Intent.EXTRA_TEXT, DeepLinkBuilder.buildUserLink(userProfile.getUsername()));
      sendIntent.putExtra(Intent.EXTRA_TITLE, title);
      sendIntent.setType("text/plain");
      startActivity(Intent.createChooser(sendIntent, title));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
