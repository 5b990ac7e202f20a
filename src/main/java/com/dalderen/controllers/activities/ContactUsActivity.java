/*
 * Lets a user send a feedback message. The send button validates the message, builds a
 * ContactUsRequest with sender details and hands it to ContactUsViewModel, and an observer on its
 * contact response reports the outcome. Sender name and email come from the locally stored User
 * when the signed-in, non-anonymous Firebase account has both, and their input rows are then
 * hidden; otherwise they are typed in. While a request is pending the inputs and button are
 * disabled and the progress bar shows, and the observer undoes this whatever the result. Screen
 * views and sends are logged to analytics on a background thread.
 */
package com.dalderen.controllers.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.ContactUsViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.Dialogs;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.requests.ContactUsRequest;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ContactUsActivity extends AppCompatActivity
{
    private Button saveButton;
    private EditText emailEditText;
    private EditText nameEditText;
    private EditText messageEditText;
    private SmoothProgressBar progressBar;
    /**
     * Stored profile for the signed-in Firebase email. It stays null for a signed-out or anonymous
     * user, which makes the send button require typed name and email.
     */
    private User user;
    private LinearLayout nameLayout;
    private LinearLayout emailLayout;
    ContactUsViewModel viewModel;

    /**
     * Toggles the three text fields and the send button together. The null checks let it be called
     * before onCreate has looked the views up.
     */
    private void setInputsEnabled(boolean enabled)
    {
        if (this.nameEditText != null) {
            this.nameEditText.setEnabled(enabled);
        }
        if (this.emailEditText != null) {
            this.emailEditText.setEnabled(enabled);
        }
        if (this.messageEditText != null) {
            this.messageEditText.setEnabled(enabled);
        }
        if (this.saveButton != null) {
            this.saveButton.setEnabled(enabled);
        }
    }

    private void setupSendButton()
    {
        this.saveButton.setOnClickListener(view ->
        {
            // This check uses the untrimmed text, so a message of only spaces passes it. It then
            // trims to an empty string, splits into one piece and falls to the "describe further"
            // branch.
            if (this.messageEditText.getText() == null || this.messageEditText.getText().toString().isEmpty()) {
                SnackbarHelper.showSnackbar(this, "Message should not be empty");
            } else if (this.messageEditText.getText().toString().trim().split("\\s").length >= 4) {
                ContactUsRequest contactUsRequest = new ContactUsRequest();
                contactUsRequest.setMessage(this.messageEditText.getText().toString().trim());
                // A stored user with a name and email supplies sender details, as the name and email
                // fields are hidden for them; otherwise the typed fields are read.
                if (this.user != null && this.user.getName() != null && this.user.getEmail() != null) {
                    contactUsRequest.setSenderEmail(this.user.getEmail());
                    contactUsRequest.setSenderName(this.user.getName());
                } else if (this.nameEditText.getText() == null || this.nameEditText.getText().toString().isEmpty() || this.emailEditText.getText() == null || this.emailEditText.getText().toString().isEmpty()) {
                    SnackbarHelper.showSnackbar(this, "Name and email is required");
                    return;
                } else {
                    contactUsRequest.setSenderName(this.nameEditText.getText().toString().trim());
                    contactUsRequest.setSenderEmail(this.emailEditText.getText().toString().trim());
                }
                // The inputs stay disabled until the contact response observer re-enables them,
                // which blocks a second send of the same message.
                setInputsEnabled(false);
                this.progressBar.setVisibility(View.VISIBLE);
                this.viewModel.sendContactRequest(contactUsRequest);
                // The send is logged when the request is handed over, not when it succeeds, and
                // the analytics call runs off the main thread.
                ThreadHelper.runInBackground(ignored ->
                {
                    AnalyticsEvents.logSendContactUs(this.viewModel.getAnalytics());
                });
            } else {
                SnackbarHelper.showSnackbar(this, "Please describe your message further");
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact_us);
        this.viewModel = ViewModelProviders.of(this).get(ContactUsViewModel.class);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.saveButton = (Button) findViewById(R.id.saveBt);
        this.messageEditText = (EditText) findViewById(R.id.messageEditText);
        this.emailEditText = (EditText) findViewById(R.id.emailEditText);
        this.nameEditText = (EditText) findViewById(R.id.nameEditText);
        this.progressBar = (SmoothProgressBar) findViewById(R.id.waitIcon);
        this.nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
        this.emailLayout = (LinearLayout) findViewById(R.id.emailLayout);

        this.progressBar.setVisibility(View.GONE);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Anonymous or signed-out users get no stored profile, so both rows stay visible. The
        // visibility test matches the one in setupSendButton, so a hidden row is never the one
        // sender details are read from.
        if (firebaseUser != null && !firebaseUser.isAnonymous())
        {
            this.user = this.viewModel.getUser(firebaseUser.getEmail());
            User user = this.user;
            if (user != null && user.getName() != null && this.user.getEmail() != null) {
                this.nameLayout.setVisibility(View.GONE);
                this.emailLayout.setVisibility(View.GONE);
            }
        }
        this.viewModel.getContactResponse().observe(this, serviceResponse ->
        {
            // Null values and responses for other events are skipped.
            if (serviceResponse == null || !ApiEvent.SEND_CONTACT_US_MESSAGE.equals(serviceResponse.getEvent())) {
                return;
            }
            if (serviceResponse.isStatus()) {
                Dialogs.showAlert(this, "Thank you for your message \ud83e\udd1d. We will surely work on it and reach out if we need more clarification");
            } else if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                SnackbarHelper.showSnackbar(this, serviceResponse.getMessage());
            }
            // On both success and failure the message box is cleared and the form re-enabled. A
            // failure without a message shows nothing but still clears the text.
            this.messageEditText.setText("");
            setInputsEnabled(true);
            this.progressBar.setVisibility(View.GONE);
        });
        setupSendButton();
        // The screen view is logged once per onCreate, including recreations.
        ThreadHelper.runInBackground(ignored ->
        {
            AnalyticsEvents.logViewContactUs(this.viewModel.getAnalytics());
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The up arrow enabled in onCreate behaves like the back button.
        if (menuItem.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
