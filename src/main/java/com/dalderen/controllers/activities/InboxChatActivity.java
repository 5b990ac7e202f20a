/*
 * Shows one chat conversation with a contact and lets the user send, reply to, copy and delete
 * messages. onCreate reads the sender id and contact from the intent extras and finishes early if
 * either is invalid. It then feeds the RecyclerView adapter from view-model LiveData streams:
 * messages loaded from the local database, a server sync used when that load is empty, and new or
 * updated messages. App-wide websocket streams from Application are either forwarded into the view
 * model or applied straight to the adapter. onResume reloads messages, restarts a repeating
 * MessageSendTask timer and reconnects the websocket, while unregisterListeners clears the static
 * contact, cancels the timers and removes several observers.
 */
package com.dalderen.controllers.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalderen.Application;
import com.dalderen.R;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.viewmodel.ChatViewModel;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.ConnectionStatus;
import com.dalderen.helpers.NavigationHelper;
import com.dalderen.helpers.NotificationHelper;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.websocket.stomp.StompClient;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserStatusQueryResponse;
import com.dalderen.tasks.MessageSendTask;
import com.dalderen.listeners.Patterns;
import com.dalderen.listeners.RecyclerItemTouchListener;
import com.dalderen.adapters.InboxChatAdapter;

import org.apache.commons.lang3.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Date;
import java.util.List;
import java.util.Timer;

public class InboxChatActivity extends AppCompatActivity {
    /**
     * Static, so getChatContact returns the contact of the conversation opened last; set in
     * onCreate, possibly replaced by the view model's resolved contact, and set to null in
     * unregisterListeners.
     */
    private static ChatContact chatContact;
    /**
     * Assigned on a background thread by connectWebSocket, and each reconnect replaces it;
     * MessageSendTask receives whatever value is current when onResume builds it.
     */
    private StompClient websocket;
    private String senderId;
    RecyclerView chatList;
    private SmoothProgressBar waitIcon;
    private EditText messageBox;
    private ImageButton sendButton;
    private TextView toolbarTitle;
    private CircleImageView toolbarImage;
    private ChatViewModel viewModel;
    private FragmentActivity host;
    private TextView userStatus;
    InboxChatAdapter adapter;
    /**
     * Message the next sent text replies to, or null when no reply is pending; set by showReply
     * and cleared after a send or by the close button.
     */
    ChatMessage replyingTo;
    ConstraintLayout replyLayout;
    private TextView replyAuthorView;
    private TextView replyMessageView;
    private ImageButton replyCloseButton;
    /**
     * Runs MessageSendTask repeatedly; recreated on every onResume and cancelled in
     * unregisterListeners.
     */
    private Timer pollTimer;
    private ConstraintLayout selectModeLayout;
    private LinearLayout statusDisplayLayout;
    private ImageButton copyButton;
    private ImageButton deleteButton;
    private TextView selectedCountView;
    private Timer refreshTimer;
    /**
     * Read from the FORCE_HOME_NAVIGATION extra; when true, back opens MainActivity on the chat
     * tab instead of popping the back stack.
     */
    private boolean forceHomeNavigation;


    /**
     * Returns null before onCreate has stored a contact and after unregisterListeners has run.
     */
    public static ChatContact getChatContact() {
        return chatContact;
    }

    /**
     * Hides the selection bar and tells the adapter to leave selection mode; used after copy and
     * delete, and by the up arrow.
     */
    private void clearSelection() {
        showSelectMode(false);
        adapter.exitSelectionMode();
    }

