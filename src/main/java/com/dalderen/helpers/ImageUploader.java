/*
 * Uploads a local image file to Firebase Storage and reports the outcome through a LiveData
 * holder. Input is checked first, and a path that already starts with 'http' is treated as remote
 * and returned as success without an upload. Otherwise the file gets a random name in a per-user
 * storage folder and is uploaded, and its download URL is fetched only after the upload succeeds.
 * The method returns at once and the URL or a failure arrives later, so callers observe deferred;
 * a null deferred still runs the upload but reports nothing.
 */
package com.dalderen.helpers;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dalderen.chat.model.User;
import com.dalderen.events.ApiEvent;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.RandomStringUtils;

import java.io.File;

public class ImageUploader {

    public static void uploadImage(String imageUrl, User user, MutableLiveData<ServiceResponse> deferred) {
        Log.d("com.dalderen", "fileName in uploadImageToFirebase: " + imageUrl);
        ApiEvent apiEvent = ApiEvent.UPLOAD_FILE_TO_FIREBASE;
        // A missing user and a null or empty path all post the same message used for upload
        // errors, so the observer cannot tell these cases apart.
        if (user == null || imageUrl == null || imageUrl.isEmpty()) {
            if (deferred != null) {
                deferred.postValue(ServiceResponse.failureServiceResponse(
                        apiEvent,
                        "Error while uploading your picture. Please try again"));
            }
            return;
        }
        // already a remote url, nothing to upload
        if (imageUrl.startsWith("http")) {
            if (deferred != null) {
                deferred.postValue(ServiceResponse.successServiceResponse(
                        apiEvent,
                        "Operation successful",
                        imageUrl));
            }
            return;
        }
        // The extension is whatever follows the last dot. For a path ending in photo.JPG, split
        // gives [..., 'JPG'], and the new name is ten random lowercase letters or digits plus
        // '.JPG'.
        String[] fileParts = imageUrl.split("\\.");
        // A random name keeps two uploads by the same user from overwriting each other, unless the
        // ten characters happen to collide.
        String nonPrefixName = RandomStringUtils.randomAlphanumeric(10).toLowerCase();
        String newFileName = nonPrefixName
                .concat(".")
                .concat(fileParts[fileParts.length - 1]);

        Uri contentUri = Uri.fromFile(new File(imageUrl));

        FirebaseStorage storage = FirebaseStorage.getInstance();
        String dest = "images/posts/{userId}/{fileName}";
        // This yields images/posts/<user uuid>/<new file name>, so all of one user's uploads share
        // a folder.
        dest = dest.replace("{userId}", user.getUuid())
                .replace("{fileName}", newFileName);
        StorageReference storageRef = storage
                .getReference()
                .child(dest);

        // Upload and URL lookup are chained, so getDownloadUrl is only requested after putFile has
        // finished.
        storageRef.putFile(contentUri)
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            Log.e("com.dalderen", "Image upload is not successful", exception);
                            // Rethrowing fails the chained task, so the error reaches onComplete
                            // below and no URL is requested for a file that was not stored.
                            throw exception;
                        } else {
                            return storageRef.getDownloadUrl();
                        }
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // A failure from either step, the upload or the URL lookup, arrives here.
                        if (!task.isSuccessful()) {
                            Log.e("com.dalderen", "Exception while uploading image for new post", task.getException());
                            if (deferred != null) {
                                deferred.postValue(ServiceResponse.failureServiceResponse(
                                        apiEvent,
                                        "Error while uploading your picture. Please try again"));
                            }
                            return;
                        }
                        Uri downloadUri = task.getResult();
                        // A completed task with no URI is reported as a failed upload.
                        if (downloadUri == null && deferred != null) {
                            deferred.postValue(ServiceResponse.failureServiceResponse(
                                    apiEvent,
                                    "Error while uploading your picture. Please try again"));
                            return;
                        }

                        if (deferred != null) {
                            // postValue can be called from any thread and delivers to observers on
                            // the main thread; if several values are posted before delivery, only
                            // the latest is kept.
                            deferred.postValue(ServiceResponse.successServiceResponse(
                                    apiEvent,
                                    "Operation successful",
                                    downloadUri.toString()));
                        }
                    }
                });
    }
}
