// Stand-in for Firebase's FirebaseInstanceId (firebase-iid's needs a google-services configuration
// and Google's instance-id servers): this install's push token is made once, in this process's
// memory, and every caller gets that same token. The start command hands it to onNewToken at the
// first start, as Firebase messaging does.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = "phone-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
