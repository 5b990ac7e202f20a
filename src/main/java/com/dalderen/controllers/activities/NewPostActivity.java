/*
 * Builds one post from the text box and at most one image, and sends it through
 * GroupListViewModel. onCreate fills the fields from the intent extras. The post button then
 * starts the send. With an image, the image is uploaded first, and the actionResponse observer
 * receives its URL and calls sendPost; without one, sendPost runs at once. sendPost either updates
 * the pre-filled post or saves a new one, and the listResponse observer closes the screen on
 * success or re-enables the buttons on failure. imagePath, imageType and deleteImageAfterUpload
 * are shared by onCreate, the gallery result and the upload observer, and each later writer
 * overwrites what the earlier one set.
 */
package com.dalderen.controllers.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.chat.model.User;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.PermissionDialog;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.listeners.MentionTextWatcher;
import com.dalderen.viewmodel.GroupListViewModel;

import org.apache.commons.lang3.StringUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Writes a new post, edits one (UPDATE_MODE with PRE_FILLED_POST) or reposts one (PRE_FILLED_POST
 * alone), with an optional image picked from the gallery or handed in (PRE_FILLED_IMAGE, a local
 * path; DELETE_IMAGE_AFTER_UPLOAD removes that copy once uploaded). Shared text arrives as
 * PRE_FILLED_TEXT. The image is uploaded first, then the post is sent; on success the screen closes
 * with RESULT_OK.
 */
public class NewPostActivity extends AppCompatActivity {

    /**
     * Carries both the image upload (actionResponse) and the post save or update (listResponse);
     * the two observers in onCreate tell them apart by their ApiEvent.
     */
    private GroupListViewModel viewModel;
    /**
     * Cached profile of the signed-in user, looked up by e-mail; when it is null, sendPost leaves
     * the author name, username and picture unset.
     */
    private User currentUser;

    // UI
    private EditText postEditText;
    private ImageView postImage;
    private ImageButton imageButton;
    private Button postButton;
    private SmoothProgressBar progressBar;

    /**
     * Post handed in to edit or repost; in update mode sendPost changes this same object and sends
     * it back.
     */
    private Post prefilledPost;
    /**
     * True only when UPDATE_MODE is set and a pre-filled post exists, so the update branch of
     * sendPost always has a post to change.
     */
    private boolean updateMode;
    /**
     * Whether the local image file is deleted once its upload succeeds; picking from the gallery
     * resets it to false.
     */
    private boolean deleteImageAfterUpload;
    /**
     * Local path or remote URL of the post's image, null when the post has none.
     */
    private String imagePath;
    /**
     * File type sent with the image: "image" for a new one, the post's own for a reposted one.
     */
    private String imageType = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        viewModel = ViewModelProviders.of(this).get(GroupListViewModel.class);

