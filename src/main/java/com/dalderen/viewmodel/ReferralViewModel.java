/*
 * Provides the referral link, the referral code and the referred-user count. Each is fetched on a
 * background thread and delivered on its own LiveData. The link is read from the
 * FULL_REFERRAL_LINK preference when present, and only a blank value triggers a server request.
 * The code and the count always come from ReferralService.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ReferralService;
import com.dalderen.response.ServiceResponse;

import org.apache.commons.lang3.StringUtils;

public class ReferralViewModel extends AndroidViewModel {

    private MutableLiveData<ServiceResponse> referralLinkResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> referralCodeResponse = new MutableLiveData<>();
    private MutableLiveData<ServiceResponse> referredCountResponse = new MutableLiveData<>();
    private ReferralService referralService;
    private SharedPreferences preferences;

    public ReferralViewModel(Application application) {
        super(application);
        this.referralService = new ReferralService(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public void loadReferralLink() {
        ThreadHelper.runInBackground(unused -> {
            // The preference is read inside the background task, not on the caller's thread.
            String fullReferralLink = this.preferences.getString("FULL_REFERRAL_LINK", "");
            if (!StringUtils.isBlank(fullReferralLink)) {
                // A cached link is posted as a success tagged GET_REFERRAL_CODE, so observers
                // handle it the same way as a server answer.
                referralLinkResponse.postValue(ServiceResponse.successServiceResponse(
                        ApiEvent.GET_REFERRAL_CODE, "Operation successful", fullReferralLink));
            } else {
                // Same service call as fetchReferralCode, but its result goes to
                // referralLinkResponse instead of referralCodeResponse.
                referralService.getReferralCode(preferences, referralLinkResponse);
            }
         });
    }

    public MutableLiveData<ServiceResponse> getReferralLinkResponse() {
        return referralLinkResponse;
    }

    public void fetchReferralCode() {
        // Always asks the server; unlike loadReferralLink, no preference is checked first.
        ThreadHelper.runInBackground(unused -> referralService.getReferralCode(preferences, referralCodeResponse));
    }

    public MutableLiveData<ServiceResponse> getReferralCodeResponse() {
        return referralCodeResponse;
    }

    /**
     * Asks the server how many users redeemed the caller's referral code; the count arrives as a
     * string through referredCountResponse.
     */
    public void loadReferredCount() {
        ThreadHelper.runInBackground(unused -> referralService.getReferredUsersCount(preferences, referredCountResponse));
    }

    public MutableLiveData<ServiceResponse> getReferredCountResponse() {
        return referredCountResponse;
    }
}
