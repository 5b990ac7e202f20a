/*
 * Signs the user in through FirebaseUI with Google and then has the app's server verify the
 * account. The login button shows a progress bar and launches the FirebaseUI sign-in activity.
 * onActivityResult either saves the Firebase user locally and asks the view model to verify it, or
 * resolves an anonymous-upgrade merge conflict by signing in with the linking credential first.
 * The verify response, observed from onCreate, merges the server profile into currentUser, sets
 * the Branch identity, downloads the profile image and opens a welcome dialog that routes to the
 * next screen. A failed verification unlinks the account once the user acknowledges it.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.AccountViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.SessionHelper;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.server.UserProfileResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
    private AccountViewModel viewModel;
    private Button loginButton;
    private TextView statusTextView;
    private SmoothProgressBar waitIcon;

    /**
     * Set by saveFirebaseUser; the verify observer reads it to apply the server profile.
     */
    private User currentUser = null;


    @Override
    public void onBackPressed() {
        //  back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        viewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        loginButton = findViewById(R.id.loginBt);
        statusTextView = findViewById(R.id.statusTextView);
        waitIcon = findViewById(R.id.waitIcon);
        waitIcon.setVisibility(View.GONE);

        setupLoginButton();

        /*
            SUBSCRIBE TO ANDROID VIEWMODEL OBJECT
         */
        viewModel.getVerifyAccountResponse().observe(this, response -> {
                    // Only VERIFY_ACCOUNT events are acted on.
                    if (ApiEvent.VERIFY_ACCOUNT.equals(response.getEvent())) {
                        if (response.isStatus() && response.getObjectData() != null) {
                            UserProfileResponse result = (UserProfileResponse) response.getObjectData();
                            // The server profile is merged into the locally built user, which is
                            // saved again, and the server's user id becomes the Branch identity.
                            User user = currentUser;

                            SessionHelper.updateUserProfile(user, result);

                            viewModel.saveUser(user);

                            io.branch.referral.Branch.getInstance().setIdentity(result.getUserId());

                            viewModel.downloadUserImage();

                            showWelcomeDialog();

                        } else {
                            Log.e("com.dalderen", "User profile not updated locally after account verification startup: " + response);

                            // A non-empty message from the server replaces this default text.
                            String message = "Account verification failed. Please login again";
                            if (response.getMessage() != null && !response.getMessage().isEmpty()) {
                                message = response.getMessage();
                            }

                            // Not cancelable, so the only way out is the button, which unlinks the
                            // account.
                            new AlertDialog.Builder(this)
                                    .setTitle("Heads up!")
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_alert_octagon)
                                    .setPositiveButton(R.string.modal_option_got_it, (dialog, which) -> {
                                        viewModel.unlinkAccount(this);
                                    })
                                    .show();

                            showProgress(false);
                        }
                    }
                }
        );
    }

    /**
     * Signs in directly with the credential FirebaseUI returned for the existing account; on
     * success the resulting user follows the normal save-and-verify path.
     */
    private void resolveMergeConflict(AuthCredential credential) {
        if (credential == null) {
            Log.e("com.dalderen", "AuthCredential is null in resolveAuthenticationMergeConflict");
            SnackbarHelper.showSnackbar(this, "Login failure due to account conflict. Please try again or contact support");
            showProgress(false);
            return;
        }

        FirebaseAuth.getInstance()
                .signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    // Failure covers an unsuccessful task, a null result or a null user.
                    boolean authNotCompleted = !task.isSuccessful() || task.getResult() == null || task.getResult().getUser() == null;
                    if (authNotCompleted) {
                        Log.e("com.dalderen", "Merging Authentication credential failed", task.getException());
                        SnackbarHelper.showSnackbar(this, "Login failure due to account conflict. Please try again or contact support");
                        showProgress(false);
                    } else {
                        FirebaseUser user = task.getResult().getUser();
                        saveFirebaseUser(user);
                    }
                });
    }


    /**
     * Builds the local User from the Firebase profile, using a fixed fallback name and an empty
     * photo URL when those are missing, stores it, records the ACCOUNT_LINKED_LOCALLY flag and
     * starts server verification.
     */
    private void saveFirebaseUser(FirebaseUser user) {
        User appUser = new User();
        appUser.setName(user.getDisplayName() != null ? user.getDisplayName() : "Know Name");
        appUser.setEmail(user.getEmail());
        appUser.setPhotoUrl(user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
        appUser.setUuid(user.getUid());
        appUser.setCreatedAt(new Date());
        viewModel.saveUser(appUser);
        // commit writes synchronously, so the flag is stored before verification is requested.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("ACCOUNT_LINKED_LOCALLY", true)
                .commit();

        viewModel.verifyAccount(appUser);

        currentUser = appUser;
    }

    private void showProgress(boolean state) {
        if (state) {
            loginButton.setVisibility(View.GONE);
            waitIcon.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            waitIcon.setVisibility(View.GONE);
        }
    }

    private void showWelcomeDialog() {
        // The login is logged to analytics on a background thread.
        ThreadHelper.runInBackground(ignored -> AnalyticsEvents.logLogin(viewModel.getAnalytics()));

        SharedPreferences sharedPref = viewModel.getPreferences();
        boolean userHasPosts = sharedPref.getBoolean("USER_HAS_POSTS", false);
        boolean userHasConnections = sharedPref.getBoolean("USER_HAS_CONNECTIONS", false);

        // Text follows two preference flags: no posts takes precedence, then no connections,
        // otherwise the welcome-back text.
        String desc = "Welcome back buddy, you're all set";
        if (!userHasPosts) {
            desc = "Now that we've met you, let's introduce you to the Crib";
        } else if (!userHasConnections) {
            desc = "Nicely done. Next, let's follow some famous Crib members to stay on top of trends";
        }

        waitIcon.setVisibility(View.GONE);

        // The confirm action repeats that branching: FirstPostActivity without posts,
        // FollowUsersActivity without connections, otherwise MainActivity, and then this screen
        // finishes.
        Dialogs.showConfirmDialog(this, "", desc, "", view -> {
            Class activityToOpen = MainActivity.class;
            Bundle bundle = new Bundle();
            if (!userHasPosts) {
                activityToOpen = FirstPostActivity.class;
            } else if (!userHasConnections) {
                activityToOpen = FollowUsersActivity.class;
            }
            ActivityNavigator.openActivity(this, activityToOpen, bundle);
            finish();
        });
    }

    private void setupLoginButton() {
        loginButton.setOnClickListener(v -> {
            showProgress(true);
            launchSignIn();
        });
    }

    private void launchSignIn() {
        //  launch firebase auth sign in
        if (!ConnectionStatus.isNetworkConnected(this)) {
            SnackbarHelper.showSnackbar(this, "Please ensure you have an internet connection and try again");
            showProgress(false);
            return;
        }

        // Google is the only provider, requesting the profile and email scopes.
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder()
                        .setScopes(java.util.Arrays.asList("https://www.googleapis.com/auth/userinfo.profile",
                                "https://www.googleapis.com/auth/userinfo.email"))
                        .build());


        // enableAnonymousUsersAutoUpgrade makes FirebaseUI link to a current anonymous user, which
        // is what can produce the merge-conflict error handled in onActivityResult.
        AuthUI.SignInIntentBuilder builder = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .enableAnonymousUsersAutoUpgrade()
                .setAvailableProviders(providers);

        builder.setIsSmartLockEnabled(false);

        // Request code 20 is the one matched in onActivityResult.
        startActivityForResult(builder.build(), 20);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are only passed to super.
        if (requestCode == 20) {
            String errorMsg = "Login failure. Please try again";
            // A null IdpResponse, e.g. when the user backs out of the sign-in flow, is reported as
            // a failure.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (response == null) {
                Log.e("com.dalderen", "error during sign in. The IdpResponse returned is null");
                SnackbarHelper.showSnackbar(this, errorMsg);
                showProgress(false);
                return;
            }

            // A user without an email is rejected, and the spinner is hidden for another try.
            if (resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Anonymous users fail this check too.
                if (user == null || user.isAnonymous() || user.getEmail() == null) {
                    Log.e("com.dalderen", "Null firebase user after successfully authenticating with Provider");
                    SnackbarHelper.showSnackbar(this, "Login failure. Please try again");
                    showProgress(false);
                    return;
                }

                saveFirebaseUser(user);
            } else {
                //  error code 5: account merge conflict
                if (response.getError() != null && response.getError().getErrorCode() == 5) {
                    resolveMergeConflict(response.getCredentialForLinking());
                    return;
                }

                // Any other error appends its message to the default text.
                if (response.getError() != null) {
                    errorMsg = "Login failure. Please try again " + response.getError().getMessage();
                }

                Log.e("com.dalderen", "error during sign in: " + errorMsg);
                SnackbarHelper.showSnackbar(this, errorMsg);
                showProgress(false);
            }
        }
    }
}
