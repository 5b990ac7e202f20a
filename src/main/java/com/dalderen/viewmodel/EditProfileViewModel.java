/*
 * Edits the signed-in user's profile: it saves and reads the local User, unlinks the account,
 * uploads a new profile picture to Firebase Storage and pushes profile changes to the server.
 * updateProfile reports on uploadResponse while refreshProfile reports on profileResponse, so a
 * screen observes whichever matches the call it made. A picture upload runs through a Firebase
 * task chain. The profile update starts only after that chain succeeds, and it carries the new
 * download URL.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.dalderen.chat.ProfileRepository;
import com.dalderen.chat.model.User;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.RandomStringUtils;

import java.io.File;

public class EditProfileViewModel extends AndroidViewModel {
    private UserRepository userDao;
    private MutableLiveData<ServiceResponse> profileResponse = new MutableLiveData<>();
    private FirebaseAnalytics analytics;
    private PostRepository postDao;
    private MutableLiveData<ServiceResponse> uploadResponse = new MutableLiveData<>();
    private ProfileRepository profileRepo;

    public EditProfileViewModel(Application application) {
        super(application);
        userDao = new UserRepository(application);
        postDao = new PostRepository(application);
        profileRepo = new ProfileRepository(application);
        analytics = CommonUtils.getAnalytics(application);
    }

    public void unlinkAccount(Context context) {
        // With no signed-in user nothing happens, so the local row and the linked flag stay as
        // they are.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The email is taken first and is the key for deleting the local user row after
            // signing out.
            String email = user.getEmail();
            FirebaseAuth.getInstance().signOut();
            userDao.deleteUser(email);
            // commit writes synchronously, so the flag is cleared in storage before this method
            // returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ACCOUNT_LINKED_LOCALLY", false).commit();
        }
    }

    public void saveUser(User settings) {
        // A null user is only logged; nothing is saved.
        if (settings == null) {
            Log.e("com.dalderen", "Null user object supplied to saveUserOrUpdate in EditProfileViewModel");
            return;
        }
        userDao.saveUser(settings);
    }

    /**
     * Uploads the given picture, if any, to cloud storage, sets its download URL
     * as the user's photo and then updates the profile.
     */
    public void updateProfile(String filePath, User user) {
        // A null user stops before any upload or request, and no response is posted, so
        // uploadResponse observers hear nothing.
        if (user == null) {
            Log.e("com.dalderen", "Null user object supplied to saveUserOrUpdate in EditProfileViewModel");
            return;
        }

        // With no picture, only the profile update and the analytics event run; with one, they run
        // once the picture is uploaded.
        if (filePath == null || filePath.isEmpty()) {
            ThreadHelper.runInBackground(
                    v -> profileRepo.updateProfile(user, uploadResponse)
            );
            ThreadHelper.runInBackground(v ->
                    AnalyticsEvents.logUpdateProfile(analytics)
            );
            return;
        }
        String[] splitFileName = filePath.split("\\.");
        // The name is ten random alphanumerics, lowercased, plus the text after the last dot. For
        // "/sdcard/pics/me.photo.jpg" the split ends in "jpg", giving a name such as
        // "k3x9a0bq2m.jpg". The random part keeps successive uploads under different names.
        String randomFileName = RandomStringUtils.randomAlphanumeric(10)
                .toLowerCase() + "." + splitFileName[splitFileName.length - 1];
        File file = new File(filePath);
        Uri fileUri = Uri.fromFile(file);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        String imageUrl = "images/profile/{userId}/{fileName}";
        // The object path is images/profile/ followed by the user's uuid and the random name, so
        // each user's pictures share one folder.
        StorageReference imageRef =
                storageRef
                        .child(imageUrl
                                .replace("{userId}", user.getUuid())
                                .replace("{fileName}", randomFileName));
        imageRef.putFile(fileUri).continueWithTask(task -> {
            if (!task.isSuccessful()) {
                Exception exception = task.getException();
                Log.e("com.dalderen", "Image upload is not successful", exception);
                // Rethrowing fails the continued task, so the completion listener below takes its
                // failure branch instead of asking for a URL.
                throw exception;
            }
            // Continue with the task to get the download URL
            return imageRef.getDownloadUrl();
        }).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Uri downloadUrl = task.getResult();
                String imageUrlPath = downloadUrl != null ? downloadUrl.toString() : "";
                // An empty URL leaves the existing photoUrl in place, and the profile update still
                // runs.
                if (!imageUrlPath.isEmpty()) {
                    user.setPhotoUrl(imageUrlPath);
                }
                ThreadHelper.runInBackground(
                        v -> profileRepo.updateProfile(user, uploadResponse)
                );
                ThreadHelper.runInBackground(v ->
                        AnalyticsEvents.logUpdateProfile(analytics)
                );
            } else {
                Exception exception = task.getException();
                Log.e("com.dalderen", "Exception while uploading image for new post", exception);
                // setValue works here because Firebase runs completion listeners added without an
                // executor on the main thread.
                uploadResponse.setValue(ServiceResponse.failureServiceResponse(ApiEvent.UPDATE_PROFILE,
                        "Error while uploading your picture. Please try again"));
            }
        });

    }

    public User getUser(String userEmail) {
        return userDao.findByEmail(userEmail);
    }

    public void refreshProfile(User user) {
        ThreadHelper.runInBackground(
                v -> profileRepo.updateUser(user, profileResponse)
        );

    }

    public MutableLiveData<ServiceResponse> getProfileResponse() {
        return profileResponse;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public MutableLiveData<ServiceResponse> getUploadResponse() {
        return uploadResponse;
    }
}
