/*
 * Full-screen viewer for an image whose URL comes in the IMAGE_URL extra, with a menu action that
 * downloads it to the public Downloads folder. A missing or empty URL finishes the activity at
 * once. The toolbar and system bars are toggled with a tap: showControls and hideControls flip
 * controlsVisible and each cancels the other's pending runnable before posting its own through the
 * shared Handler. After creation, an auto-hide runnable is scheduled, and viewing is logged to
 * analytics after a delay.
 */
package com.dalderen.controllers.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.R;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.CallbackRunner;
import com.dalderen.helpers.CommonUtils;

import java.util.Date;
import java.util.Objects;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * The no-argument Handler binds to the thread that creates the activity, so posted runnables
     * run on the main thread.
     */
    private final Handler handler = new Handler();
    private String imageUrl;
    /**
     * Starts true in onCreate; toggleControls reads it to decide whether to hide or show.
     */
    private boolean controlsVisible;

    private FirebaseAnalytics analytics;

    // UI
    PhotoView photoView;
    AppBarLayout appBar;

    /**
     * Each runnable receives this activity and is posted through the handler, so removeCallbacks
     * can cancel a pending one.
     */
    private final Runnable hideRunnable = new HideSystemUiRunnable(this);
    private final Runnable showRunnable = new ShowActionBarRunnable(this);
    private final Runnable autoHideRunnable = new ImageViewerRunnable(this);
    private final View.OnTouchListener touchListener = new ImageTouchListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        appBar = findViewById(R.id.appBarLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        controlsVisible = true;
        photoView = findViewById(R.id.fullscreen_content);
        photoView.setOnClickListener(new ImageViewerClickListener(this));
        // With no extras, the empty bundle makes getString return null, which leads to finish
        // below.
        Bundle params = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        imageUrl = params.getString("IMAGE_URL");

        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(photoView);

            analytics = CommonUtils.getAnalytics(this);
            // Delays logging by 3000 ms on a background thread.
            ThreadHelper.runInBackgroundDelayed(v -> AnalyticsEvents.logViewImageFull(analytics), 3000L);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_viewer_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.save_image_locally) {
            // The save action runs through CallbackRunner rather than being called directly.
            CallbackRunner.executeCallback(this::saveImage);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Schedules the auto-hide 100 ms after creation finishes.
        scheduleAutoHide(100);
    }

    /**
     * Removing first keeps at most one pending auto-hide, so repeated calls restart the delay
     * rather than stacking.
     */
    final void scheduleAutoHide(int delayTimeMills) {
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, delayTimeMills);
    }

    private void showControls() {
        photoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        controlsVisible = true;
        // Cancelling the pending hide keeps a quick second tap from undoing this show after the
        // 300 ms delay.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(showRunnable, 300);
    }

    final void hideControls() {
        // The app bar disappears at once, while the rest of the hiding runs 300 ms later.
        appBar.setVisibility(View.GONE);
        controlsVisible = false;
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(hideRunnable, 300);
    }

    final void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void saveImage() {
        String message;
        Uri downloadUrl = Uri.parse(imageUrl);
        // getLastPathSegment decodes and leaves out the query, so ".../img/cat.jpg?x=1" gives
        // "cat.jpg".
        String fileUrlPath = downloadUrl.getLastPathSegment();

        if (fileUrlPath == null || fileUrlPath.isEmpty()) {
            message = "Invalid file URL";
            Toast.makeText(this, message, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // A decoded segment can contain "/", as "a%2Fb.jpg" becomes "a/b.jpg", so only the part
        // after the last slash is kept.
        String[] parts = fileUrlPath.split("/");
        // The millisecond prefix keeps saves of the same image apart, as "123_b.jpg" and
        // "456_b.jpg".
        String fileName = new Date().getTime() + "_" + parts[parts.length - 1];
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
        request.setDescription("Saving " + fileName);
        request.setTitle(fileName);
        request.setVisibleInDownloadsUi(false);
        request.allowScanningByMediaScanner();
        // The file is hidden from the Downloads app list but scanned into the media store.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager downloadManager = (DownloadManager) Objects.requireNonNull(getSystemService(Context.DOWNLOAD_SERVICE));
        // enqueue only queues the download, so the toast below appears before the file has been
        // written.
        downloadManager.enqueue(request);

        message = "File saved locally to " + Environment.DIRECTORY_DOWNLOADS + " folder";
        Toast.makeText(this, message, Toast.LENGTH_SHORT)
                .show();
    }
}
