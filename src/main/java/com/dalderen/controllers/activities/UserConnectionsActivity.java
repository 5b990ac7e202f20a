/*
 * Fetches one user's connection list through ProfileViewModel and shows it in a RecyclerView of
 * PeopleSearchAdapter2 rows. onCreate reads USER_ID and MODE_FOLLOWERS from the intent, finishes
 * at once when the id is missing, and otherwise sets the toolbar title and asks for either
 * followers or followings. The list stays hidden behind a progress bar until the observed response
 * carries a GET_FOLLOWERS or GET_FOLLOWINGS event. A successful, non-empty list is handed to the
 * adapter and cached in the view model, which seeds the adapter when the activity is created
 * again.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.adapters.PeopleSearchAdapter2;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.viewmodel.ProfileViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

/**
 * Displays a user's followers list, or followed people, based on the sent user id
 */
public class UserConnectionsActivity extends AppCompatActivity {

  private ProfileViewModel viewModel;
  private RecyclerView connectionsRecycler;
  private PeopleSearchAdapter2 connectionsAdapter;
  private SmoothProgressBar progressBar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_connections);

    this.viewModel = ViewModelProviders.of(UserConnectionsActivity.this).get(ProfileViewModel.class);


    progressBar = findViewById(R.id.waitIcon);
    connectionsRecycler = findViewById(R.id.peopleResults);


    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView toolbarTitle = findViewById(R.id.toolbarTitle);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    Bundle extras = getIntent().getExtras() != null?getIntent().getExtras():new Bundle();
    final String userId = extras.getString("USER_ID");
    // A null or empty id finishes the screen before any fetch, observer or analytics is set up.
    if(userId == null || userId.isEmpty()){
      finish();
      return;
    }
    //determines if mode is to show followers or followings
    boolean showFollowersMode = extras.getBoolean("MODE_FOLLOWERS", false);

    if(showFollowersMode){
      toolbarTitle.setText(R.string.title_followers);

      viewModel.fetchFollowers(userId);
    }else {
      toolbarTitle.setText(R.string.title_following);
      // Following mode loads its list through fetchFollowings. The observer accepts both the
      // GET_FOLLOWERS and GET_FOLLOWINGS events.
      viewModel.fetchFollowings(userId);
    }

    connectionsRecycler.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    //initialize the connections list
    connectionsAdapter = new PeopleSearchAdapter2(this, viewModel.getProfiles());

    connectionsRecycler.setLayoutManager(new LinearLayoutManager(this));
    connectionsRecycler.setAdapter(connectionsAdapter);
    viewModel.getResponse().observe(this, serviceResponse -> {
      if(serviceResponse != null && (ApiEvent.GET_FOLLOWERS.equals(serviceResponse.getEvent())|| ApiEvent.GET_FOLLOWINGS.equals(serviceResponse.getEvent()))){
        if(serviceResponse.isStatus()){
          List users = (List) serviceResponse.getObjectData();
          // A successful but empty list leaves the recycler hidden, and the progress bar is still
          // removed below.
          if(users != null && users.size() > 0) {
            connectionsAdapter.setUsers(users);
            connectionsAdapter.notifyDataSetChanged();
            connectionsRecycler.setVisibility(View.VISIBLE);
            viewModel.setProfiles(users);
          }
        }else if(serviceResponse != null && serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
          SnackbarHelper.showSnackbar(this, serviceResponse.getMessage());
        }
        // The progress bar goes away for every matching response, successful or not.
        progressBar.setVisibility(View.GONE);
      }
    });

    // The analytics event matches the chosen mode and is logged on a background thread.
    ThreadHelper.runInBackground(aVoid -> {
      if(showFollowersMode){
        AnalyticsEvents.logViewFollowers(viewModel.getAnalytics());
      }else {
        AnalyticsEvents.logViewFollowings(viewModel.getAnalytics());
      }
    });
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow behaves like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
