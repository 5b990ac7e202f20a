/*
 * Sends a chat request that carries a referral link, and fetches that link. Each operation runs on
 * a background thread and reports into its own LiveData: response for the chat request and
 * referralResponse for the link. fetchReferralLink answers from the FULL_REFERRAL_LINK preference
 * when it holds a non-blank value, and asks ReferralService only otherwise.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.ChatMessageSender;
import com.dalderen.chat.ReferralService;
import com.dalderen.response.ServiceResponse;

public class ReferralViewModel2 extends  AndroidViewModel {


    private MutableLiveData<ServiceResponse> response;
    private ChatMessageSender requestSender;
    private FirebaseAnalytics analytics;

    private MutableLiveData<ServiceResponse> referralResponse;
    private ReferralService linkLoader;

    private final SharedPreferences preferences;

    public ReferralViewModel2(Application application) {
        super(application);
        this.response = new MutableLiveData<>();
        requestSender = new ChatMessageSender(application);
        this.analytics = CommonUtils.getAnalytics(application);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
        this.referralResponse = new MutableLiveData<>();
        linkLoader = new ReferralService(application);
    }

    public void sendChatRequest(String email, String message, String referralLink) {
        // email, message and referralLink go to ChatMessageSender unchanged, along with the shared
        // preferences.
        ThreadHelper.runInBackground(v -> requestSender.sendChatMessage(preferences, email, message, referralLink, response));
    }

    public MutableLiveData<ServiceResponse> getResponse() {
        return response;
    }

    public void fetchReferralLink()
    {
        ThreadHelper.runInBackground(v -> {
            String referralLink =  preferences.getString("FULL_REFERRAL_LINK","");
            // A missing key yields the default, which isBlank treats the same as an empty or
            // all-whitespace value, so any of these falls through to the network request.
            if (!org.apache.commons.lang3.StringUtils.isBlank(referralLink)) {
                referralResponse.postValue(ServiceResponse.successServiceResponse(ApiEvent.GET_REFERRAL_CODE,"Operation successful",referralLink));
            } else {
                linkLoader.getReferralCode(preferences, referralResponse);
            }
        });
    }



    public MutableLiveData<ServiceResponse> getReferralResponse() {
        return referralResponse;
    }
}
