/*
 * Loads two values from ReferralViewModel, each through its own LiveData: the user's referral link
 * and the count of users who joined with it. The progress bar follows only the link request. The
 * count fills its text when a successful response arrives and otherwise stays as it is. The share
 * button sends the stored referralLink as plain text through a system chooser.
 */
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
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.viewmodel.ReferralViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.commons.lang3.StringUtils;

/**
 * Refer a friend: shows the user's own invitation link and how many users joined with it. The
 * share button stays disabled until the link has arrived.
 */
public class ReferralActivity extends AppCompatActivity {

    private ReferralViewModel viewModel;

    private TextView linkText;
    private TextView countText;
    private Button shareButton;
    private SmoothProgressBar progressBar;

    /**
     * Set only by a successful link response; the share button reads it.
     */
    private String referralLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        viewModel = ViewModelProviders.of(ReferralActivity.this).get(ReferralViewModel.class);

        linkText = findViewById(R.id.referralLinkText);
        countText = findViewById(R.id.referredCountText);
        shareButton = findViewById(R.id.shareBt);
        progressBar = findViewById(R.id.waitIcon);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.referral_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        shareButton.setEnabled(false);
        // Hidden by the link observer on any GET_REFERRAL_CODE response, success or failure.
        progressBar.setVisibility(View.VISIBLE);

        // own referral link, from the cache or built from the server's referral code
        viewModel.getReferralLinkResponse().observe(this, response -> {
            if (response != null && ApiEvent.GET_REFERRAL_CODE.equals(response.getEvent())) {
                if (response.isStatus() && response.getObjectData() != null) {
                    referralLink = (String) response.getObjectData();
                    linkText.setText(referralLink);
                    shareButton.setEnabled(true);
                } else if (!StringUtils.isBlank(response.getMessage())) {
                    SnackbarHelper.showSnackbar(ReferralActivity.this, response.getMessage());
                }
                progressBar.setVisibility(View.GONE);
            }
        });

        // number of users who redeemed the code
        viewModel.getReferredCountResponse().observe(this, response -> {
            // Failures are not shown; the count text keeps whatever the layout gave it.
            if (response != null && ApiEvent.GET_REFERRED_USERS_COUNT.equals(response.getEvent())
                    && response.isStatus() && response.getObjectData() != null) {
                countText.setText((String) response.getObjectData());
            }
        });

        shareButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Sends the link alone as the shared text.
            intent.putExtra(Intent.EXTRA_TEXT, referralLink);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.referral_title)));
        });

        // Both requests start only after their observers are registered.
        viewModel.loadReferralLink();
        viewModel.loadReferredCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
