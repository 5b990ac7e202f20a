/*
 * Sends a chat invitation by email in two chained steps. Pressing send validates the address,
 * saves the address and the message in fields, disables the form and asks ReferralViewModel2 for a
 * referral code. The referral observer then calls sendChatRequest with those saved values, and the
 * send observer reports the result, clears the form and enables it again. The fields carry state
 * between the click and the two observers, so they must be set before fetchReferralLink is called.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.listeners.Patterns;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.viewmodel.ReferralViewModel2;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.commons.lang3.StringUtils;

public class ChatInviteActivity extends AppCompatActivity {

    private ReferralViewModel2 viewModel;

    private Button sendButton;
    private EditText emailInput;
    private EditText messageInput;
    private SmoothProgressBar progressBar;

    /**
     * Set on each valid send and read by the referral observer. referralCode keeps its last
     * fetched value and stays null until a fetch succeeds.
     */
    private String recipientEmail;
    private String referralCode;
    private String message;

    /**
     * Disabling the form during a request stops a second send from overwriting the saved email and
     * message before the first request completes.
     */
    private void setFormEnabled(boolean enable) {
        sendButton.setEnabled(enable);
        emailInput.setEnabled(enable);
        messageInput.setEnabled(enable);
    }

    private void clearFields() {
        emailInput.setText(null);
        messageInput.setText(null);
    }

    public void setupListeners() {
        sendButton.setOnClickListener(v -> {
            CommonUtils.hideKeyboard(ChatInviteActivity.this, v);

            String email = emailInput.getText().toString();

            // Blank input, including whitespace only, is rejected before the pattern check, and
            // each check shows its own snackbar.
            if (StringUtils.isBlank(email)) {
                SnackbarHelper.showSnackbar(ChatInviteActivity.this, "Email is required");
                return;
            }

            if (!Patterns.EMAIL_PATTERN.matcher(email).matches()) {
                SnackbarHelper.showSnackbar(ChatInviteActivity.this, "Invalid email. Please correct it");
                return;
            }

            recipientEmail = email;
            progressBar.setVisibility(View.VISIBLE);
            setFormEnabled(false);

            // The message is not validated, so an empty one is passed on as it is.
            message = messageInput.getText().toString();

            viewModel.fetchReferralLink();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_invite);
        viewModel = ViewModelProviders.of(ChatInviteActivity.this).get(ReferralViewModel2.class);

        emailInput = findViewById(R.id.emailEditText);
        messageInput = findViewById(R.id.messageEditText);
        progressBar = findViewById(R.id.waitIcon);
        sendButton = findViewById(R.id.postBt);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The progress bar starts hidden and is shown only while a send is in flight.
        progressBar.setVisibility(View.GONE);

        // fetch referral code
        viewModel.getReferralResponse().observe(this, response -> {
            if(response != null && ApiEvent.GET_REFERRAL_CODE.equals(response.getEvent())) {
                // On failure or null data the request is still sent, carrying the code from an
                // earlier successful fetch, or null.
                if(response.isStatus() && response.getObjectData() != null) {
                    referralCode = (String) response.getObjectData();
                }

                // send the request
                viewModel.sendChatRequest(recipientEmail, message, referralCode);
            }
        });

        // send referral link
        viewModel.getResponse().observe(this, response -> {
            if(response != null && ApiEvent.SEND_CHAT_REQUEST.equals(response.getEvent())) {
                if(response.isStatus()) {
                    Dialogs.showConfirmDialog(
                            ChatInviteActivity.this,
                            "",
                            "Invitation sent successfully",
                            "",
                            null
                    );
                } else {
                    if(!StringUtils.isBlank(response.getMessage())) {
                        SnackbarHelper.showSnackbar(
                                ChatInviteActivity.this,
                                response.getMessage()
                        );
                    }
                }
                // These run after success and failure alike, so the form is cleared even when
                // sending failed.
                progressBar.setVisibility(View.GONE);
                clearFields();
                setFormEnabled(true);
            }
        });

        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
