package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.u;
import androidx.preference.PreferenceManager;

import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ReferralService;
import com.dalderen.response.ServiceResponse;

import h.a.a.a.e_2;

public class ReferralViewModel extends AndroidViewModel {

    private u<ServiceResponse> referralLinkResponse = new u<>();
    private u<ServiceResponse> referralCodeResponse = new u<>();
    private ReferralService referralService;
    private SharedPreferences preferences;

    public ReferralViewModel(Application application) {
        super(application);
        this.referralService = new ReferralService(application);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * A cached FULL_REFERRAL_LINK is returned directly as GET_REFERRAL_CODE success; only an empty
     * one triggers a network fetch.
     */
    public void loadReferralLink() {
        ThreadHelper.runInBackground(unused -> {
            String fullReferralLink = this.preferences.getString("FULL_REFERRAL_LINK", "");
            if (!e_2.b(fullReferralLink)) {
                referralLinkResponse.a(ServiceResponse.successServiceResponse(
                        ApiEvent.GET_REFERRAL_CODE, "Operation successful", fullReferralLink));
            } else {
                referralService.fetchReferralLink(preferences, referralLinkResponse);
            }
         });
    }

    public u<ServiceResponse> getReferralLinkResponse() {
        return referralLinkResponse;
    }

    /**
     * Fetches the referral code in the background; the result arrives via referralCodeResponse.
     */
    public void fetchReferralCode() {
        ThreadHelper.runInBackground(unused -> referralService.fetchReferralCode(preferences, referralCodeResponse));
    }

    public u<ServiceResponse> getReferralCodeResponse() {
        return referralCodeResponse;
    }
}
