/*
 * Sends a contact-us message through ContactUsService in the background and exposes the outcome on
 * contactResponse. It also hands out a locally stored User and the analytics instance for the
 * screen to log with.
 */
package com.dalderen.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.chat.ContactUsService;
import com.dalderen.chat.model.User;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.repository.UserRepository;
import com.dalderen.requests.ContactUsRequest;
import com.dalderen.response.ServiceResponse;

public class ContactUsViewModel extends AndroidViewModel {
    private MutableLiveData<ServiceResponse> contactResponse = new MutableLiveData<>();
    private ContactUsService contactRepo;
    private UserRepository userDao;
    private FirebaseAnalytics analytics;

    public ContactUsViewModel(Application application) {
        super(application);
        contactRepo = new ContactUsService(application);
        userDao = new UserRepository(application);
        analytics = CommonUtils.getAnalytics(application);
    }

    public void sendContactRequest(ContactUsRequest request) {
        // The request object is passed on unchanged; observe contactResponse before calling, since
        // that is the only place the result appears.
        ThreadHelper.runInBackground(
                v -> contactRepo.sendContactUsMessage(request, contactResponse)
        );
    }

    public User getUser(String userId) {
        // The userId argument is used as the email key of the local lookup.
        return userDao.findByEmail(userId);
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public MutableLiveData<ServiceResponse> getContactResponse() {
        return contactResponse;
    }
}
