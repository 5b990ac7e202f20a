/*
 * Shows a prefilled first post built from the signed-in user's name, and lets the user edit it,
 * send it or skip it before moving on. onCreate reads the user from CreatePostViewModel. If there
 * is none, it shows a dialog that leads back to LoginActivity and returns before any listener or
 * observer is set. The post button hands the text to viewModel.createPost, and the create-post
 * observer either records success in shared preferences and shows a dialog, or restores the
 * buttons. Skipping and a successful post both end in navigateNext, which reads the
 * USER_HAS_CONNECTIONS preference to choose FollowUsersActivity or MainActivity.
 */
package com.dalderen.controllers.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.dalderen.R;
import com.dalderen.listeners.Patterns;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.CreatePostViewModel;
import org.apache.commons.lang3.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Date;

public class FirstPostActivity extends AppCompatActivity {

    /**
     * Generated greeting with the name filled in; it is set only in onCreate, so the edit dialog
     * always receives this text rather than an earlier edit.
     */
    String postTemplate;

    CreatePostViewModel viewModel;
    /**
     * Stays null if onCreate returns early; the post button passes it to createPost as the author.
     */
    User currentUser;

    // UI
    private Button skipButton;
    private Button postButton;
    private Button editButton;
    private CircleImageView avatarImage;
    private TextView nameTextView;
    private TextView postAuthorTextView;
    private TextView authorUsernameTextView;
    private TextView postTextView;
    private TextView postTimeTextView;
    private TextView postDateTextView;
    private SmoothProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // The "back" button disabled on purpose
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_post);
        viewModel = ViewModelProviders.of(this).get(CreatePostViewModel.class);

        skipButton = findViewById(R.id.skipBt);
        postButton = findViewById(R.id.postBt);
        editButton = findViewById(R.id.editBt);
        avatarImage = findViewById(R.id.userProfile);
        nameTextView = findViewById(R.id.nameTextView);
        postTextView = findViewById(R.id.postTextView);
        postAuthorTextView = findViewById(R.id.postAuthorTextView);
        authorUsernameTextView = findViewById(R.id.authorUsernameTextView);
        postTimeTextView = findViewById(R.id.postTimeTextView);
        postDateTextView = findViewById(R.id.postDateTextView);
        progressBar = findViewById(R.id.waitIcon);
        // Hidden until a post is sent; setLoading(true) shows it.
        progressBar.setVisibility(View.GONE);

        // One timestamp feeds both labels, so they show the moment the screen opened and are never
        // refreshed.
        Date now = new Date();
        postTimeTextView.setText(Patterns.DateFormats.TIME_FORMAT.format(now));
        postDateTextView.setText(Patterns.DateFormats.SHORT_DATE_FORMAT.format(now));

        currentUser = viewModel.getCurrentUser();
        // Returning here leaves the buttons without listeners and the response unobserved, so the
        // dialog's action is the only way forward.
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

        postAuthorTextView.setText(currentUser.getName());
        postTemplate = "Hello Crib \ud83d\udc4b, my name is {{name}}. I'm new in da Crib and I'm looking forward to having a new experience and meeting new people. So let's connect \ud83e\udd2a \n#firstPost";
        postTemplate = postTemplate.replace("{{name}}", currentUser.getName());

        postTextView.setText(postTemplate);
        if (currentUser != null && !StringUtils.isBlank(currentUser.getPhotoUrl())) {
            Glide.with(this)
                    .load(currentUser.getPhotoUrl())
                    .placeholder(R.drawable.ic_undraw_avatar)
                    .into(avatarImage);
        }

        if (currentUser != null) {
            // Splitting on a single space means a name with a leading space yields an empty first
            // part, which StringUtils.isBlank then turns into a plain "Hi " greeting without a comma.
            String[] nameParts = currentUser.getName().split(" ");
            // split drops trailing empty strings, so a name of only spaces gives an empty array
            // and falls back to the whole name; "Ada Obi" gives ["Ada", "Obi"] and "Hi Ada,".
            String firstName = nameParts.length > 0 ? nameParts[0] : currentUser.getName();

            firstName = StringUtils.isBlank(firstName) ? "" : firstName + ",";
            nameTextView.setText("Hi " + firstName);
        }

        setupListeners();

        // Only SAVE_NEW_POST responses are handled; on failure the snackbar is shown and the post
        // and edit buttons come back, so the user can try again.
        viewModel.getCreatePostResponse().observe(this, response -> {
            // A null value is ignored, so nothing changes until a real response arrives.
            if (response == null) return;

            if (ApiEvent.SAVE_NEW_POST.equals(response.getEvent())) {
                if (response.isStatus()) {
                    showPostSuccess();
                } else {
                    // A blank server message gives the generic text; "timeout" gives "Error:
                    // timeout".
                    String errMsg = StringUtils.isBlank(response.getMessage()) ? "Error sending your post. Please try again" : "Error: " + response.getMessage();
                    SnackbarHelper.showSnackbar(this, errMsg);
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Post and edit are hidden while a request runs so they cannot be tapped again, while skip
     * stays visible in both states.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            postButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            postButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showPostSuccess() {
        // Analytics logging runs off the main thread so it does not delay the dialog.
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logFirstPostCompleted(viewModel.getAnalytics()));

        SharedPreferences prefs = viewModel.getPrefs();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("FIRST_POST_STEP_COMPLETED", true);
        prefsEditor.putBoolean("USER_HAS_POSTS", true);
        // apply writes to disk in the background, but the in-memory values update at once, so
        // later reads in this screen see them.
        prefsEditor.apply();

        String msg = "Welcome back buddy, you're all set";
        // Reads a flag that this method does not write, so the message matches the screen
        // navigateNext will pick.
        if (!prefs.getBoolean("USER_HAS_CONNECTIONS", false)) {
            msg = "Nicely done. Next, let's follow some famous Crib members to stay on top of trends";
        }

        // Post and edit stay hidden after success, so the dialog's action is the only way on.
        progressBar.setVisibility(View.GONE);
        Dialogs.showConfirmDialog(
                this,
                "",
                msg,
                "",
                v -> navigateNext()
        );
    }

    private void setupListeners() {
        skipButton.setOnClickListener(v -> {
            // Records the skip before leaving, so the step is marked skipped rather than
            // completed.
            viewModel.getPrefs().edit().putBoolean("FIRST_POST_STEP_SKIPPED", true).apply();
            navigateNext();
        });

        editButton.setOnClickListener(v -> {
            Dialogs.showActionsDialog(this, postTemplate, response -> {
                // The dialog result is cast to String; a blank result keeps the text already
                // shown.
                String postText = (String) response.getData();
                if (!StringUtils.isBlank(postText)) {
                    postTextView.setText(postText);
                }
                return null;
            });
        });

        postButton.setOnClickListener(v -> {
            // Trimming makes a post of only spaces count as empty, which shows the snackbar
            // instead of sending.
            String postText = postTextView.getText().toString().trim();
            if (postText.isEmpty()) {
                SnackbarHelper.showSnackbar(this, "The post box is empty. Please type your shoutout");
                return;
            }

            setLoading(true);
            ThreadHelper.runInBackground(task -> AnalyticsEvents.logFirstPost(viewModel.getAnalytics()));
            // The result comes back through the create-post observer registered in onCreate.
            viewModel.createPost(postText, currentUser);
        });
    }

    private void navigateNext() {
        Class<? extends AppCompatActivity> navigateTo;
        Bundle bundle = new Bundle();

        // A missing flag counts as false, so users without connections are sent to
        // FollowUsersActivity first.
        if (!viewModel.getPrefs().getBoolean("USER_HAS_CONNECTIONS", false)) {
            navigateTo = FollowUsersActivity.class;
        } else {
            navigateTo = MainActivity.class;
        }

        ActivityNavigator.openActivity(this, navigateTo, bundle);
        // Finishing removes this screen, so back from the next screen does not return to it.
        finish();
    }
}
