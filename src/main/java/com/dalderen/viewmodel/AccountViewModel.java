/*
 * Handles account actions for the signed-in Firebase user: signing out with local cleanup, saving
 * and updating the profile, verifying with the server, prefetching the profile picture and
 * redeeming a referral code. Local user writes go through UserRepository on the caller's thread.
 * Network calls run on a background thread through ThreadHelper and report back by posting into
 * LiveData fields, which the screen observes through the getters. The default shared preferences
 * hold flags such as ACCOUNT_LINKED_LOCALLY and REFERRER_INVITATION_CODE.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.chat.model.User;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ProfileRepository;
import com.dalderen.chat.ReferralService;
import com.dalderen.repository.PostRepository;
import com.dalderen.repository.UserRepository;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

public class AccountViewModel extends AndroidViewModel {


    private UserRepository userDao;
    private PostRepository draftDao;
    private ProfileRepository userService;

    /**
     * Receives the result of updateUser, posted by ProfileRepository from the background thread.
     */
    private MutableLiveData<ServiceResponse> profileResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> linkResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> verifyAccountResponse = new MutableLiveData<>();
    private FirebaseAnalytics analytics;
    private SharedPreferences preferences;
    private ReferralService referralService;

    public AccountViewModel(Application application) {
        super(application);
        this.referralService = new ReferralService(application);
        this.userDao = new UserRepository(application);
        this.draftDao = new PostRepository(application);
        this.userService = new ProfileRepository(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * With no signed-in user nothing changes, and that includes the ACCOUNT_LINKED_LOCALLY flag.
     */
    public void unlinkAccount(Context context) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null) {
            // The email is read before signOut because getCurrentUser no longer returns this user
            // after sign-out, and the email is the key for deleting the local user row.
            String userId = currentUser.getEmail();

            FirebaseAuth.getInstance().signOut();
            userDao.deleteUser(userId);
            // commit writes the flag synchronously, so a read made right after this method returns
            // already sees false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ACCOUNT_LINKED_LOCALLY", false).commit();
        }
    }

    /**
     * Writes on the caller's thread. A null user is logged and dropped, so the repository is never
     * called with null.
     */
    public void saveUser(User user) {
        if (user == null) {
            Log.e("com.example.social", "Null user object supplied to saveUserOrUpdate in EditProfileViewModel");
            return;
        }
        userDao.saveUser(user);
    }

    public void updateUser(User user) {
        // The user is passed on unchecked. The call returns at once, and the outcome reaches
        // observers of profileResponse.
        ThreadHelper.runInBackground(unused -> userService.updateProfile(user, profileResponse));
    }

    /**
     * Verifies the signed-in account with the server; the profile comes back on
     * verifyAccountResponse as VERIFY_ACCOUNT.
     */
    public void verifyAccount(User user) {
        ThreadHelper.runInBackground(unused -> userService.verifyAccount(user, verifyAccountResponse));
    }

    public MutableLiveData<ServiceResponse> getVerifyAccountResponse() {
        return verifyAccountResponse;
    }

    /**
     * Fetches the signed-in user's picture into the image cache, so the profile screens show it
     * without waiting. A user without a picture is skipped.
     */
    public void downloadUserImage() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The picture URL comes from the local user table, keyed by the Firebase email, so a user
        // never stored through saveUser is skipped just like one without a picture.
        User user = currentUser != null ? userDao.findByEmail(currentUser.getEmail()) : null;
        if (user == null || StringUtils.isBlank(user.getPhotoUrl())) {
            return;
        }
        // submit starts the download without blocking, and the returned future is not kept, so
        // this method does not wait for the download or see its result.
        Glide.with(getApplication()).downloadOnly().load(user.getPhotoUrl()).submit();
    }

    public MutableLiveData<ServiceResponse> getProfileResponse() {
        return profileResponse;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Redeems the stored referrer code in the background; an empty or missing code, as judged by
     * StringUtils.isBlank, skips the call.
     */
    public void applyReferralCode() {
        // The "" default makes a missing key and an empty value take the same early return.
        String referrerCode = this.preferences.getString("REFERRER_INVITATION_CODE", "");
        if (StringUtils.isBlank(referrerCode)) {
            return;
        }

        // The response target is null, so no result is posted to any observer here.
        ThreadHelper.runInBackground(unused -> referralService.saveUserReferral(preferences, referrerCode, null));
    }


}
