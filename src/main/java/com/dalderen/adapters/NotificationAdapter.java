/*
 * Shows the user's notifications, binding each Notification to a row with title, shortened
 * message, optional actor avatar and a type icon. Binding an unread row paints it highlighted and
 * at once marks it read, both on the object and through HomeViewModel.markMessageRead, so it draws
 * as read on any later bind. The NOTIFICATION_TYPE entry of the notification's data map picks the
 * icon in bind and the target screen in notificationHandleClick, which fills a Bundle and opens an
 * activity through ActivityNavigator. Tapping the avatar opens the actor's profile instead.
 */
package com.dalderen.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalderen.R;
import com.dalderen.chat.model.Notification;
import com.dalderen.controllers.activities.MainActivity;
import com.dalderen.controllers.activities.SinglePostActivity;
import com.dalderen.controllers.activities.SingleUserActivity;
import com.dalderen.controllers.activities.WebViewActivity;
import com.dalderen.events.ArchivableMessageStatus;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.viewmodel.HomeViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private FragmentActivity fragmentManager;
    private List<Notification> notifications;
    /**
     * Fetched once from the activity in the constructor; bind uses it to report rows as read.
     */
    private HomeViewModel viewModel;

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * top parent layout
         */
        private LinearLayout topParentLayout;

        /**
         * iconImage View
         */
        private ImageView iconImage;

        /**
         * image view for notification image
         */
        private CircleImageView avatarImage;

        /**
         * text view for notification title
         */
        private TextView titleText;

        /**
         * text view for notification description
         */
        private TextView messageText;
        private LinearLayout profileLayout;

        /**
         * layout for notification message
         */
        private LinearLayout messageLayout;
        private int viewType;

        /**
         * master layout for notifications
         */
        private LinearLayout masterLayout;

        NotificationViewHolder(View view, int viewType) {
            super(view);

            this.viewType = viewType;

            /*
             * initializing views
             */
            this.titleText = view.findViewById( R.id.titleTextView );
            this.messageText = view.findViewById( R.id.messageTextView );
            this.avatarImage = view.findViewById( R.id.notificationImage );
            this.messageLayout = view.findViewById( R.id.notificationMessageLayout );
            this.iconImage = view.findViewById( R.id.notificationIcon );
            this.masterLayout = view.findViewById( R.id.masterNotificationLayout );
            this.profileLayout = view.findViewById( R.id.profileLayout );
            this.topParentLayout = view.findViewById( R.id.topParent );
        }

        /**
         * Every view and listener is set again on each call, since the holder may be reused for
         * another notification.
         */
        void bind(final Notification notification) {
            if (notification == null){
                return;
            }

            // Any status other than READ, null included, counts as unread. The status is flipped
            // during bind, so the highlight shows only the first time the row is bound; scrolling
            // away and back shows it white.
            if (!ArchivableMessageStatus.READ.name().equals( notification.getStatus() )) {
                /*
                 * Highlight the unread notification and mark it as read
                 */
                masterLayout.setBackgroundColor( fragmentManager.getResources().getColor( R.color.transparent_7_percent, null ) );

                notification.setStatus( ArchivableMessageStatus.READ.name() );

                // The id is passed in its string form, so id 17 becomes "17".
                viewModel.markMessageRead( String.valueOf( notification.getId() ) );
            }
            else {
                masterLayout.setBackgroundColor( fragmentManager.getResources().getColor( R.color.white, null ) );
            }

            /*
             * Setting title
             */
            this.titleText.setText(notification.getTitle());

            /*
             * Setting message
             */

            String message = notification.getMessage();

            // A long message is cut to 147 characters plus " ...", so 200 characters become 151; a
            // message of exactly 150 stays whole.
            if (message.length() > 150) {
                message = message.substring(0, 147);
                message = message + " ...";
            }

            this.messageText.setText(message);

            // Missing data becomes an empty map, so every key lookup below yields null and the
            // defaults apply.
            Map<String, Object> data;
            if (notification.getData() != null) {
                data = notification.getData();
            }
            else {
                data = new HashMap<>();
            }

            /*
             * Setting icon image and avatar image
             */


            if ( (data.get("ACTOR_PROFILE_PIC") != null) &&
                    (!data.get("ACTOR_PROFILE_PIC").toString().isEmpty()) ) {
                // The avatar is loaded only for a non-empty ACTOR_PROFILE_PIC value, turned into
                // text with toString; otherwise the view is hidden.
                Glide.with( fragmentManager )
                        .load( data.get("ACTOR_PROFILE_PIC").toString() )
                        .into( avatarImage );
                avatarImage.setVisibility( View.VISIBLE );
            }
            else {
                avatarImage.setVisibility( View.GONE );
            }

            // The bell stays for a missing or unknown type. LIKE_COMMENT gets the heart here,
            // while a tap on it goes to the comment branch of notificationHandleClick.
            int drawableId = R.drawable.ic_bell;
            RequestManager manager = Glide.with(fragmentManager);

            if ( (data.get("NOTIFICATION_TYPE") != null) && (!data.get("NOTIFICATION_TYPE").toString().isEmpty()) ) {
                String notificationConstant = data.get("NOTIFICATION_TYPE").toString();

                if (Arrays.asList("LIKE_POST", "LIKE_COMMENT")
                        .contains(notificationConstant)) {
                     drawableId = R.drawable.ic_heart_favourited;
                }
                else if (Arrays.asList("POST_COMMENT", "COMMENT_REPLY")
                        .contains(notificationConstant)) {
                    drawableId = R.drawable.ic_message_circle_notification;
                }
                else if ("FOLLOW_ACCOUNT".equals(notificationConstant)) {
                    drawableId = R.drawable.ic_user_check;
                }
                else if ("WEB_NOTIFICATION".equals(notificationConstant)) {
                    drawableId = R.drawable.ic_globe;
                }
                else if (Arrays.asList( "POST_MENTION", "COMMENT_MENTION", "COMMENT_REPLY_MENTION" )
                        .contains(notificationConstant)) {
                    drawableId = R.drawable.ic_at_sign;
                }
            }

            manager
                    .load(drawableId)
                    .into( iconImage );

            // The listeners can only capture effectively final locals, and data is assigned in two
            // branches, so it is copied into this final variable first.
            final Map<String, Object> lamdbaData = data;

            // A missing type becomes the empty string, which matches no branch in
            // notificationHandleClick, so taps on such a row do nothing.
            final String notificationType = data.get("NOTIFICATION_TYPE") != null ?
                    data.get("NOTIFICATION_TYPE").toString() : "";

            /*
             * Notification setOnClickListener
             */
            messageLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationHandleClick( notificationType, lamdbaData );
                }
            } );

            // The outer layout, title and message text get the same handler as the message layout,
            // so a tap on any of them navigates the same way.
            topParentLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationHandleClick( notificationType, lamdbaData );
                }
            } );

            titleText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationHandleClick( notificationType, lamdbaData );
                }
            } );

            messageText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationHandleClick( notificationType, lamdbaData );
                }
            } );


            // The listener is set only when ACTOR_ID exists; otherwise a recycled avatar view drops
            // the one of an earlier row.
            if ( (data.get("ACTOR_ID") != null) && (avatarImage != null) ) {
                avatarImage.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();

                        // USER_NAME is built from the actor id: ACTOR_ID 42 gives "@42" and
                        // USER_ID "42". USER_IMAGE_URL is added only when a picture value exists.
                        bundle.putString( "USER_NAME", "@" + lamdbaData.get( "ACTOR_ID" ).toString() );
                        bundle.putString( "USER_ID", lamdbaData.get( "ACTOR_ID" ).toString() );

                        if (lamdbaData.get( "ACTOR_PROFILE_PIC" ) != null) {
                            bundle.putString( "USER_IMAGE_URL", lamdbaData.get( "ACTOR_PROFILE_PIC" ).toString() );
                        }

                        ActivityNavigator.openActivityWithBackStack( fragmentManager, SingleUserActivity.class, bundle );
                    }
                } );
            } else if (avatarImage != null) {
                avatarImage.setOnClickListener( null );
            }
        }
    }

    /**
     * Keeps the caller's list itself, while setNotifications copies it.
     */
    public NotificationAdapter(List<Notification> notifications, FragmentActivity fragmentManager) {
        this.notifications = notifications;
        this.fragmentManager = fragmentManager;
        this.viewModel = ViewModelProviders.of( fragmentManager ).get( HomeViewModel.class );

    }

    /**
     * Routes a tap by type; each post, comment or web branch returns without navigating when a
     * value it needs is missing, and types not listed here do nothing.
     */
    private void notificationHandleClick(final String notificationConstant, final Map<String, Object> lamdbaData) {
        // FOLLOW_ACCOUNT uses openActivity rather than the back-stack variant, and asks
        // MainActivity for its PROFILE tab.
        if ("FOLLOW_ACCOUNT".equals(notificationConstant)) {

            Bundle bundle = new Bundle();

            bundle.putString( "TAB", "PROFILE" );

            /*
             * Open Main Activity with the PROFILE tab active
             */
            ActivityNavigator.openActivity( fragmentManager, MainActivity.class, bundle );
        }
        else if ( Arrays.asList("LIKE_POST", "POST_MENTION").contains(notificationConstant) ) {
            // LIKE_POST and POST_MENTION need POST_ID. COMMENT_ID is optional and goes under the
            // key COMMENT_ID, unlike the comment branch, which uses COMMENT_ID_STRING.
            if (lamdbaData.get("POST_ID") == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString( "POST_ID_STRING", lamdbaData.get("POST_ID").toString() );
            bundle.putBoolean( "IS_DOWNLOAD_POST", true );
            bundle.putString( "TAB", "NOTIFICATION" );

            if (lamdbaData.get("COMMENT_ID") != null) {
                bundle.putString( "COMMENT_ID", lamdbaData.get("COMMENT_ID").toString() );
            }

            ActivityNavigator.openActivityWithBackStack( fragmentManager, SinglePostActivity.class, bundle );
        }
        else if ( Arrays.asList("POST_COMMENT", "COMMENT_REPLY", "LIKE_COMMENT", "COMMENT_MENTION",
                "COMMENT_REPLY_MENTION").contains(notificationConstant) ) {

            // Comment types need both POST_ID and COMMENT_ID.
            if (lamdbaData.get("POST_ID") == null || lamdbaData.get("COMMENT_ID") == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString( "POST_ID_STRING", lamdbaData.get("POST_ID").toString() );
            bundle.putString( "COMMENT_ID_STRING", lamdbaData.get("COMMENT_ID").toString() );

            bundle.putBoolean( "IS_DOWNLOAD_COMMENT", true );
            /*
             * IS_VIEW_COMMENT_REPLY is true for COMMENT_REPLY and COMMENT_REPLY_MENTION
             */
            bundle.putBoolean( "IS_VIEW_COMMENT_REPLY", Arrays.asList("COMMENT_REPLY", "COMMENT_REPLY_MENTION")
                    .contains(notificationConstant) );

            bundle.putString( "TAB", "NOTIFICATION" );

            ActivityNavigator.openActivityWithBackStack( fragmentManager, SinglePostActivity.class, bundle );

        }
        else if ("WEB_NOTIFICATION".equals(notificationConstant)) {
            if (lamdbaData.get("WEB_URL") == null) {
                return;
            }

            Bundle bundle = new Bundle();

            // The WEB_URL value is handed to WebViewActivity under the key WEB_VIEW_URL.
            bundle.putString( "WEB_VIEW_URL", lamdbaData.get("WEB_URL").toString() );
            bundle.putString( "TAB", "NOTIFICATION" );

            ActivityNavigator.openActivityWithBackStack( fragmentManager, WebViewActivity.class, bundle );
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.NotificationViewHolder viewHolder, final int i) {
        Notification notification = notifications.get(i);

        // A null entry is skipped, so the holder keeps whatever it showed before.
        if (notification != null) {
            viewHolder.bind(notification);
        }
    }

    public void setNotifications(List<Notification> notifications) {
        // Copies the incoming list, so later edits to the caller's list do not reach the adapter
        // until the next call.
        this.notifications = new ArrayList<>( notifications );
        notifyDataSetChanged();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_list_item, viewGroup, false);
        NotificationViewHolder holder = new NotificationViewHolder(view, type);
        return holder;
    }
}
