/*
 * Gives the chat contact screen two LiveData holders. response is passed to the network service
 * when contacts are synced, and dbResponse receives the contacts read from the local database.
 * Both loads run on a background thread through ThreadHelper. The contacts list is separate state
 * that the screen sets and reads back, and neither load writes to it.
 */
package com.dalderen.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.UserNetworkService;
import com.dalderen.repository.ChatContactRepository;
import com.dalderen.response.ServiceResponse;

import java.util.List;

public class ChatContactViewModel extends AndroidViewModel {

    private MutableLiveData<ServiceResponse> response;
    private MutableLiveData<ServiceResponse> dbResponse;
    private List<ChatContact> contacts;

    private UserNetworkService userRemote;
    private  ChatContactRepository chatContactRepository;
    private FirebaseAnalytics analytics;

    private final SharedPreferences preferences;

    public ChatContactViewModel(Application application) {
        super(application);
        this.response = new MutableLiveData<>();
        this.dbResponse = new MutableLiveData<>();
        this.contacts = new java.util.ArrayList<>();

        this.userRemote = new UserNetworkService(application);
        this.chatContactRepository = new ChatContactRepository(application);
        this.analytics = CommonUtils.getAnalytics(application);
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(application);
    }


    public void setContacts(List<ChatContact> contacts) {
        this.contacts = contacts;
    }

    public MutableLiveData<ServiceResponse> getResponse() {
        return response;
    }

    public List<ChatContact> getContacts() {
        return contacts;
    }

    public MutableLiveData<ServiceResponse> getDbResponse() {
        return dbResponse;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void syncContacts() {
        ThreadHelper.runInBackground(v -> {
            // The network service is given the preferences, the repository and the response
            // holder. This call never touches dbResponse.
            userRemote.getChatContactList(preferences, chatContactRepository, response);
        });
    }

    public void loadContactsFromDb() {
        ThreadHelper.runInBackground(v -> {
             // Reads every stored contact newest first, including contacts with no last chat date.
             // postValue hands the result to main-thread observers under
             // GET_CHAT_CONTACT_LIST_FROM_DB with an empty message.
             List<ChatContact> contacts = chatContactRepository.getSortedContacts();
            dbResponse.postValue(ServiceResponse.successServiceResponse(
                    ApiEvent.GET_CHAT_CONTACT_LIST_FROM_DB,
                    "",
                    contacts)
            );
        });
    }
}
