package com.dalderen.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.listeners.Patterns;
import com.dalderen.viewmodel.AnalyticsViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Date;

public class SettingsActivity extends AppCompatActivity {
    private Button contactButton;

    private SmoothProgressBar progressBar;

    private TextView copyrightText;

    private TextView versionText;

    private Button privacyButton;

    private Button termsButton;

    private Button connectionStatusButton;

    private AnalyticsViewModel viewModel;

    private void setupListeners() {
        contactButton.setOnClickListener(view -> startActivity(new Intent(SettingsActivity.this, ContactUsActivity.class)));

        connectionStatusButton.setOnClickListener(view -> startActivity(new Intent(SettingsActivity.this, ServerStatusActivity.class)));

        // WebViewActivity receives the page address under WEB_VIEW_URL and a localized title under
        // PAGE_TITLE.
        privacyButton.setOnClickListener(view -> {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("WEB_VIEW_URL", "https://acme-social.example/privacy");
            bundle.putString("PAGE_TITLE", getResources().getString(R.string.action_privacy_policy));
            intent.putExtras(bundle);
            startActivity(intent);
            // The event is handed off only after the web view activity has been started.
            ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewPrivacyPolicy(viewModel.getAnalytics()));
        });

        // Same flow as the privacy button, with the terms address, title and event.
        termsButton.setOnClickListener(view -> {
            Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("WEB_VIEW_URL", "https://acme-social.example/terms");
            bundle.putString("PAGE_TITLE", getResources().getString(R.string.action_terms));
            intent.putExtras(bundle);
            startActivity(intent);
            ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewTerms(viewModel.getAnalytics()));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        viewModel = ViewModelProviders.of(this).get(AnalyticsViewModel.class);

        progressBar = findViewById(R.id.waitIcon);
        // The progress bar starts hidden.
        progressBar.setVisibility(View.GONE);

        contactButton = findViewById(R.id.contactBt);
        copyrightText = findViewById(R.id.copyRightTextView);
        versionText = findViewById(R.id.versionTextView);
        privacyButton = findViewById(R.id.privacyBt);
        termsButton = findViewById(R.id.termsBt);
        connectionStatusButton = findViewById(R.id.connectionStatusBt);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The end year comes from the current date through YEAR_FORMAT each time onCreate runs, so
        // the range follows the device clock.
        copyrightText.setText("(c) 2020 - " + Patterns.DateFormats.YEAR_FORMAT.format(new Date()) + " Acme Social");
        versionText.setText("Version 1.3.3");

        setupListeners();
        // Runs on every onCreate, including a recreation after a configuration change, so one
        // visit can log this event more than once.
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewHelp(viewModel.getAnalytics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
