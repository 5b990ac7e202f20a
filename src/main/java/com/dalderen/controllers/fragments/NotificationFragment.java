/*
 * Lists the user's notifications, first from stored messages and then from the server. It shares a
 * HomeViewModel scoped to the host activity, so the message list and unread count are common to
 * every fragment of that activity using it. When the cached list is empty, onViewCreated shows the
 * spinner and loads stored messages; that handler then asks for server notifications, and the
 * response tagged GET_USER_MESSAGE fills the adapter, publishes the unread count and stops the
 * spinner. Pausing the screen resets the unread count to 0 and marks the messages read.
 */
package com.dalderen.controllers.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.adapters.NotificationAdapter;
import com.dalderen.chat.model.Notification;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.server.UserMessageResponse;
import com.dalderen.viewmodel.HomeViewModel;

import java.util.List;

public class NotificationFragment extends Fragment {
    private FragmentActivity activity;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private HomeViewModel viewModel;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    private void setupRefresh() {
        // A swipe runs the same server reload that follows the stored-message load.
        this.swipeRefresh.setOnRefreshListener(() -> this.viewModel.loadNotifications(getContext(), true));
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Scoped to the activity rather than this fragment, so loaded messages survive a recreated
        // view and are shared with sibling fragments.
        this.viewModel = ViewModelProviders.of(this.activity).get(HomeViewModel.class);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        // Leaving the screen counts as reading everything: the unread count is posted as 0 before
        // markMessagesRead runs.
        this.viewModel.getUnreadCountResponse().postValue(0);
        this.viewModel.markMessagesRead();
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyView = view.findViewById(R.id.emptyHome);
        this.recyclerView = view.findViewById(R.id.notificationRecyclerView);
        this.swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark2, R.color.colorPrimary, R.color.colorPrimaryLight, android.R.color.holo_red_light);
        this.swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        // Loading starts only when the cache is empty; with cached messages the list shows them
        // and waits for a manual refresh.
        if (this.viewModel.getMessages().isEmpty()) {
            // The spinner started here keeps running through the stored-message load and stops
            // only in the server response handler.
            this.swipeRefresh.setRefreshing(true);
            this.viewModel.loadDbMessages();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // The adapter is a local captured by both observers, so each view creation gets a fresh
        // adapter over the shared message list.
        NotificationAdapter notificationAdapter = new NotificationAdapter(this.viewModel.getMessages(), this.activity);
        this.recyclerView.setAdapter(notificationAdapter);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // No signed-in user, or isAnonymous() true on it, shows the empty view at once.
        if (firebaseUser == null || firebaseUser.isAnonymous()) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        setupRefresh();
        this.viewModel.getNotificationsResponse().observe(getViewLifecycleOwner(), serviceResponse -> {
            if (serviceResponse != null && ApiEvent.GET_USER_MESSAGE.equals(serviceResponse.getEvent())) {
                Log.d("com.dalderen", "notificationList serviceResponse: " + serviceResponse);
                // A successful response with a non-empty list replaces the adapter contents, the
                // cached messages and the unread count; an empty list changes none of them.
                if (serviceResponse.isStatus() && serviceResponse.getObjectData() != null) {
                    this.viewModel.addReadMessageId("", true);
                    UserMessageResponse userMessageResponse = (UserMessageResponse) serviceResponse.getObjectData();
                    List<Notification> notificationList = userMessageResponse.getNotificationList();
                    if (notificationList != null && !notificationList.isEmpty()) {
                        notificationAdapter.setNotifications(notificationList);
                        this.viewModel.setMessages(notificationList);
                        this.viewModel.getUnreadCountResponse().postValue(userMessageResponse.getUnreadCount());
                        this.emptyView.setVisibility(View.GONE);
                    }
                } else if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(getActivity(), serviceResponse.getMessage());
                }
                // The spinner stops after every server response, successful or not.
                this.swipeRefresh.setRefreshing(false);
                // The empty view is shown whenever the adapter ends up with no items, and is
                // hidden only by a non-empty server list.
                if (notificationAdapter.getItemCount() <= 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                // Cleared with setValue(null) rather than postValue(), unlike the other response handlers.
                this.viewModel.getNotificationsResponse().setValue(null);
            }
        });
        this.viewModel.getDbMessagesResponse().observe(getViewLifecycleOwner(), serviceResponse -> {
            // Stored messages fill the adapter and the cache but leave the unread count alone.
            if (serviceResponse != null && ApiEvent.GET_DB_USER_MESSAGES.equals(serviceResponse.getEvent())) {
                Log.d("com.dalderen", "DB notificationList serviceResponse: " + serviceResponse);
                if (serviceResponse.isStatus() && serviceResponse.getObjectData() != null) {
                    this.viewModel.addReadMessageId("", true);
                    List<Notification> notificationList = (List) serviceResponse.getObjectData();
                    if (notificationList != null && !notificationList.isEmpty()) {
                        Log.d("com.dalderen", "DB NOTIFICATIONS: " + notificationList);
                        notificationAdapter.setNotifications(notificationList);
                        this.viewModel.setMessages(notificationList);
                    }
                } else if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                    SnackbarHelper.showSnackbar(getActivity(), serviceResponse.getMessage());
                }
                if (notificationAdapter.getItemCount() <= 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                // After the stored messages, refresh from the server
                this.viewModel.loadNotifications(getContext(), true);
            }
        });
        // Logs a notifications-view analytics event off the main thread each time the view is
        // created.
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logViewNotifications(this.viewModel.getAnalytics()));
    }
}
