/*
 * Lists people search results, binding each UserProfileResponse to a row with avatar, full name,
 * @handle and bio; the avatar and the whole row both open that user's profile through
 * PostActionHandler.showSingleUserProfile. The list comes from the constructor or setUsers. bind
 * reads context for the default bio, so it relies on onCreateViewHolder having stored it first.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalderen.R;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.response.server.UserProfileResponse;

import java.util.List;

public class PeopleSearchAdapter2 extends RecyclerView.Adapter<PeopleSearchAdapter2.PersonViewHolder> {
    private FragmentActivity fragmentManager;
    private List<UserProfileResponse> users;
    /**
     * Set from the parent in onCreateViewHolder; bind reads it for the default bio string.
     */
    private Context context;

    class PersonViewHolder extends RecyclerView.ViewHolder {

        /**
         * profile image
         */
        ImageView avatarImage;

        /**
         * user name
         */
        TextView nameText;

        /**
         * user username
         */
        TextView usernameText;

        /**
         * user bio
         */
        TextView bioText;

        /**
         * outer container
         */
        LinearLayout outerContainer;


        PersonViewHolder(View view) {
            super(view);

            this.avatarImage = view.findViewById( R.id.userProfile );
            this.nameText = view.findViewById( R.id.nameTextView );
            this.usernameText = view.findViewById( R.id.usernameTextView );
            this.bioText = view.findViewById( R.id.bioTextView );
            this.outerContainer = view.findViewById( R.id.outerContainer );

        }

        /**
         * Every view and both listeners are set again on each call, because the holder is reused
         * across users.
         */
        void bind(final UserProfileResponse user) {
            if (user == null) {
                return;
            }

            RequestBuilder<Drawable> requestBuilder;

            // A null or empty picture loads the bundled avatar drawable.
            if ( (user.getProfilePicture() == null) || (user.getProfilePicture().isEmpty()) ) {
                requestBuilder =
                        Glide.with(fragmentManager)
                                .load( R.drawable.ic_undraw_avatar );
            }
            else {
                requestBuilder =
                        Glide.with(fragmentManager)
                                .load( user.getProfilePicture() );
            }

            requestBuilder.into( avatarImage );

            // The full name is the first and last names joined by one space.
            nameText.setText( String.format( "%s %s", user.getFirstName(), user.getLastName() ) );

            // The handle prefers the username and falls back to the user id: username "ann" gives
            // "@ann", while an empty username with id 7 gives "@7".
            if ( (user.getUsername() != null) && (!user.getUsername().isEmpty()) ) {
                usernameText.setText( String.format( "@%s", user.getUsername() ) );
            }
            else {
                usernameText.setText( String.format( "@%s", user.getUserId() ) );
            }

            // A null or empty bio shows the default_bio string.
            if ( (user.getBio() != null) && (!user.getBio().isEmpty()) ) {
                bioText.setText( user.getBio() );
            }
            else {
                bioText.setText( context.getResources().getString( R.string.default_bio ) );
            }

            // Both listeners capture this row's user and are replaced on each bind, so a recycled
            // row never opens a user it showed before.
            avatarImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostActionHandler.showSingleUserProfile( fragmentManager, user );
                }
            } );

            outerContainer.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostActionHandler.showSingleUserProfile( fragmentManager, user );
                }
            } );

        }
    }

    public PeopleSearchAdapter2(FragmentActivity fragmentManager, List<UserProfileResponse> users) {
        this.users = users;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(final PeopleSearchAdapter2.PersonViewHolder viewHolder, final int i) {
        UserProfileResponse user = users.get(i);
        viewHolder.bind(user);
    }

    /**
     * Only the reference is swapped; no notify call is made here, so the rows on screen change
     * when they are next bound or when the caller notifies the adapter.
     */
    public void setUsers(List<UserProfileResponse> users) {
        this.users = users;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.people_search_result_list_item, viewGroup, false);
        PersonViewHolder holder = new PersonViewHolder(view);

        return holder;
    }
}
