// Stand-in for firebase-iid's InstanceIdResult, as FirebaseInstanceId's stand-in answers it: only the
// token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
