/*
 * Reads VIDEO_URL from the extras and plays it in a VideoView with a MediaController anchored to
 * it. The progress bar shows from setVideoURI until the prepared callback, which hides it and
 * starts playback. A view-video analytics event is logged in the background.
 */
package com.dalderen.controllers.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.viewmodel.AnalyticsViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Plays the video at "VIDEO_URL" full screen with the standard media controls; it starts as soon
 * as it is ready.
 */
public class VideoViewerActivity extends AppCompatActivity {

    private VideoView videoView;

    private SmoothProgressBar progressBar;

    private AnalyticsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_viewer);

        viewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.waitIcon);
        videoView = findViewById(R.id.videoView);

        // Missing extras become an empty bundle, so a missing URL is read as null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String videoUrl = extras.getString("VIDEO_URL");
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Playback starts only here, once the player is prepared, which is also when the progress
        // bar goes away.
        videoView.setOnPreparedListener(mediaPlayer -> {
            progressBar.setVisibility(View.GONE);
            videoView.start();
        });
        // Shown before setVideoURI so it covers the whole load.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(videoUrl));

        // Logged once per screen creation, without waiting for playback to start.
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewVideo(viewModel.getAnalytics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
