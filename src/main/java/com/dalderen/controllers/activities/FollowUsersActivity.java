/*
 * Onboarding screen that greets the user by first name and lists suggested accounts to follow in a
 * horizontal list. onCreate checks for a signed-in user from ConnectionsViewModel and sends them
 * back to LoginActivity if there is none. It then builds the adapter, whose follow callback
 * records a FOLLOW connection through the view model, and asks the view model to load connections.
 * An observer fills the list from the GET_INFLUENCERS response. The next button always opens
 * MainActivity and finishes this screen.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.adapters.FollowUsersAdapter;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.ConnectionsViewModel;
import com.dalderen.response.server.UserProfileResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

public class FollowUsersActivity extends AppCompatActivity {

    private User currentUser;
    private ConnectionsViewModel viewModel;

    // UI
    private Button nextButton;
    private TextView subTextView;
    private RecyclerView peopleRecycler;
    private SmoothProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // The "back" button disabled on purpose
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_users);
        // The view model is scoped to this activity; it provides the user and the connection
        // requests and responses.
        viewModel = ViewModelProviders.of(this).get(ConnectionsViewModel.class);

        nextButton = findViewById(R.id.nextBt);
        subTextView = findViewById(R.id.subTextView);
        progressBar = findViewById(R.id.waitIcon);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        currentUser = viewModel.getCurrentUser();
        // Returning here skips the adapter, the observer and the next button, so the dialog's
        // action is the only way out.
        if (currentUser == null) {
            Dialogs.showConfirmDialog(
                    this,
                    "Oops",
                    "It looks like the login process did not complete successfully. It may be due to bad internet connection",
                    "Try again",
                    v -> {
                        ActivityNavigator.openActivity(this, LoginActivity.class, Bundle.EMPTY);
                        finish();
                    }
            );
            return;
        }

        String subMsg = "Hey {{name}}, time for some new connections \ud83d\udcaa";
        // Uses the text before the first space, so "Ada Obi" gives "Hey Ada, time for some new
        // connections...".
        subMsg = subMsg.replace("{{name}}", currentUser.getName().split(" ")[0]);
        subTextView.setText(subMsg);

        // Starts with an empty list; users are added only when the influencers response arrives.
        FollowUsersAdapter adapter = new FollowUsersAdapter(this, new ArrayList<>());
        adapter.setFollowCallback(response -> {
            // Each follow tap sends a FOLLOW connection for that user's id; the callback returns
            // null as its result.
            viewModel.addConnection(response.getUserId(), "FOLLOW");
            return null;
        });

        peopleRecycler = findViewById(R.id.peopleResults);
        peopleRecycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        peopleRecycler.setLayoutManager(layoutManager);
        // Hidden until a non-empty list arrives, so an empty or failed load shows no list at all.
        peopleRecycler.setVisibility(View.GONE);

        // Loading starts before the observer is attached; LiveData passes its latest value to an
        // observer once it becomes active.
        viewModel.loadConnections();

        viewModel.getConnectionResponse().observe(this, response -> {
            if (response == null) return;

            if (ApiEvent.GET_INFLUENCERS.equals(response.getEvent())) {
                if (response.isStatus()) {
                    // Unchecked cast of the response's object data to the list of profiles.
                    List<UserProfileResponse> influencers = (List<UserProfileResponse>) response.getObjectData();

                    if (influencers != null && influencers.size() > 0) {
                        adapter.setUsers(influencers);
                        adapter.notifyDataSetChanged();
                        peopleRecycler.setVisibility(View.VISIBLE);
                        adapter.setUsers(influencers);
                    }
                } else if (response != null && response.getMessage() != null && !response.getMessage().isEmpty()) {
                    // On failure a snackbar appears only if the server sent a non-empty message;
                    // otherwise nothing is shown.
                    SnackbarHelper.showSnackbar(this, response.getMessage());
                }

                // The progress bar is hidden after either outcome of GET_INFLUENCERS, but stays up
                // for any other event.
                progressBar.setVisibility(View.GONE);
            }
        });

        setupNextButton();
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(view -> goToMain());
    }

    private void goToMain() {
        Bundle bundle = new Bundle();
        ActivityNavigator.openActivity(this, MainActivity.class, bundle);
        // Finishing keeps back navigation from returning to this onboarding step.
        finish();
    }
}