    @Override
    public void onBackPressed() {
        // Cleanup runs before either navigation path, so the static contact, timers and observers
        // are released whichever way the screen is left.
        unregisterListeners();

        if (forceHomeNavigation) {
            //  return to the chat tab of the main screen
            Bundle bundle = new Bundle();
            bundle.putString("TAB", "CHAT");
            ActivityNavigator.openActivity(this, MainActivity.class, bundle);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_chat);

        host = this;

        // Starts connecting on a background thread; the socket lands in websocket asynchronously,
        // and onResume connects again.
        connectWebSocket();

        viewModel = ViewModelProviders.of(this).get(ChatViewModel.class);
        chatList = findViewById(R.id.chatList);
        sendButton = findViewById(R.id.sendButton);
        messageBox = findViewById(R.id.messageBox);
        waitIcon = findViewById(R.id.waitIcon);
        replyLayout = findViewById(R.id.replyLayout);
        replyAuthorView = findViewById(R.id.replyAuthorTextView);
        replyMessageView = findViewById(R.id.replyMessageTextView);
        replyCloseButton = findViewById(R.id.replyCloseBt);
        userStatus = findViewById(R.id.userStatus);
        userStatus.setVisibility(View.GONE);
        statusDisplayLayout = findViewById(R.id.statusDisplayLayout);
        selectModeLayout = findViewById(R.id.selectModeLayout);
        copyButton = findViewById(R.id.copyBt);
        deleteButton = findViewById(R.id.deleteBt);
        selectedCountView = findViewById(R.id.selectedCountTextView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Falls back to an empty Bundle so the lookups below yield false or null instead of
        // failing when the intent has no extras.
        Bundle extras = new Bundle();
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
        }
        forceHomeNavigation = extras.getBoolean("FORCE_HOME_NAVIGATION");
        senderId = extras.getString("SENDER_ID");
        chatContact = (ChatContact) extras.getSerializable("CHAT_CONTACT");

        // A blank sender id ends the screen, and returning here skips all view-model and websocket
        // observer setup.
        if (StringUtils.isBlank(senderId)) {
            Log.e("com.dalderen", "Invalid senderId in InboxChatActivity " + senderId);
            finish();
            return;
        }

        // Both the owner id and the contact id are required; a contact missing either closes the
        // screen.
        if (chatContact == null || StringUtils.isBlank(chatContact.getOwnerId()) || StringUtils.isBlank(chatContact.getContactId())) {
            Log.e("com.dalderen", "ChatContact is null in InboxChatActivity: " + chatContact);
            finish();
            return;
        }

        // A contact without a positive database id, e.g. id null or 0, is looked up through the
        // view model; only a null result closes the screen.
        if (chatContact.getId() == null || chatContact.getId() <= 0) {
            Log.e("com.dalderen", "ChatContact has invalid getId() " + chatContact.getId());
            //  replace the contact with the one returned by the view model
            chatContact = viewModel.resolveContact(chatContact);
            if (chatContact == null) {
                Log.e("com.dalderen", "No ChatContact object is found in InboxChatActivity");
                finish();
                return;
            }
        }

        //  show the contact's image and name
        toolbarImage = findViewById(R.id.toolbarImage);
        // Without an image URL the default avatar is loaded directly; otherwise it serves as the
        // placeholder while Glide fetches the URL.
        String imageUrl = extras.getString("USER_IMAGE_URL");
        if (imageUrl == null || imageUrl.isEmpty()) {
            Glide.with(this).load(R.drawable.ic_undraw_avatar).into(toolbarImage);
        } else {
            Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_undraw_avatar).into(toolbarImage);
        }

        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(extras.getString("USER_NAME"));

        chatList = findViewById(R.id.chatList);
        // Row gestures go to InboxChatItemListener, which is given this activity to act on.
        chatList.addOnItemTouchListener(new RecyclerItemTouchListener(this, chatList, new InboxChatItemListener(this)));

        // The adapter starts with the view model's current messages; a long-press enters selection
        // mode and each selection change refreshes the count.
        adapter = new InboxChatAdapter(this, viewModel.getMessages());
        adapter.setLongClickListener(this::onSelectionStarted);
        adapter.setSelectionListener(this::updateSelectedCount);

        chatList.setAdapter(adapter);
        chatList.setLayoutManager(new LinearLayoutManager(this));

        /*
            SUBSCRIBE TO ANDROID VIEWMODEL OBJECT
         */

