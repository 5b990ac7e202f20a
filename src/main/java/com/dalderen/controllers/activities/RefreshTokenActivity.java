/*
 * Asks SettingsViewModel.fetchStatus to renew the token and waits for a REFRESH_TOKEN response on
 * getStatusResponse. Success closes the screen at once. Failure shows the server's message, or a
 * stock text when the message is empty, and reveals the retry button. The retry button runs the
 * same refreshToken step again.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.events.ApiEvent;
import com.dalderen.response.ServiceResponse;
import com.dalderen.viewmodel.SettingsViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Opened when the server turns the access token down (HTTP or websocket 401/403), also from
 * outside an activity. Renews the token with the refresh token and then closes, which returns the
 * user to the screen they were on; a failure offers a retry.
 */
public class RefreshTokenActivity extends AppCompatActivity {

    private TextView statusTextView;

    private SmoothProgressBar progressBar;

    private Button retryButton;

    private SettingsViewModel viewModel;

    /**
     * Puts the screen back into its waiting state before each request, so a retry hides the button
     * and replaces the old error text.
     */
    private void refreshToken() {
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.refresh_token_status);
        viewModel.fetchStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refresh_token);

        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            // The toolbar shows no up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        statusTextView = findViewById(R.id.statusTextView);
        progressBar = findViewById(R.id.waitIcon);
        retryButton = findViewById(R.id.retryBt);

        viewModel.getStatusResponse().observe(this, (ServiceResponse response) -> {
            if (response == null || !ApiEvent.REFRESH_TOKEN.equals(response.getEvent())) {
                return;
            }
            // Success has nothing to show; finishing uncovers the screen below.
            if (response.isStatus()) {
                finish();
                return;
            }
            progressBar.setVisibility(View.GONE);
            statusTextView.setText(response.getMessage() != null && !response.getMessage().isEmpty() ?
                    response.getMessage() : getString(R.string.refresh_token_failed));
            retryButton.setVisibility(View.VISIBLE);
        });

        retryButton.setOnClickListener(view -> refreshToken());

        // The first attempt runs once the observer and the retry listener are in place.
        refreshToken();
    }
}
