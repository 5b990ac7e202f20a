// Stand-in for FirebaseUI Auth's sign-in screens (firebase-ui-auth is not usable here): a name and
// an email are typed, and the account is signed in with the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Views are built in code (tags "name", "email" and "continue"); the result is RESULT_OK with an
 * IdpResponse, or RESULT_CANCELED with a merge-conflict IdpResponse for an anonymous upgrade whose
 * email belongs to another user.
 */
public class SignInActivity extends Activity {

    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    static final String EXTRA_ANONYMOUS_UPGRADE = "com.firebase.ui.auth.extra.ANONYMOUS_UPGRADE";

    private EditText nameField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nameField = new EditText(this);
        nameField.setTag("name");
        nameField.setHint("Name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        emailField = new EditText(this);
        emailField.setTag("email");
        emailField.setHint("Email");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button continueButton = new Button(this);
        continueButton.setTag("continue");
        continueButton.setText("Continue");
        continueButton.setOnClickListener(v -> signIn());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameField);
        layout.addView(emailField);
        layout.addView(continueButton);
        setContentView(layout);
    }

    private void signIn() {
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        AuthCredential credential = new AuthCredential(email, name);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        boolean upgrade = getIntent().getBooleanExtra(EXTRA_ANONYMOUS_UPGRADE, false)
                && currentUser != null && currentUser.isAnonymous();
        // The stand-in's tasks are complete when returned.
        Task<AuthResult> task = upgrade
                ? currentUser.linkWithCredential(credential)
                : FirebaseAuth.getInstance().signInWithCredential(credential);

        if (task.isSuccessful()) {
            setResult(RESULT_OK, new IdpResponse(email, name, null).toIntent());
        } else {
            FirebaseUiException conflict = new FirebaseUiException(
                    IdpResponse.ANONYMOUS_UPGRADE_MERGE_CONFLICT, "User account merge conflict");
            setResult(RESULT_CANCELED, new IdpResponse(email, name, conflict).toIntent());
        }
        finish();
    }
}
