/*
 * Registers the device before the user may log in. On create it starts
 * DeviceAuthViewModel.authenticateDevice when a network is available, or else shows a retry
 * button. The auth response observer shows the failure message with retry on failure. On an
 * OAUTH_TOKEN success it stores a DEVICE_AUTHENTICATED flag and moves on to LoginActivity with the
 * intent's extras. Retry resets the status text and starts the request again, and back presses are
 * ignored.
 */
package com.dalderen.controllers.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.dalderen.R;
import com.dalderen.viewmodel.DeviceAuthViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.response.ServiceResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class DeviceRegistrationActivity extends AppCompatActivity
{
    /**
     * Extras of the launching intent, passed on as they are to LoginActivity.
     */
    private Bundle extras;
    private TextView statusTextView;
    private SmoothProgressBar progressBar;
    private DeviceAuthViewModel viewModel;
    private Button retryButton;

    private void navigateToLogin()
    {
        ActivityNavigator.openActivity(this, LoginActivity.class, this.extras);
        finish();
    }

    /**
     * Back presses do nothing, so this screen is left through navigateToLogin once registration
     * succeeds.
     */
    @Override
    public void onBackPressed()
    {
        //not allowed
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_device_registeration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        this.viewModel = ViewModelProviders.of(this).get(DeviceAuthViewModel.class);
        this.extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        this.statusTextView = (TextView) findViewById(R.id.emptyStatusTextView);
        this.progressBar = (SmoothProgressBar) findViewById(R.id.deviceRegWaitIcon);
        this.retryButton = (Button) findViewById(R.id.retryBt);
        this.retryButton.setVisibility(View.GONE);
        this.retryButton.setEnabled(false);
        this.viewModel.getAuthResponse().observe(this, (ServiceResponse it) ->
        {
            // A failed response shows the server message, or the default text when that is null,
            // and offers retry. Nothing is passed to handleAuthEvent in this case.
            if (!it.isStatus()) {
                String message = "Device registration failed. Please try again";
                if (it.getMessage() != null) {
                    message = it.getMessage();
                }
                this.statusTextView.setText(message);
                this.progressBar.setVisibility(View.GONE);
                this.retryButton.setVisibility(View.VISIBLE);
                this.retryButton.setEnabled(true);
                return;
            }
            if (ApiEvent.OAUTH_TOKEN.equals(it.getEvent())) {
                // commit writes synchronously, so the flag is stored before LoginActivity starts.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                edit.putBoolean("DEVICE_AUTHENTICATED", true);
                edit.commit();
                this.statusTextView.setText("Device configured successfully");
                navigateToLogin();
            }
            // Every successful response, OAUTH_TOKEN included, also goes to the view model's
            // handleAuthEvent after the checks above.
            this.viewModel.handleAuthEvent(this, it);
        });
        // With no network the request is not attempted, and retry is the only way forward.
        if (!ConnectionStatus.isNetworkConnected(this))
        {
            this.statusTextView.setText("Please connect to the internet and try again");
            this.retryButton.setVisibility(View.VISIBLE);
            this.retryButton.setEnabled(true);
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.retryButton.setVisibility(View.GONE);
            this.retryButton.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            this.viewModel.authenticateDevice(this);
        }
        // The retry click repeats the connected branch above without rechecking the network. A
        // failure comes back through the observer, which shows the button again.
        this.retryButton.setOnClickListener(view ->
        {
            this.retryButton.setVisibility(View.GONE);
            this.retryButton.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            this.statusTextView.setText(getResources().getText(R.string.device_registration_status));
            this.viewModel.authenticateDevice(this);
        });
    }
}
