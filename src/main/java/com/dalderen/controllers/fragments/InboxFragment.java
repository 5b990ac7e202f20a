/*
 * Shows the signed-in user's chat conversations as a list and sends unregistered users to a login
 * prompt instead. onCreate gets a HomeViewModel scoped to this fragment, onViewCreated builds the
 * list from the view model's cached contacts and registers three observers, and onResume has the
 * view model publish its chat contacts and opens a WebSocket connection in the background.
 * Responses tagged with the matching ApiEvent fill the adapter, copy the list back into the view
 * model and switch between the list and the empty view. Each handler then resets its LiveData to
 * null so the same response is not handled twice.
 */
package com.dalderen.controllers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalderen.Application;
import com.dalderen.R;
import com.dalderen.adapters.InboxConversationAdapter;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.controllers.activities.ChatContactsActivity;
import com.dalderen.controllers.activities.EditProfileActivity;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.helpers.WebSocketConnector;
import com.dalderen.viewmodel.HomeViewModel;

import java.util.List;

public class InboxFragment extends Fragment {
    private InboxConversationAdapter adapter;
    private HomeViewModel viewModel;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fab;
    private ConstraintLayout emptyView;

    /**
     * Exactly one of the empty view and the list is visible at a time.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The arguments bundle is empty; it only gives the fragment a non-null getArguments().
     */
    public static InboxFragment newInstance() {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The snackbar's LOGIN action opens EditProfileActivity with extras asking it to log in and
     * then return to the main activity on the CHAT tab.
     */
    private void showLoginPrompt() {
        SnackbarHelper.showSnackbar(this.activity, "Please login first", "LOGIN", v -> {
            Bundle editProfileBundle = new Bundle();
            editProfileBundle.putBoolean("LOGIN", true);
            editProfileBundle.putString("REDIRECT_TO", "MAIN_ACTIVITY");
            editProfileBundle.putString("TAB", "CHAT");
            Intent intent = new Intent(getContext(), EditProfileActivity.class);
            intent.putExtras(editProfileBundle);
            startActivity(intent);
        });
    }

    public void setListeners() {
        // Pull-to-refresh is disabled in onViewCreated, so this listener only runs if something
        // enables it again; for a registered user it just stops the spinner without reloading
        // anything.
        this.swipeRefresh.setOnRefreshListener(() -> {
            if (!CommonUtils.isRegisteredUser()) {
                showLoginPrompt();
            } else {
                this.swipeRefresh.setRefreshing(false);
            }
        });
        this.fab.setOnClickListener(v -> {
            if (CommonUtils.isRegisteredUser()) {
                startActivity(new Intent(this.activity, ChatContactsActivity.class));
            } else {
                showLoginPrompt();
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the HomeViewModel to this fragment, so its cached
        // contacts outlive configuration changes but are not shared with other fragments of the
        // activity.
        this.viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        this.activity = requireActivity();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Detaches the three observers registered in onViewCreated, all tied to the view lifecycle
        // owner that is being torn down.
        Application.getNewMessageUpdates().removeObservers(getViewLifecycleOwner());
        this.viewModel.getChatContactsResponse().removeObservers(getViewLifecycleOwner());
        this.viewModel.getConversationsResponse().removeObservers(getViewLifecycleOwner());
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Unregistered users get the prompt and the empty view, and the return skips loading
        // contacts, the badge update and the WebSocket connection.
        if (!CommonUtils.isRegisteredUser()) {
            showLoginPrompt();
            showEmptyState(true);
            return;
        }
        this.viewModel.publishChatContacts();
        // The badge shows whenever at least one conversation exists
        ThreadHelper.runInBackground(v -> {
            long count = this.viewModel.getConversationCount();
            boolean hasConversations = true;
            // The count is read on a background thread and published with postValue, which
            // LiveData accepts off the main thread; a count of 0 posts false and a count of 3
            // posts true.
            if (count <= 0) {
                hasConversations = false;
            }
            Application.getUnreadBadge().postValue(hasConversations);
        });
        ThreadHelper.runInBackground(v -> WebSocketConnector.connectWebSocket(this.activity));
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyView = view.findViewById(R.id.emptyHome);
        this.recyclerView = view.findViewById(R.id.inboxRecyclerView);
        this.swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts disabled, so the swipe gesture does nothing on this screen.
        this.swipeRefresh.setEnabled(false);
        this.fab = view.findViewById(R.id.floatingActionButton);
        this.recyclerView.setVisibility(View.GONE);
        // The adapter starts from the view model's cached contacts, so a recreated view shows the
        // last known list before any response arrives.
        this.adapter = new InboxConversationAdapter(this.activity, this.viewModel.getContacts(), this.viewModel.getCurrentUserId());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
        setListeners();
        this.viewModel.getChatContactsResponse().observe(getViewLifecycleOwner(), serviceResponse -> {
            // Only responses tagged GET_CHAT_CONTACT_LIST_FROM_DB are handled; the null that this
            // handler posts back falls through the first check.
            if (serviceResponse != null && ApiEvent.GET_CHAT_CONTACT_LIST_FROM_DB.equals(serviceResponse.getEvent())) {
                if (serviceResponse.isStatus()) {
                    List<ChatContact> chatContactList = (List) serviceResponse.getObjectData();
                    // A non-empty stored list fills the adapter and the cache; an empty one calls
                    // syncChats only while the SERVER_CHECKED_FOR_CHAT_CONTACT_LIST preference is
                    // false, and otherwise just stops the spinner.
                    if (chatContactList != null && chatContactList.size() > 0) {
                        this.adapter.setConversations(chatContactList);
                        this.recyclerView.setVisibility(View.VISIBLE);
                        this.viewModel.setContacts(chatContactList);
                        this.swipeRefresh.setRefreshing(false);
                    } else if (!this.viewModel.getPrefs().getBoolean("SERVER_CHECKED_FOR_CHAT_CONTACT_LIST", false)) {
                        // Nothing stored locally and the server was not asked yet
                        this.viewModel.syncChats();
                    } else {
                        this.swipeRefresh.setRefreshing(false);
                    }
                } else if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(this.activity, serviceResponse.getMessage());
                }
                // The empty state follows the adapter, not this response, so a failed or empty
                // response keeps any list already shown.
                showEmptyState(this.adapter.getItemCount() <= 0);
                // After the reset, an observer registered later, for example on a recreated view,
                // receives null instead of replaying this response.
                this.viewModel.getChatContactsResponse().postValue(null);
            }
        });
        this.viewModel.getConversationsResponse().observe(getViewLifecycleOwner(), serviceResponse -> {
            // Handles the list tagged GET_CHAT_CONTACT_LIST_FROM_INTERNET like the stored list,
            // except that an empty result leaves the adapter untouched and starts no further sync.
            if (serviceResponse != null && ApiEvent.GET_CHAT_CONTACT_LIST_FROM_INTERNET.equals(serviceResponse.getEvent())) {
                if (serviceResponse.isStatus()) {
                    List<ChatContact> chatContactList = (List) serviceResponse.getObjectData();
                    if (chatContactList != null && chatContactList.size() > 0) {
                        this.adapter.setConversations(chatContactList);
                        this.recyclerView.setVisibility(View.VISIBLE);
                        this.viewModel.setContacts(chatContactList);
                    }
                } else if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(this.activity, serviceResponse.getMessage());
                }
                // isRefreshing() is checked before stopping the refresh spinner.
                if (this.swipeRefresh.isRefreshing()) {
                    this.swipeRefresh.setRefreshing(false);
                }
                showEmptyState(this.adapter.getItemCount() <= 0);
                this.viewModel.getConversationsResponse().postValue(null);
            }
        });
        Application.getNewMessageUpdates().observe(getViewLifecycleOwner(), serviceResponse -> {
            // New WebSocket messages arrive through an application-wide LiveData; only
            // WS_CHAT_MESSAGE_NEW events with a ChatContact payload are applied.
            if (serviceResponse != null && serviceResponse.getObjectData() != null && ApiEvent.WS_CHAT_MESSAGE_NEW.equals(serviceResponse.getEvent())) {
                ChatContact chatUpdate = (ChatContact) serviceResponse.getObjectData();
                // upsertConversation merges the update into the adapter, and the adapter's full
                // list is then copied back into the view model cache.
                this.adapter.upsertConversation(chatUpdate);
                this.recyclerView.setVisibility(View.VISIBLE);
                this.viewModel.setContacts(this.adapter.getConversations());
                if (this.swipeRefresh.isRefreshing()) {
                    this.swipeRefresh.setRefreshing(false);
                }
                // This handler can only hide the empty view, never show it.
                if (this.adapter.getItemCount() > 0) {
                    showEmptyState(false);
                }
                // The LiveData is held by Application, so clearing it to null clears it for every
                // observer of new-message updates, not just this one.
                Application.getNewMessageUpdates().postValue(null);
            }
        });
    }
}
