/*
 * Edits the signed-in user's profile. When launched with a LOGIN extra, it first signs the user in
 * through FirebaseUI with Google. After sign-in, or after a sign-in with the credential FirebaseUI
 * returns for linking, saveLinkedAccount stores a local User, asks the view model to refresh it
 * and keeps it in pendingUser. The VERIFY_ACCOUNT response then merges the server profile into
 * that user and reveals the form. Saving reads the stored User for the Firebase email, overlays
 * the non-empty fields and an optional gallery photo path, and sends them through updateProfile.
 * Its UPDATE_PROFILE response either returns to the main screen or shows an error, and login
 * failures go to MainActivity's profile tab with an ERROR message.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.EditProfileViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.FormChangeWatcher;
import com.dalderen.helpers.OptionsMenuHandler;
import com.dalderen.helpers.PermissionDialog;
import com.dalderen.helpers.SessionHelper;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserProfileResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EditProfileActivity extends AppCompatActivity
{
    /**
     * Extras of the launching intent. finishWithError adds ERROR and TAB to this same bundle
     * before passing it on.
     */
    private Bundle extras;
    private EditProfileViewModel viewModel;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText bioEditText;
    private EditText locationEditText;
    private EditText usernameEditText;
    private CircleImageView profileImage;
    private Button saveButton;
    private ScrollView editProfileContainer;
    private ConstraintLayout authenticatingLayout;
    private SmoothProgressBar progressBar;
    /**
     * File path of the picked gallery image, null until one is accepted. It marks the form as
     * changed for onBackPressed and is sent with updateProfile.
     */
    private String photoPath;
    /**
     * User built by saveLinkedAccount and completed by the VERIFY_ACCOUNT observer with server
     * profile data.
     */
    private User pendingUser = null;
    /**
     * Tracks edits to the name, username, bio and location fields once setupListeners attaches it.
     */
    private FormChangeWatcher changeWatcher = new FormChangeWatcher();

    /**
     * Signs in with the credential FirebaseUI handed back for linking. On success it continues
     * exactly as a normal sign-in through saveLinkedAccount. A null credential or a failed task
     * ends on MainActivity with an error.
     */
    private void mergeCredential(AuthCredential authCredential)
    {
        if (authCredential == null) {
            Log.e("com.dalderen", "AuthCredential is null in resolveAuthenticationMergeConflict");
            finishWithError("Login failure due to account conflict. Please try again or contact support");
            return;
        }
        // The listener is bound to this activity, so Play Services drops it if the activity stops
        // before the task completes.
        FirebaseAuth.getInstance().signInWithCredential(authCredential).addOnCompleteListener(this, task ->
        {
            FirebaseUser firebaseUser;
            if (task.isSuccessful() && task.getResult() != null && task.getResult().getUser() != null) {
                firebaseUser = task.getResult().getUser();
                saveLinkedAccount(firebaseUser);
            } else {
                Log.e("com.dalderen", "Merging Authentication credential failed", task.getException());
                finishWithError("Login failure due to account conflict. Please try again or contact support");
            }
        });
    }

    /**
     * Builds the local User from the Firebase account, with a fallback name when there is no
     * display name and an empty photo URL when there is no photo. It saves the user and marks the
     * account as linked before refreshProfile leads to the VERIFY_ACCOUNT response.
     */
    private void saveLinkedAccount(FirebaseUser firebaseUser)
    {
        User user = new User();
        user.setName(firebaseUser.getDisplayName() != null ? firebaseUser.getDisplayName() : "Know Name");
        user.setEmail(firebaseUser.getEmail());
        user.setPhotoUrl(firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : "");
        user.setUuid(firebaseUser.getUid());
        user.setCreatedAt(new Date());
        this.viewModel.saveUser(user);
        // commit writes the flag synchronously, before the refresh starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ACCOUNT_LINKED_LOCALLY", true).commit();
        this.viewModel.refreshProfile(user);
        this.pendingUser = user;
    }

    /**
     * A null user leaves the fields as they are. Glide shows the avatar placeholder while the
     * photo loads.
     */
    private void populateFields(User user)
    {
        if (user == null) {
            return;
        }
        this.nameEditText.setText(user.getName());
        this.emailEditText.setText(user.getEmail());
        this.bioEditText.setText(user.getBio());
        this.locationEditText.setText(user.getLocation());
        this.usernameEditText.setText(user.getUsername());
        Glide.with(this).load(user.getPhotoUrl()).placeholder(R.drawable.ic_undraw_avatar).into(this.profileImage);
    }

    /**
     * The email field and save button are not toggled here; the email field instead has its input
     * type set to TYPE_NULL in onCreate.
     */
    private void setInputsEnabled(boolean enabled)
    {
        if (this.nameEditText != null) {
            this.nameEditText.setEnabled(enabled);
        }
        if (this.usernameEditText != null) {
            this.usernameEditText.setEnabled(enabled);
        }
        if (this.bioEditText != null) {
            this.bioEditText.setEnabled(enabled);
        }
        if (this.locationEditText != null) {
            this.locationEditText.setEnabled(enabled);
        }
        if (this.profileImage != null) {
            this.profileImage.setEnabled(enabled);
        }
    }

    /**
     * Every login failure comes through here. The user lands on MainActivity's PROFILE tab with
     * the message under ERROR, and this screen closes.
     */
    private void finishWithError(String message)
    {
        this.extras.putString("ERROR", message);
        this.extras.putString("TAB", "PROFILE");
        ActivityNavigator.openActivity(this, MainActivity.class, this.extras);
        finish();
    }

    /**
     * Runs after a VERIFY_ACCOUNT success. The login analytics event is logged only when the
     * screen was opened with LOGIN set.
     */
    private void verifyAccount()
    {
        if (this.extras.getBoolean("LOGIN", false)) {
            ThreadHelper.runInBackground(ignored ->
            {
                AnalyticsEvents.logLogin(this.viewModel.getAnalytics());
            });
        }
        showProfileView();
    }

    /**
     * Progress and disabled inputs are reset either by the early exits in updateProfile or by the
     * UPDATE_PROFILE observer, which the invalid-username path relies on.
     */
    private void saveProfile()
    {
        this.progressBar.setVisibility(View.VISIBLE);
        setInputsEnabled(false);
        updateProfile();
    }

    private void setupListeners()
    {
        this.saveButton.setOnClickListener(view -> saveProfile());
        // Without the storage permission a dialog is shown instead of the picker.
        // onRequestPermissionsResult opens the picker once a grant arrives under request code 31.
        this.profileImage.setOnClickListener(view ->
        {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog.showPermissionDialog("To attach media, we need access to your gallery", this);
            } else {
                openGalleryPicker();
            }
        });
        // In the non-login path onCreate fills the fields before the watcher is attached here, so
        // that initial text never reaches it. In the login path the fields are filled later, after
        // attachment.
        this.nameEditText.addTextChangedListener(this.changeWatcher);
        this.usernameEditText.addTextChangedListener(this.changeWatcher);
        this.bioEditText.addTextChangedListener(this.changeWatcher);
        this.locationEditText.addTextChangedListener(this.changeWatcher);
    }

    /**
     * A fresh bundle is used, so only the PROFILE tab is passed and none of this screen's extras
     * go along.
     */
    private void goToMain()
    {
        Bundle bundle = new Bundle();
        bundle.putString("TAB", "PROFILE");
        ActivityNavigator.openActivity(this, MainActivity.class, bundle);
    }

    /**
     * Request code 34 routes the chosen image back to onActivityResult.
     */
    private void openGalleryPicker()
    {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 34);
    }

    /**
     * Fills the form from the locally stored User matching the Firebase email. Signed-out,
     * anonymous or email-less accounts, and a missing stored match, leave the fields untouched.
     */
    private void loadCurrentUser()
    {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null || firebaseUser.isAnonymous() || firebaseUser.getEmail() == null) {
            return;
        }
        User user = this.viewModel.getUser(firebaseUser.getEmail());
        if (user == null) {
            return;
        }
        populateFields(user);
    }

    /**
     * When offline, the login flow is skipped and the user goes straight back to MainActivity with
     * an error.
     */
    private void startFirebaseLogin()
    {
        if (!ConnectionStatus.isNetworkConnected(this)) {
            finishWithError("Please ensure you have internet connection and try again");
            return;
        }

        // Google is the only provider, and it is asked for profile and email scopes.
        AuthUI.IdpConfig.GoogleBuilder providerBuilder = new AuthUI.IdpConfig.GoogleBuilder();
        providerBuilder.setScopes(Arrays.asList(new String[]{"https://www.googleapis.com/auth/userinfo.profile","https://www.googleapis.com/auth/userinfo.email"}));
        AuthUI.IdpConfig oneProvider = providerBuilder.build();

        List<AuthUI.IdpConfig> providers = Arrays.asList(oneProvider);
        AuthUI.SignInIntentBuilder intentBuilder = AuthUI.getInstance().createSignInIntentBuilder();
        // With auto upgrade, FirebaseUI tries to link an anonymous session to the chosen Google
        // account instead of replacing it.
        intentBuilder.enableAnonymousUsersAutoUpgrade();
        intentBuilder.setAvailableProviders(providers);
        intentBuilder.setIsSmartLockEnabled(false);
        // Request code 20 brings the result back to onActivityResult.
        startActivityForResult(intentBuilder.build(), 20);
    }

    /**
     * Reads the stored User afresh and overlays only the non-empty fields, so a field cleared in
     * the form keeps its old value. The email is never copied from the form.
     */
    private void updateProfile()
    {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null || firebaseUser.getEmail() == null || firebaseUser.isAnonymous()) {
            SnackbarHelper.showSnackbar(this, "Unable to retrieve user information now. Please try again");
            this.progressBar.setVisibility(View.GONE);
            setInputsEnabled(true);
            return;
        }
        User user = this.viewModel.getUser(firebaseUser.getEmail());
        if (user == null) {
            SnackbarHelper.showSnackbar(this, "Unable to retrieve user information now. Please try again");
            this.progressBar.setVisibility(View.GONE);
            setInputsEnabled(true);
            return;
        }
        if (!(this.nameEditText.getText() == null || this.nameEditText.getText().toString().isEmpty())) {
            user.setName(this.nameEditText.getText().toString());
        }
        if (!(this.bioEditText.getText() == null || this.bioEditText.getText().toString().isEmpty())) {
            user.setBio(this.bioEditText.getText().toString());
        }
        if (!(this.locationEditText.getText() == null || this.locationEditText.getText().toString().isEmpty())) {
            user.setLocation(this.locationEditText.getText().toString());
        }
        // An invalid username is reported by pushing a failure into the upload LiveData, so the
        // UPDATE_PROFILE observer shows the alert and re-enables the form. No request is sent in
        // that case.
        if (this.usernameEditText.getText() != null && !this.usernameEditText.getText().toString().isEmpty()) {
            if (CommonUtils.isValidUsername(this.usernameEditText.getText().toString())) {
                user.setUsername(this.usernameEditText.getText().toString());
            } else {
                this.viewModel.getUploadResponse().setValue(ServiceResponse.failureServiceResponse(ApiEvent.UPDATE_PROFILE, "Invalid username. Only alpha-numeric values are allowed. Min length of 4 chars"));
                return;
            }
        }
        // photoPath is null unless a gallery image was accepted in onActivityResult.
        this.viewModel.updateProfile(this.photoPath, user);
    }

    /**
     * Called once account verification succeeds, switching from the authenticating view to the
     * filled form.
     */
    public void showProfileView()
    {
        loadCurrentUser();
        this.saveButton.setText("SAVE");
        this.editProfileContainer.setVisibility(View.VISIBLE);
        this.authenticatingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        String str = "com.dalderen";
        // Request 20 is the FirebaseUI sign-in started by startFirebaseLogin.
        if (requestCode == 20) {
            IdpResponse idpResponse = IdpResponse.fromResultIntent(intent);
            String message = "Login failure. Please try again";
            // A null response ends the login with the generic message.
            if (idpResponse == null) {
                Log.e(str, "error during sign in. The IdpResponse returned is null");
                finishWithError("Login failure. Please try again");
            } else if (resultCode == RESULT_OK) {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null || firebaseUser.isAnonymous() || firebaseUser.getEmail() == null) {
                    Log.e(str, "Null firebase user after successfully authenticating with Provider");
                    finishWithError("Login failure. Please try again");
                    return;
                }
                saveLinkedAccount(firebaseUser);
            } else if (idpResponse.getError() == null || idpResponse.getError().getErrorCode() != 5) {
                if (idpResponse.getError() != null) {
                    message = "Login failure. Please try again " + idpResponse.getError().getMessage();
                }
                Log.e(str, "error during sign in: " + message);
                finishWithError(message);
            } else {
                // Account conflict: sign in with the credential the provider returned
                mergeCredential(idpResponse.getCredentialForLinking());
            }
        } else if (requestCode == 34 && intent != null && intent.getData() != null) {
            if (resultCode != RESULT_OK) {
                SnackbarHelper.showSnackbar(this, "Error reading photos from Gallery");
                return;
            }
            Uri data = intent.getData();
            // _data holds the file path later sent as photoPath, and _size the size checked below.
            String[] strArr = new String[]{"_data", "_size"};
            Cursor query = getContentResolver().query(data, strArr, null, null, null);
            if (query == null) {
                return;
            }
            // A picture the gallery no longer has, or one without a file path, is not taken.
            if (!query.moveToFirst() || query.getColumnIndex(strArr[0]) < 0 || query.getColumnIndex(strArr[1]) < 0) {
                query.close();
                return;
            }
            int columnIndex = query.getColumnIndex(strArr[0]);
            // Images whose reported size is over 5000000 are refused: 6000000 shows the toast,
            // while 4000000 is accepted. Once the cursor is non-null it is closed on every path.
            if (query.getLong(query.getColumnIndex(strArr[1])) > 5000000) {
                query.close();
                Toast.makeText(this, "The selected image is too large", Toast.LENGTH_SHORT).show();
                return;
            }
            this.photoPath = query.getString(columnIndex);
            query.close();
            // The preview loads from the content URI, while the upload later uses the file path.
            Glide.with(this).load(data).into(this.profileImage);
        }
    }

    @Override
    public void onBackPressed()
    {

        CommonUtils.hideKeyboard(this, getCurrentFocus());
        // A picked photo counts as a change even if no text was edited.
        if (!this.changeWatcher.hasChanges() && this.photoPath == null) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Heads up!")
                    .setMessage("You made some changes wanna save them?")
                    .setIcon(R.drawable.ic_alert_octagon)
                    .setPositiveButton(R.string.modal_option_sure, (dialog, which) ->
                    {
                        // Saving does not leave the screen by itself; the UPDATE_PROFILE success
                        // goes on to MainActivity.
                        saveProfile();
                    })
                    .setNegativeButton(R.string.modal_option_nope, (dialog, which) ->
                    {
                        super.onBackPressed();
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        this.viewModel = ViewModelProviders.of(this).get(EditProfileViewModel.class);
        setContentView(R.layout.activity_edit_profile);
        this.editProfileContainer = (ScrollView) findViewById(R.id.editProfileContainer);
        this.authenticatingLayout = (ConstraintLayout) findViewById(R.id.editProfileAuthenticating);
        this.nameEditText = (EditText) findViewById(R.id.nameEditText);
        this.emailEditText = (EditText) findViewById(R.id.emailEditText);
        // TYPE_NULL keeps the soft keyboard from editing the email, and updateProfile never reads
        // that field anyway.
        this.emailEditText.setInputType(InputType.TYPE_NULL);
        this.bioEditText = (EditText) findViewById(R.id.bioEditText);
        this.locationEditText = (EditText) findViewById(R.id.locationEditText);
        this.profileImage = (CircleImageView) findViewById(R.id.userProfile);
        this.saveButton = (Button) findViewById(R.id.saveBt);
        this.usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        this.progressBar = (SmoothProgressBar) findViewById(R.id.waitIcon);
        this.progressBar.setVisibility(View.GONE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        viewModel.getProfileResponse().observe(this, serviceResponse ->
        {
            // Only VERIFY_ACCOUNT responses matter here; they follow the refreshProfile call in
            // saveLinkedAccount.
            if (ApiEvent.VERIFY_ACCOUNT.equals(serviceResponse.getEvent())) {
                // A failure, or a success without data, shows a non-cancelable dialog. Its only
                // button unlinks the account and returns to MainActivity.
                if (!serviceResponse.isStatus() || serviceResponse.getObjectData() == null) {
                    String message;
                    StringBuilder sb = new StringBuilder();
                    sb.append("User profile not updated locally after account verification startup: ");
                    sb.append(serviceResponse);
                    Log.e("com.dalderen", sb.toString());
                    if (serviceResponse.getMessage() == null || serviceResponse.getMessage().isEmpty()) {
                        message = "Account verification failed. Please login again";
                    } else {
                        message = serviceResponse.getMessage();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Heads up!").setMessage(message).setCancelable(false).setIcon(R.drawable.ic_alert_octagon)
                            .setPositiveButton(R.string.modal_option_got_it, (dialog, which) ->
                            {
                                this.viewModel.unlinkAccount(this);
                                goToMain();
                            }).show();
                } else {
                    // The server profile is merged into pendingUser and saved, and its user id is
                    // set as the Branch identity before the form is shown.
                    UserProfileResponse userProfileResponse = (UserProfileResponse) serviceResponse.getObjectData();
                    User user = this.pendingUser;
                    SessionHelper.updateUserProfile(user, userProfileResponse);
                    this.viewModel.saveUser(user);
                    io.branch.referral.Branch.getInstance().setIdentity(userProfileResponse.getUserId());
                    verifyAccount();
                }
            }
        });
        this.viewModel.getUploadResponse().observe(this, serviceResponse ->
        {
            // On success the returned User replaces the stored one, the app returns to
            // MainActivity and change tracking is switched off.
            if (ApiEvent.UPDATE_PROFILE.equals(serviceResponse.getEvent())) {
                this.authenticatingLayout.setVisibility(View.GONE);
                this.editProfileContainer.setVisibility(View.VISIBLE);
                if (serviceResponse.isStatus()) {
                    User objectData = (User) serviceResponse.getObjectData();
                    this.viewModel.saveUser(objectData);
                    goToMain();
                    this.changeWatcher.setTrackingEnabled(false);
                    this.progressBar.setVisibility(View.GONE);
                    setInputsEnabled(true);
                    return;
                }
                // Failures show the server message in an alert and re-enable the form, leaving the
                // user's edits in place.
                Dialogs.showAlert(this, serviceResponse.getMessage());
                this.progressBar.setVisibility(View.GONE);
                setInputsEnabled(true);
            }
        });
        // LOGIN decides the mode: either sign-in first with the form hidden, or straight to the
        // form filled from local data.
        if (this.extras.getBoolean("LOGIN", false)) {
            this.editProfileContainer.setVisibility(View.GONE);
            this.authenticatingLayout.setVisibility(View.VISIBLE);
            startFirebaseLogin();
        } else {
            this.editProfileContainer.setVisibility(View.VISIBLE);
            this.authenticatingLayout.setVisibility(View.GONE);
            loadCurrentUser();
            this.saveButton.setText("SAVE");
        }
        // Listeners are attached in both modes.
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // OptionsMenuHandler gets the first chance at each settings menu item, and unhandled ones
        // fall through to the default.
        if (OptionsMenuHandler.handleMenuItem(this, menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Anything but a granted request 31 is ignored, so after a denial the next avatar click
        // asks again.
        if (requestCode != 31 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        openGalleryPicker();
    }
}
