/*
 * Fills the inbox conversation list, binding each ChatContact to a row with avatar, name, preview
 * text, time and unread badge; tapping a row opens that chat through
 * NavigationHelper.openInboxChat. The constructor fixes todayKey, and bind compares each row's
 * activity date against it to choose between a time and a date. upsertConversation changes or
 * appends one row, while setConversations replaces the list and redraws everything.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalderen.R;
import com.dalderen.chat.model.ChatContact;
import com.dalderen.helpers.NavigationHelper;
import com.dalderen.listeners.Patterns.DateFormats;
import com.dalderen.viewmodel.GroupChatViewModel;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.List;

public class InboxConversationAdapter extends RecyclerView.Adapter<InboxConversationAdapter.ConversationViewHolder> {
    private FragmentActivity fragmentManager;
    private List<ChatContact> conversations;
    private Context context;
    private GroupChatViewModel viewModel;
    private String currentUserId;
    /**
     * The formatted date of the day the adapter was built; a row counts as today only when its
     * date formats to this same key, and the key is never refreshed afterwards.
     */
    private String todayKey;

    class ConversationViewHolder extends RecyclerView.ViewHolder {

        /**
         * profile image
         */
        ImageView userImage;

        /**
         * user name
         */
        TextView nameText;

        /**
         * last message
         */
        TextView messageText;

        /**
         * time text for last message
         */
        TextView timeText;

        /**
         * unread message count
         */
        TextView unreadCountText;

        /**
         * outer container
         */
        ConstraintLayout outerContainer;


        ConversationViewHolder(View view) {
            super(view);

            this.userImage = view.findViewById( R.id.userProfile );
            this.nameText = view.findViewById( R.id.nameTextView );
            this.messageText = view.findViewById( R.id.messageTextView );
            this.timeText = view.findViewById( R.id.timeTextView );
            this.outerContainer = view.findViewById( R.id.outerContainer );
            this.unreadCountText = view.findViewById( R.id.unreadCountTextView );

        }

        /**
         * Views and the click listener are set again on each call, because the holder is reused
         * across conversations.
         */
        void bind(final ChatContact conversation) {

            if (conversation == null) {
                return;
            }

            RequestBuilder<Drawable> requestBuilder;

            // A null URL loads the bundled avatar drawable; any other value, an empty string
            // included, is given to Glide as it is.
            if (conversation.getProfileImageUrl() == null) {
                requestBuilder =
                        Glide.with(fragmentManager)
                                .load( R.drawable.ic_undraw_avatar );
            }
            else {
                requestBuilder =
                        Glide.with(fragmentManager)
                                .load( conversation.getProfileImageUrl() );
            }

            // Glide is tied to the activity's lifecycle through with(fragmentManager), and into()
            // replaces any earlier request on this recycled ImageView.
            requestBuilder.into( this.userImage );

            nameText.setText( conversation.getName() );

            String lastMessage = conversation.getLastMessage();

            // The preview falls back in order: last message, then bio, then the default_bio
            // string, with null and empty both counting as missing at each step.
            if ( (lastMessage == null) || (lastMessage.isEmpty()) ) {
                if ( (conversation.getBio() != null) && (!conversation.getBio().isEmpty()) ) {
                    this.messageText.setText( conversation.getBio() );
                }
                else {
                    this.messageText.setText( R.string.default_bio );
                }
            }
            else {
                this.messageText.setText( lastMessage );
            }

            Date lastDate = conversation.getLastActivityDate();
            // A missing activity date counts as now, so on the day the adapter was built such a
            // row shows the current time.
            if (lastDate == null) {
                lastDate = new Date();
            }

            String dateKey = DateFormats.SLASH_DATE_FORMAT.format( lastDate );

            // Rows are compared by formatted day key, not by timestamp: any moment of the build
            // day shows TIME_FORMAT, and anything from another day shows SLASH_DATE_FORMAT.
            if (StringUtils.equals( dateKey, todayKey )) {
                this.timeText.setText( DateFormats.TIME_FORMAT.format( lastDate ) );
            }
            else {
                this.timeText.setText( DateFormats.SLASH_DATE_FORMAT.format( lastDate ) );
            }


            // The listener captures this row's conversation, so it is replaced on every bind and
            // never opens a chat that was shown earlier.
            outerContainer.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationHelper.openInboxChat(
                            fragmentManager,
                            conversation,
                            currentUserId,
                            false
                    );
                }
            } );

            // A count of 3 shows "3"; zero or a negative count clears the text and hides the
            // badge, so a recycled row does not keep an older number.
            if (conversation.getUnreadCount() > 0) {
                unreadCountText.setText(conversation.getUnreadCount() + "");
                unreadCountText.setVisibility( View.VISIBLE );
            }
            else {
                unreadCountText.setText(null);
                unreadCountText.setVisibility( View.GONE );
            }

        }
    }

    public InboxConversationAdapter(FragmentActivity fragmentManager,
                                    List<ChatContact> conversations,
                                    String currentUserId) {
        this.conversations = conversations;
        this.fragmentManager = fragmentManager;
        this.currentUserId = currentUserId;
        // The view model is looked up once here, so FragmentActivity must already be usable by ViewModelProviders
        // when the adapter is built.
        this.viewModel = ViewModelProviders.of(fragmentManager)
                                .get(GroupChatViewModel.class);
        this.todayKey = DateFormats.SLASH_DATE_FORMAT.format( new Date() );
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public void onBindViewHolder(final InboxConversationAdapter.ConversationViewHolder viewHolder, final int i) {
        ChatContact conversation = conversations.get(i);
        viewHolder.bind(conversation);
    }

    /**
     * Matches by ChatContact.equals. A match replaces the last equal entry and redraws that row; a
     * new conversation is appended and announced at the end, so with 5 rows it is inserted at
     * index 4.
     */
    public void upsertConversation(ChatContact conversation) {
        if (conversations.contains( conversation )) {
            int index = conversations.lastIndexOf( conversation );
            if (index >= 0) {
                conversations.set( index, conversation );
                notifyItemChanged( index );
            }
        }
        else {
            conversations.add( conversation );
            notifyItemInserted( conversations.size() - 1 );
        }
    }

    /**
     * Takes the caller's list itself, so later edits the caller makes to it reach rows as they are
     * bound again.
     */
    public void setConversations(List<ChatContact> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.inbox_conversation_list_list_item, viewGroup, false);
        ConversationViewHolder holder = new ConversationViewHolder(view);

        return holder;
    }

    /**
     * Returns the live list, which upsertConversation edits in place.
     */
    public List<ChatContact> getConversations() {
        return conversations;
    }
}
