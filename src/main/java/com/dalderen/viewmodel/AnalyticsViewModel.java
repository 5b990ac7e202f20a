/*
 * Exposes the application's FirebaseAnalytics instance, fetched once in the constructor through
 * CommonUtils, so a screen can log events without building its own.
 */
package com.dalderen.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.repository.UserRepository;

public class AnalyticsViewModel extends AndroidViewModel {

    private UserRepository userDao;
    private FirebaseAnalytics analytics;

    public AnalyticsViewModel(Application application) {
        super(application);
        this.userDao = new UserRepository(application);
        this.analytics = CommonUtils.getAnalytics(application);
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }
}