        postEditText = findViewById(R.id.postEditText);
        postImage = findViewById(R.id.postImage);
        imageButton = findViewById(R.id.imageBt);
        postButton = findViewById(R.id.postBt);
        progressBar = findViewById(R.id.waitIcon);
        // Hidden until a send starts; setLoading shows and hides it from then on.
        progressBar.setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Guests are sent to sign in first, as the home screen's button does.
        if (!CommonUtils.isRegisteredUser()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("LOGIN", true);
            bundle.putString("REDIRECT_TO", "NEW_POST_ACTIVITY");
            ActivityNavigator.openActivity(this, EditProfileActivity.class, bundle);
            finish();
            return;
        }
        // Runs only after the registered-user check above returned; the Firebase user's e-mail is
        // the key for the cached profile.
        currentUser = viewModel.getCachedUser(FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // Missing extras become an empty bundle, so every lookup below yields null or the given
        // default instead of failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        prefilledPost = (Post) extras.getSerializable("PRE_FILLED_POST");
        updateMode = extras.getBoolean("UPDATE_MODE", false) && prefilledPost != null;
        deleteImageAfterUpload = extras.getBoolean("DELETE_IMAGE_AFTER_UPLOAD", false);
        ((TextView) findViewById(R.id.toolbarTitle)).setText(updateMode ? R.string.action_edit_post : R.string.action_new_post);

        // Text and image take priority in order: a pre-filled post's content replaces
        // PRE_FILLED_TEXT, and PRE_FILLED_IMAGE replaces the post's first image. Example: a repost
        // with image A, tag "video" and PRE_FILLED_IMAGE B shows B and still sends it with type
        // "video".
        String postText = extras.getString("PRE_FILLED_TEXT");
        if (prefilledPost != null) {
            postText = prefilledPost.getContent();
            // Only the first image and the first tag are taken; a blank first entry means the post
            // counts as having no image, and imageType stays "image".
            if (prefilledPost.getPostImages() != null && !prefilledPost.getPostImages().isEmpty()
                    && !StringUtils.isBlank(prefilledPost.getPostImages().get(0))) {
                imagePath = prefilledPost.getPostImages().get(0);
                if (prefilledPost.getTags() != null && !prefilledPost.getTags().isEmpty()) {
                    imageType = prefilledPost.getTags().get(0);
                }
            }
        }
        if (!StringUtils.isBlank(extras.getString("PRE_FILLED_IMAGE"))) {
            imagePath = extras.getString("PRE_FILLED_IMAGE");
        }
        // Added before setText, so the pre-filled text also passes through the watcher.
        postEditText.addTextChangedListener(new MentionTextWatcher(this));
        if (postText != null) {
            postEditText.setText(postText);
            // Puts the cursor after the pre-filled text so typing continues at the end.
            postEditText.setSelection(postEditText.getText().length());
        }
        showImage();

        setupListeners();

        // Handles only UPLOAD_FILE_TO_FIREBASE; on success the post is sent straight away with the
        // returned URL, and on failure the buttons come back so the user can tap post again.
        viewModel.getActionResponse().observe(this, response -> {
            if (response == null || !ApiEvent.UPLOAD_FILE_TO_FIREBASE.equals(response.getEvent())) return;
            if (response.isStatus()) {
                String imageUrl = (String) response.getObjectData();
                // The handed-in copy is no longer needed; a retry sends the uploaded URL.
                if (deleteImageAfterUpload && !imagePath.startsWith("http")) {
                    new File(imagePath).delete();
                }
                imagePath = imageUrl;
                sendPost(imageUrl);
            } else {
                SnackbarHelper.showSnackbar(this, response.getMessage());
                setLoading(false);
            }
        });

        // Save or update result; any other event arriving on the same LiveData is ignored.
        viewModel.getListResponse().observe(this, response -> {
            if (response == null) return;
            if (!ApiEvent.SAVE_NEW_POST.equals(response.getEvent()) && !ApiEvent.UPDATE_POST.equals(response.getEvent())) return;
            if (response.isStatus()) {
                // An edit starts from the single post screen: it opens again with the post as the
                // server now has it.
                if (ApiEvent.UPDATE_POST.equals(response.getEvent()) && response.getObjectData() != null) {
                    Post updatedPost = (Post) response.getObjectData();
                    Bundle data = new Bundle();
                    data.putLong("POST_ID", updatedPost.getId());
                    data.putBoolean("COMMENT_ACTION", false);
                    data.putSerializable("POST_SERIALIZED", updatedPost);
                    ActivityNavigator.openActivityWithBackStack(this, SinglePostActivity.class, data);
                }
                setResult(RESULT_OK);
                finish();
            } else {
                // A blank server message is replaced by a generic text; any other message is shown
                // after "Error: ".
                String errMsg = StringUtils.isBlank(response.getMessage()) ? "Error sending your post. Please try again" : "Error: " + response.getMessage();
                SnackbarHelper.showSnackbar(this, errMsg);
                setLoading(false);
            }
        });
    }

    /**
     * Wires the two buttons: the image button checks storage permission before opening the
     * gallery, and the post button starts the upload-then-send sequence.
     */
    private void setupListeners() {
        imageButton.setOnClickListener(v -> {
            // Without storage permission a dialog is shown instead; onRequestPermissionsResult
            // opens the picker when request 31 comes back granted.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog.showPermissionDialog("To attach media, we need access to your gallery", this);
            } else {
                openGalleryPicker();
            }
        });