        viewModel.getLoadMessagesResponse().observe(this, response -> {
            // Handles the local database load: an empty result starts a server sync with the
            // progress bar shown and input disabled, while a non-empty one replaces the list.
            if (response != null && ApiEvent.LOAD_CHAT_MESSAGE_FROM_DB.equals(
                    response.getEvent())) {
                if (response.isStatus() && response.getObjectData() != null) {
                    List<ChatMessage> result = (List<ChatMessage>) response.getObjectData();
                    if (result == null || result.isEmpty()) {
                        waitIcon.setVisibility(View.VISIBLE);
                        messageBox.setEnabled(false);
                        viewModel.syncChat(chatContact);
                    } else {
                        adapter.setMessages(result);
                        // Scrolls to the last index, e.g. position 9 for 10 messages, so the
                        // newest message is visible at the bottom.
                        chatList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        });


        viewModel.getConversationResponse().observe(this, response -> {
            // Handles the server sync started above; whatever the outcome, the progress bar is
            // hidden and input re-enabled, and an empty result leaves the list unchanged.
            if (response != null && ApiEvent.LOAD_CHAT_MESSAGE_FROM_INTERNET.equals(
                    response.getEvent())) {

                //  process server response
                if (response.isStatus() && response.getObjectData() != null) {
                    List<ChatMessage> result = (List<ChatMessage>) response.getObjectData();
                    if (result != null && !result.isEmpty()) {
                        adapter.setMessages(result);
                        chatList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }

                waitIcon.setVisibility(View.GONE);
                messageBox.setEnabled(true);
            }
        });


        viewModel.getNewMessageResponse().observe(this, response -> {
                // NEW events append the message and scroll to it; UPDATE events replace the
                // matching row in place.
                if (response != null && (
                        ApiEvent.WS_CHAT_MESSAGE_NEW.equals(response.getEvent())
                        || ApiEvent.WS_CHAT_MESSAGE_UPDATE.equals(response.getEvent()))
                ) {

                    if (response.isStatus() && response.getObjectData() != null) {
                        ChatMessage chatMessage = (ChatMessage) response.getObjectData();
                        if (chatMessage == null) {
                            return;
                        }
                        if (ApiEvent.WS_CHAT_MESSAGE_NEW.equals(response.getEvent())) {
                            adapter.addMessage(chatMessage);
                            chatList.scrollToPosition(adapter.getItemCount() - 1);
                        } else if (ApiEvent.WS_CHAT_MESSAGE_UPDATE.equals(response.getEvent())) {
                            adapter.updateMessage(chatMessage);
                        }
                    }
                }
            }
        );


        // Must follow the view lookups above, since it attaches click listeners to the send,
        // delete, copy, close and avatar views.
        setupActionButtons();


        /*
            REGISTER WEB SOCKET CALLBACK TO RECEIVE MESSAGES
         */

            Application.getChatUpdates().observe(this, response -> {
                // App-wide websocket stream: new and updated messages are re-posted to the view
                // model so the observer above handles them, status replies update the toolbar
                // subtitle, and deletions mark the row.
                if (response != null && response.getObjectData() != null) {

                    if (ApiEvent.WS_CHAT_MESSAGE_NEW.equals(response.getEvent())
                            || ApiEvent.WS_CHAT_MESSAGE_UPDATE.equals(response.getEvent())) {
                        ChatMessage chatMessage = (ChatMessage) response.getObjectData();
                        //  forward the message to the view model
                        ServiceResponse serviceResponse =
                                ServiceResponse.successServiceResponse(response.getEvent(), "", chatMessage);

                        // postValue hands the value to the main thread, so the view-model observer
                        // runs after this callback returns.
                        viewModel.getNewMessageResponse().postValue(serviceResponse);


                    } else if (ApiEvent.WS_USER_STATUS_QUERY_RESPONSE.equals(response.getEvent())) {
                        UserStatusQueryResponse statusQueryResponse =
                                (UserStatusQueryResponse) response.getObjectData();
                        updateUserStatus(statusQueryResponse);
                    } else if (ApiEvent.WS_CHAT_MESSAGE_DELETE.equals(response.getEvent())) {
                        //  mark message as deleted
                        ChatMessage chatMessage = (ChatMessage) response.getObjectData();
                        markMessageDeleted(chatMessage);
                    }
                }
            });


            // listen for messages delivered
            Application.getDeliveredUpdates().observe(this, response -> {
                // Delivery receipts only refresh the matching row's state.
                if (response != null && ApiEvent.WS_CHAT_MESSAGE_DELIVERED.equals(response.getEvent())) {
                    if (response.getObjectData() != null) {
                        ChatMessage chatMessage = (ChatMessage) response.getObjectData();
                        adapter.updateMessage(chatMessage);
                    }
                }
            });

            // listen for message updates
            Application.getMessageUpdates().observe(this, response -> {
                // Updates from this stream go straight to the adapter, bypassing the view model.
                if (response != null && ApiEvent.WS_CHAT_MESSAGE_UPDATE.equals(response.getEvent())) {
                    if (response.getObjectData() != null) {
                        ChatMessage chatMessage = (ChatMessage) response.getObjectData();
                        adapter.updateMessage(chatMessage);
                    }
                }
            });

            // reset the unread count of the contact
            chatContact.setUnreadCount(0);
        // Persists the contact with its unread count just set to zero.
        viewModel.updateContact(chatContact);


        // Notifications are cancelled off the main thread once the conversation is open.
        ThreadHelper.runInBackground(ignored -> NotificationHelper.cancelAllNotifications(this));
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow first leaves selection mode when it is active, and only otherwise navigates
        // back.
        if (item.getItemId() == android.R.id.home) {
            if (adapter != null && adapter.isSelectionMode()) {
                clearSelection();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from the database on every return to the foreground, which also starts a server
        // sync whenever the local result is empty.
        viewModel.loadMessages(chatContact.getId());

        // run the message send task every 30 seconds, starting after 3 seconds
        if (pollTimer != null) {
            // Cancelling the previous timer first means repeated resumes never leave two tasks
            // running.
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        // Delay 3000 ms and period 30000 ms: the first run comes about 3 s after resume, then
        // every 30 s at a fixed rate.
        pollTimer.scheduleAtFixedRate(new MessageSendTask(this, chatContact,
                websocket, viewModel), 3000, 30000);

        // Reconnects on every resume; the task above was built with the websocket value from
        // before this call.
        connectWebSocket();
    }

    private void unregisterListeners() {
        // Once the static contact is null, the send handler shows its not-ready snackbar instead
        // of sending.
        chatContact = null;
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        Application.getChatUpdates().removeObservers(this);
        Application.getDeliveredUpdates().removeObservers(this);
        viewModel.getLoadMessagesResponse().removeObservers(this);
        viewModel.getNewMessageResponse().removeObservers(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Slides the row out to toX with acceleration and back to 0 with deceleration;
     * AnimatorSet.setDuration gives each half 250 ms, about 500 ms in all, and the outward half's
     * listener receives the message.
     */
    final void animateSwipe(final View view, float toX, final ChatMessage message) {
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(view, "translationX", 0, toX);
        moveOut.setInterpolator(new AccelerateInterpolator());
        moveOut.addListener(new InboxChatAnimatorListener(this, message));

        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationX", toX, 0);
        moveIn.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveOut).before(moveIn);

        animatorSet.setDuration(250);
        animatorSet.start();
    }

    private void markMessageDeleted(ChatMessage message) {
        if (message == null) {
            return;
        }
        //  mark message as deleted
        message.setReplyMessageId(null);
        message.setDeleted(true);
        // updateMessage skips a message whose status did not move, so the row is redrawn directly.
        int index = adapter.indexOfMessage(message);
        // A message not found in the adapter, index -1, is ignored.
        if (index >= 0) adapter.notifyItemChanged(index);
    }

    private void connectWebSocket() {
        // A connection failure is only logged and leaves websocket at its previous value.
        ThreadHelper.runInBackground(ignored -> {
            try {
                websocket = Application.connectWebSocket(InboxChatActivity.this);
            } catch (Exception e) {
                Log.e("com.dalderen", "Exception connecting to Websocket: " + e.getMessage(), e);
            }
        });
    }

    void showReply(ChatMessage message) {
        // Incoming messages are attributed to the contact's name, outgoing ones to "You".
        replyAuthorView.setText(message.isIncoming() ? chatContact.getName() : "You");
        String replyMessage = message.getMessage();
        // The preview keeps the first 50 characters, e.g. a 120-character message shows characters
        // 0 to 49.
        if (replyMessage.length() > 50) {
            replyMessage = replyMessage.substring(0,50);
        }
        replyMessageView.setText(replyMessage);
        replyLayout.setVisibility(View.VISIBLE);
        CommonUtils.showKeyboard(this, messageBox);
        messageBox.requestFocus();

        // Stored last, so the next send attaches this message as the reply target.
        replyingTo = message;
    }

    private void setupActionButtons() {
        sendButton.setOnClickListener(v -> {
            // Whitespace-only input does nothing; the trimmed text is what gets sent.
            String message = messageBox.getText().toString().trim();
            if (message.isEmpty()) {
                return;
            }
            sendButton.setEnabled(false);
            messageBox.setText(null);

            if (chatContact == null) {
                SnackbarHelper.showSnackbar(this, "Oops! An important component is not ready. Please restart the app or contact support");
                return;
            }

            // Sends over the websocket current at click time, with the pending reply target or
            // null.
            viewModel.sendMessage(chatContact, message, websocket, replyingTo);

            // Re-enables the button and drops the reply bar after the hand-off, so the next
            // message is not a reply.
            sendButton.setEnabled(true);
            replyLayout.setVisibility(View.GONE);
            replyingTo = null;
        });

        toolbarImage.setOnClickListener(v -> NavigationHelper.openUserProfile(this, chatContact));

        deleteButton.setOnClickListener(v -> {
            List<ChatMessage> checkedMessages = adapter.getSelectedMessages();
            // With nothing selected the button does nothing.
            int count = checkedMessages.size();
            if (count <= 0) {
                return;
            }

            // Deletion needs both a network connection and a connected websocket; otherwise a
            // toast is shown and the selection is kept.
            if (!ConnectionStatus.isNetworkConnected(this) || !Application.isWebSocketConnected()) {
                Toast.makeText(this, "Internet connection failure, please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            // E.g. a count of 1 gives "Do you want to delete 1 message?" and 3 gives "Do you want
            // to delete 3 messages?".
            String message = "Do you want to delete " + count;
            message += count > 1 ? " messages?" : " message?";

            new AlertDialog.Builder(this)
                    .setTitle("Heads up!")
                    .setMessage(message)
                    .setIcon(R.drawable.ic_alert_octagon)
                    .setPositiveButton(R.string.modal_option_delete_my_message, (dialog, which) -> {
                        // The selection is read again on confirm and marked deleted locally before
                        // clearSelection, because clearSelection takes the adapter out of
                        // selection mode.
                        viewModel.deleteMessages(adapter.getSelectedMessages(), websocket);
                        adapter.markSelectedDeleted();
                        clearSelection();
                    })
                    .setNegativeButton(R.string.modal_option_cancel, null)
                    .show();
        });

        copyButton.setOnClickListener(v -> {
            String textToCopy = buildCopyText();

            // Blank copy text, e.g. no selection, copies nothing and leaves selection mode on.
            if (StringUtils.isBlank(textToCopy)) {
                return;
            }

            CommonUtils.copyToClipboard(this, "Chat Messages", textToCopy);
            clearSelection();
        });


        replyCloseButton.setOnClickListener(v -> {
            replyLayout.setVisibility(View.GONE);
            replyingTo = null;
        });
    }

    /**
     * A single selected message is copied as its bare text; several become one line each as "[date
     * time] text", in the order the adapter returns them, each line ending in a newline.
     */
    private String buildCopyText() {
        StringBuilder copyText = new StringBuilder();
        List<ChatMessage> checkedMessages = adapter.getSelectedMessages();
        if (checkedMessages != null && checkedMessages.size() == 1) {
            //  copy just the message when it is one
            return checkedMessages.get(0).getMessage();
        }

        for (ChatMessage cm : checkedMessages) {
            copyText.append("[")
                    .append(Patterns.DateFormats.DATE_TIME_FORMAT.format(cm.getCreatedAt()))
                    .append("] ")
                    .append(cm.getMessage())
                    .append("\n");
        }
        return copyText.toString();
    }

    /**
     * Called on long-press: shows the selection bar and the initial count.
     */
    private void onSelectionStarted() {
        showSelectMode(true);
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        selectedCountView.setText("" + adapter.getSelectedMessages().size());
    }

    /**
     * Selection mode swaps the status area and avatar for the copy and delete bar, and the reverse
     * when it ends.
     */
    private void showSelectMode(boolean show) {
        if (show) {
            selectModeLayout.setVisibility(View.VISIBLE);
            statusDisplayLayout.setVisibility(View.GONE);
            toolbarImage.setVisibility(View.GONE);
        } else {
            selectModeLayout.setVisibility(View.GONE);
            statusDisplayLayout.setVisibility(View.VISIBLE);
            toolbarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Online users show "online"; otherwise "last seen" is followed by the time alone when it is
     * today, or by the date and then the time on other days.
     */
    private void updateUserStatus(UserStatusQueryResponse statusQueryResponse) {
        if (statusQueryResponse == null) {
            return;
        }
        if (statusQueryResponse.isUserOnline()) {
            userStatus.setText("online");
        } else {
            if (statusQueryResponse.getLastSeen() == null) {
                //  no last-seen time is known
                userStatus.setVisibility(View.GONE);
                return;
            }

            String lastSeenDate = Patterns.DateFormats.SLASH_DATE_FORMAT.format(
                    statusQueryResponse.getLastSeen());
            String currentDate = Patterns.DateFormats.SLASH_DATE_FORMAT.format(new Date());
            String lastSeenTime = Patterns.DateFormats.TIME_FORMAT.format(statusQueryResponse.getLastSeen());
            String lastSeenStatus = lastSeenTime;

            // Days are compared as strings in SLASH_DATE_FORMAT, so any two times on the same
            // formatted date count as today.
            if (!StringUtils.equals(lastSeenDate, currentDate)) {
                lastSeenStatus = lastSeenDate + " " + lastSeenTime;
            }
            userStatus.setText("last seen " + lastSeenStatus);
        }
        // Reached in the online and last-seen cases; the early return above keeps the view hidden
        // when no time is known.
        userStatus.setVisibility(View.VISIBLE);
    }

}
