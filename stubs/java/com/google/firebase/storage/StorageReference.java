// Stand-in for Firebase Storage's StorageReference (firebase-storage is not served): a path on the
// stand-in server; putFile PUTs the file's bytes to <server>/storage/<path>, which serves them.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, url());
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(url()));
    }

    // Each path segment is encoded, the slashes kept.
    private String url() {
        StringBuilder url = new StringBuilder(FirebaseStorage.server()).append("/storage");
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                url.append('/').append(Uri.encode(segment));
            }
        }
        return url.toString();
    }
}