        postButton.setOnClickListener(v -> {
            String postText = postEditText.getText().toString().trim();
            // A post needs text or an image; text of only whitespace counts as empty because of
            // the trim.
            if (postText.isEmpty() && imagePath == null) {
                SnackbarHelper.showSnackbar(this, "The post box is empty. Please type your shoutout");
                return;
            }
            // The buttons stay disabled until an observer reports a failure or the screen closes,
            // so a second tap cannot send the post twice.
            setLoading(true);
            CommonUtils.hideKeyboard(this, postEditText);
            if (imagePath != null) {
                // Only the pending image goes up here; the post is sent once its URL is back.
                viewModel.setPendingIds(Collections.singletonList(imagePath));
                viewModel.submitPost(null);
            } else {
                sendPost(null);
            }
        });
    }

    /**
     * Saves a new post (also a repost) or updates the pre-filled one in update mode.
     */
    private void sendPost(String imageUrl) {
        // Both lists are filled in step, so images[i] has type types[i]; with no URL both stay
        // empty, which in update mode also removes the post's image.
        List<String> images = new ArrayList<>();
        List<String> types = new ArrayList<>();
        if (imageUrl != null) {
            images.add(imageUrl);
            types.add(imageType);
        }
        String postText = postEditText.getText().toString().trim();

        // In update mode the pre-filled post keeps its id and every other field; only its content,
        // images and tags change.
        if (updateMode) {
            prefilledPost.setContent(postText);
            prefilledPost.setPostImages(images);
            prefilledPost.setTags(types);
            viewModel.updatePost(prefilledPost);
            return;
        }

        Post post = new Post();
        post.setContent(postText);
        post.setCreatedAt(new Date());
        // Author id comes from the stored LOGGED_IN_USER_ID, or "" when it is missing.
        post.setAuthorId(PreferenceManager.getDefaultSharedPreferences(this).getString("LOGGED_IN_USER_ID", ""));
        if (currentUser != null) {
            post.setAuthor(currentUser.getName());
            post.setAuthorName(currentUser.getUsername());
            post.setAuthorProfilePic(currentUser.getPhotoUrl());
        }
        post.setPostImages(images);
        post.setTags(types);
        viewModel.savePost(post);
        // Analytics logging runs off the main thread and does not wait for the save result.
        ThreadHelper.runInBackground(th -> AnalyticsEvents.logSubmitPost(viewModel.getAnalytics()));
    }

    /**
     * Glide loads both local paths and http URLs, so a pre-filled, picked or uploaded image all
     * show the same way; a null path hides the view.
     */
    private void showImage() {
        if (imagePath == null) {
            postImage.setVisibility(View.GONE);
            return;
        }
        Glide.with(this).load(imagePath).placeholder(R.color.dark_grey).into(postImage);
        postImage.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress bar and locks both buttons while a send is running, and undoes both when
     * it ends.
     */
    private void setLoading(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        postButton.setEnabled(!isLoading);
        imageButton.setEnabled(!isLoading);
    }

    /**
     * Request code 34 is the one onActivityResult accepts.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 34);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other requests and results without a content URI are ignored.
        if (requestCode != 34 || intent == null || intent.getData() == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            SnackbarHelper.showSnackbar(this, "Error reading photos from Gallery");
            return;
        }
        Uri data = intent.getData();
        // In the media store, "_data" is the file path and "_size" the size in bytes of the picked
        // item.
        String[] columns = new String[]{"_data", "_size"};
        Cursor query = getContentResolver().query(data, columns, null, null, null);
        if (query == null) {
            return;
        }
        query.moveToFirst();
        // Images over 5,000,000 bytes are rejected, as on the profile screen.
        if (query.getLong(query.getColumnIndex(columns[1])) > 5000000) {
            query.close();
            Toast.makeText(this, "The selected image is too large", Toast.LENGTH_SHORT).show();
            return;
        }
        // The picked path replaces any pre-filled or uploaded image.
        imagePath = query.getString(query.getColumnIndex(columns[0]));
        query.close();
        // A picked gallery file is the user's own and is never deleted.
        deleteImageAfterUpload = false;
        // A picked file is always sent with type "image", even when the reposted post had another
        // type.
        imageType = "image";
        showImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 31 with its first permission granted opens the picker; a denial does
        // nothing.
        if (requestCode != 31 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        openGalleryPicker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow behaves like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
