/*
 * Renders a chat thread as a RecyclerView list in which each row shows one ChatMessage as incoming
 * or outgoing, normal or deleted, with an optional date header, reply quote and delivery icon. The
 * adapter owns the message list and a selection state that ChatViewHolder.bind reads and the row
 * listeners change: a long click turns selection mode on and selects that row, later taps toggle
 * rows while the mode lasts, and exitSelectionMode or markSelectedDeleted end the mode or act on
 * the selection. addMessage and updateMessage change single rows, while setMessages swaps the
 * whole list. Row colours depend on context, which is set only when onCreateViewHolder runs.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalderen.R;
import com.dalderen.chat.model.ChatMessage;
import com.dalderen.callbacks.Action;
import com.dalderen.events.MessageStatus;
import com.dalderen.helpers.MessageStatusRules;
import com.dalderen.listeners.Patterns.DateFormats;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InboxChatAdapter extends RecyclerView.Adapter<InboxChatAdapter.ChatViewHolder> {
    private FragmentActivity fragmentManager;
    /**
     * Backing list taken from the caller; addMessage and updateMessage edit this same object in
     * place, so the caller's list sees those changes.
     */
    private List<ChatMessage> messages;
    /**
     * Set from the parent ViewGroup each time a holder is created, and read by bind and the row
     * listeners for colour lookups.
     */
    private Context context;
    private Action longClickListener, selectionListener;
    /**
     * Messages currently highlighted; contains, add and remove all match by ChatMessage.equals,
     * and getSelectedMessages hands this list out itself.
     */
    private List<ChatMessage> selectedMessages = new ArrayList<>();
    private List<String> selectedMessageLines = new ArrayList<>();
    private List<String> selectedUserLines = new ArrayList<>();
    /**
     * Turned on by any long click and off only by exitSelectionMode; while false, plain taps on a
     * row do nothing.
     */
    private boolean inSelectionMode = false;

    /**
     * Caches the row's views once, so bind can switch between the four message layouts without
     * repeated lookups.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * incoming message Layout
         */
        LinearLayout incomingMessageLayout;
        /**
         * outgoing message Layout
         */
        LinearLayout outgoingMessageLayout;

        /**
         * message Layout for deleted incoming messages
         */
        LinearLayout incomingDeletedLayout;
        /**
         * message Layout for deleted outgoing messages
         */
        LinearLayout outgoingDeletedLayout;

        /**
         * incoming chat text
         */
        TextView incomingChatText;

        /**
         * incoming chat time text
         */
        TextView incomingChatTime;

        /**
         * outgoing chat text
         */
        TextView outgoingChatText;
        /**
         * outgoing chat time text
         */
        TextView outgoingChatTime;
        /**
         * incoming reply Layout
         */
        ConstraintLayout incomingReplyLayout;

        /**
         * outgoing reply Layout
         */
        ConstraintLayout outgoingReplyLayout;

        /**
         * incoming reply author textView
         */
        TextView incomingReplyAuthor;

        /**
         * incoming reply message textView
         */
        TextView incomingReplyMessage;

        /**
         * outgoing reply author textView
         */
        TextView outgoingReplyAuthor;

        /**
         * outgoing reply message textView
         */
        TextView outgoingReplyMessage;

        /**
         * chat status outgoing imageView
         */
        ImageView outgoingChatStatus;
        /**
         * Holds the same view as the itemView field inherited from RecyclerView.ViewHolder.
         */
        View itemView;

        /**
         * date Layout
         */
        LinearLayout dateLayout;

        /**
         * date text
         */
        TextView dateText;

        /**
         * chat item background layout
         */
        LinearLayout chatItemBackground;

        /**
         * Looks up every sub-view in the inflated inbox_chat_list_item layout; an id missing from
         * that layout leaves its field null.
         */
        ChatViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.chatItemBackground = view.findViewById( R.id.chatItemBackground );
            this.incomingDeletedLayout = view.findViewById( R.id.incomingMessageLayoutDeleted );
            this.outgoingDeletedLayout = view.findViewById( R.id.outgoingMessageLayoutDeleted );
            this.incomingMessageLayout = view.findViewById( R.id.incomingMessageLayout );
            this.incomingChatText = view.findViewById( R.id.incomingChatText );
            this.incomingChatTime = view.findViewById( R.id.incomingChatTime );
            this.incomingReplyLayout = view.findViewById( R.id.incomingReplyLayout );
            this.incomingReplyAuthor = view.findViewById( R.id.incomingReplyAuthorTextView );
            this.incomingReplyMessage = view.findViewById( R.id.incomingReplyMessageTextView );
            this.outgoingMessageLayout = view.findViewById( R.id.outgoingMessageLayout );
            this.outgoingChatText = view.findViewById( R.id.outgoingChatText );
            this.outgoingChatTime = view.findViewById( R.id.outgoingChatTime );
            this.outgoingChatStatus = view.findViewById( R.id.outgoingChatStatus );
            this.outgoingReplyLayout = view.findViewById( R.id.outgoingReplyLayout );
            this.outgoingReplyAuthor = view.findViewById( R.id.outgoingReplyAuthorTextView );
            this.outgoingReplyMessage = view.findViewById( R.id.outgoingReplyMessageTextView );
            this.dateLayout = view.findViewById( R.id.dateLayout );
            this.dateText = view.findViewById( R.id.dateTextView );
        }

        /**
         * Each call resets visibility, text, highlight and both listeners, because a recycled
         * holder still carries the state of the message it showed before.
         */
        void bind(final ChatMessage message, int position) {
            // A null message is logged, and the row's views stay as they were.
            if (message == null) {
                Log.e("com.dalderen", "Null ChatMessage sent to InboxChatAdapter");
                return;
            }

            chatItemBackground.setTag( message.getMessageId() );

            Date date = message.getCreatedAt();

            // Only a date leader shows the header: its date is formatted with LONG_DATE_FORMAT and
            // upper-cased. Every other row sets the header to GONE, so no blank gap is left.
            if (message.getDateLeader()) {
                String convertedDate = DateFormats.LONG_DATE_FORMAT.format(date);
                dateText.setText(convertedDate.toUpperCase());
                dateLayout.setVisibility( View.VISIBLE );
            }
            else {
                dateLayout.setVisibility( View.GONE );
            }

            // Exactly one of the four layouts ends up VISIBLE: incoming or outgoing, crossed with
            // deleted or not.
            if (message.isIncoming()) {
                // A deleted row shows only the placeholder layout; its text, time and reply views
                // are not set.
                if (message.getDeleted()) {
                    incomingDeletedLayout.setVisibility( View.VISIBLE );
                    outgoingMessageLayout.setVisibility( View.GONE );

                    incomingMessageLayout.setVisibility( View.GONE );
                    outgoingDeletedLayout.setVisibility( View.GONE);

                } else {
                    outgoingMessageLayout.setVisibility( View.GONE );
                    incomingDeletedLayout.setVisibility( View.GONE );
                    outgoingDeletedLayout.setVisibility( View.GONE);

                    incomingMessageLayout.setVisibility( View.VISIBLE );
                    incomingChatText.setText( message.getMessage() );
                    incomingChatTime.setText( DateFormats.TIME_FORMAT.format( date ) );

                    /*
                     * Checking if there is reply data for message
                     */
                    boolean hasReply = StringUtils.isNoneBlank( message.getReplyAuthor(),
                            message.getReplyMessage(), message.getReplyMessageId() );

                    // isNoneBlank needs the author, the quoted text and the replied id all
                    // non-null and not just whitespace; if any one is blank, the whole quote box
                    // is hidden.
                    if (hasReply) {
                        incomingReplyAuthor.setText( message.getReplyAuthor() );

                        String quoteText = message.getReplyMessage();
                        // The quote is cut to its first 50 characters with no ellipsis; an
                        // 80-character reply shows characters 0 to 49, and one of exactly 50 stays
                        // whole.
                        if (quoteText.length() > 50) {
                            quoteText = quoteText.substring( 0, 50 );
                        }

                        incomingReplyMessage.setText( quoteText );
                        incomingReplyLayout.setVisibility( View.VISIBLE );
                    } else {
                        incomingReplyLayout.setVisibility( View.GONE );
                    }
                    // The outgoing quote box is hidden here because it may still be visible from
                    // an outgoing message this holder showed earlier.
                    outgoingReplyLayout.setVisibility( View.GONE );
                }
            } else {
                // A deleted outgoing message shows only its placeholder, so its status icon and
                // quote are not updated.
                if (message.getDeleted()) {
                    outgoingDeletedLayout.setVisibility( View.VISIBLE );
                    incomingDeletedLayout.setVisibility( View.GONE );

                    outgoingMessageLayout.setVisibility( View.GONE );
                    incomingMessageLayout.setVisibility( View.GONE );

                } else {
                    incomingMessageLayout.setVisibility( View.GONE );
                    outgoingMessageLayout.setVisibility( View.VISIBLE );

                    outgoingDeletedLayout.setVisibility( View.GONE );
                    incomingDeletedLayout.setVisibility( View.GONE );

                    outgoingChatText.setText( message.getMessage() );
                    outgoingChatTime.setText( DateFormats.TIME_FORMAT.format( date ) );

                    // The status string is compared with enum names: SENT gives one check,
                    // DELIVERED two, FAILED the red alert, and any other value, null included,
                    // falls through to the clock.
                    if (StringUtils.equals( MessageStatus.SENT.name(), message.getStatus() )) {
                        outgoingChatStatus.setBackgroundResource( R.drawable.ic_check );
                    } else if (StringUtils.equals( MessageStatus.DELIVERED.name(), message.getStatus() )) {
                        outgoingChatStatus.setBackgroundResource( R.drawable.ic_double_check );
                    } else if (StringUtils.equals( MessageStatus.FAILED.name(), message.getStatus() )) {
                        outgoingChatStatus.setBackgroundResource( R.drawable.ic_alert_octagon_red );
                    } else {
                        outgoingChatStatus.setBackgroundResource( R.drawable.ic_clock );
                    }

                    /*
                     * Checking if there is reply data for message
                     */
                    boolean hasReply = StringUtils.isNoneBlank( message.getReplyAuthor(),
                            message.getReplyMessage(), message.getReplyMessageId() );

                    if (hasReply) {
                        outgoingReplyAuthor.setText( message.getReplyAuthor() );

                        String quoteText = message.getReplyMessage();
                        // The same 50-character cut as for incoming quotes.
                        if (quoteText.length() > 50) {
                            quoteText = quoteText.substring( 0, 50 );
                        }

                        outgoingReplyMessage.setText( quoteText );
                        outgoingReplyLayout.setVisibility( View.VISIBLE );
                    } else {
                        outgoingReplyLayout.setVisibility( View.GONE );
                    }
                    incomingReplyLayout.setVisibility( View.GONE );
                }
            }

            // The highlight is worked out again from selectedMessages on every bind, so a selected
            // message keeps its accent colour after scrolling and a recycled holder drops a stale
            // one.
            if (selectedMessages.contains( message )) {
                chatItemBackground.setBackgroundColor( context.getResources().getColor( R.color.colorAccent, null ) );
            }
            else {
                chatItemBackground.setBackgroundColor( context.getResources().getColor( R.color.transparent, null ) );
            }

            // The long click selects this message without adding it twice, turns selection mode on
            // and then calls longClickListener; returning true consumes the event, so no plain
            // click follows it.
            chatItemBackground.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    chatItemBackground.setBackgroundColor( context.getResources().getColor( R.color.colorAccent, null ) );
                    if (!selectedMessages.contains( message )) {
                        selectedMessages.add( message );
                    }
                    inSelectionMode = true;

                    if (longClickListener != null) {
                        longClickListener.apply();
                    }

                    return true;
                }
            } );

            chatItemBackground.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside selection mode a tap is ignored.
                    if (!inSelectionMode) {
                        return;
                    }

                    // Toggles the message in or out of the selection and repaints only this row
                    // directly, without rebinding, then calls selectionListener.
                    if (selectedMessages.contains( message )) {
                        chatItemBackground.setBackgroundColor( context.getResources().getColor( R.color.transparent, null ) );
                        selectedMessages.remove( message );
                    } else {
                        chatItemBackground.setBackgroundColor( context.getResources().getColor( R.color.colorAccent, null ) );
                        selectedMessages.add( message );
                    }

                    if (selectionListener != null) {
                        selectionListener.apply();
                    }
                }
            } );
        }
    }

    public void setSelectionListener(Action selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * A message equal to one already present is ignored; otherwise it is appended and only the new
     * last row is announced, so with 10 messages the new one is inserted at index 9.
     */
    public void addMessage(ChatMessage message) {
        if (messages.contains( message )) {
            return;
        }

        messages.add(message);
        notifyItemInserted( messages.size()-1 );
    }

    /**
     * Takes the caller's list as it is and redraws every row; the selection is not cleared, so
     * messages in it stay highlighted while the new list holds equal ones.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the last equal message, or -1 when there is none.
     */
    public int indexOfMessage(ChatMessage message) {
        return messages.lastIndexOf( message );
    }

    /**
     * context stays null until the first holder is created.
     */
    public InboxChatAdapter(FragmentActivity fragmentManager, List<ChatMessage> messages) {
        this.messages = messages;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(final InboxChatAdapter.ChatViewHolder viewHolder, final int i) {
        ChatMessage message = messages.get(i);
        viewHolder.bind(message, i);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent's context is kept, so the resource lookups in bind use the RecyclerView's own
        // context.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.inbox_chat_list_item, viewGroup, false);
        ChatViewHolder holder = new ChatViewHolder(view);
        return holder;
    }

    public void setLongClickListener(Action longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces the last equal message only when MessageStatusRules.canTransition accepts the move
     * from the stored status to the new one; unknown messages and rejected moves are dropped
     * without notice. synchronized makes concurrent calls on this adapter run one at a time.
     */
    public synchronized void updateMessage(ChatMessage message) {
        int index = messages.lastIndexOf( message );
        if (index < 0) {
            return;
        }

        ChatMessage existingMessage = messages.get( index );
        if (!MessageStatusRules.canTransition(existingMessage.getStatus(), message.getStatus())) {
            return;
        }

        // The new object takes the old one's slot, and only that row is redrawn.
        messages.set(index, message);
        notifyItemChanged(index);
    }

    /**
     * This sets the deleted flag on every selected message and then
     * redraws all rows so they switch to the deleted layout. The selection itself is kept.
     */
    public void markSelectedDeleted() {
        // Only the flag on the selected objects changes; nothing is removed from messages, so
        // deleted rows keep their positions.
        for (ChatMessage message : selectedMessages) {
            message.setDeleted( true );
        }

        notifyDataSetChanged();
    }

    /**
     * A negative position such as RecyclerView.NO_POSITION (-1) returns null; a position at or
     * past the size still throws IndexOutOfBoundsException from List.get.
     */
    public ChatMessage getMessage(int position) {
        if (position < 0) {
            return null;
        }

        return messages.get( position );
    }

    /**
     * Leaves selection mode, empties the selection and redraws every row, so bind resets each
     * accent background to transparent.
     */
    public void exitSelectionMode() {
        inSelectionMode = false;
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller's edits change what bind
     * highlights.
     */
    public List<ChatMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public boolean isSelectionMode() {
        return inSelectionMode;
    }
}
