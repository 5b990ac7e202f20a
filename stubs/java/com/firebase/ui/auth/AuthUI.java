// Stand-in for FirebaseUI Auth's AuthUI (firebase-ui-auth needs firebase-auth, which is not
// served): its sign-in intent opens SignInActivity, where a name and an email are typed.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

public class AuthUI {

    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {

        private IdpConfig() {
        }

        public static final class GoogleBuilder {

            // The stand-in screen always gives the profile name and the email the scopes ask for.
            public GoogleBuilder setScopes(List<String> scopes) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static final class SignInIntentBuilder {

        private boolean anonymousUpgrade;

        private SignInIntentBuilder() {
        }

        /**
         * An anonymous current user becomes the signed-in account in place (same uid), or the
         * result is a merge conflict when that email belongs to another user.
         */
        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            anonymousUpgrade = true;
            return this;
        }

        // The stand-in screen is the one provider, whatever the list.
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        // No credentials are saved here, so Smart Lock has nothing to do.
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            // Unlike FirebaseUI, whose intent names its own activity, this one names only an
            // action, which resolves only where an activity declares it.
            return new Intent(SignInActivity.ACTION_SIGN_IN)
                    .putExtra(SignInActivity.EXTRA_ANONYMOUS_UPGRADE, anonymousUpgrade);
        }
    }
}
