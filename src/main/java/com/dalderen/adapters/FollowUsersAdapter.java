/*
 * Shows user profiles as rows of follow_users_result_list_item, each with avatar, two-line name,
 * handle and a follow button. Tapping follow hands the profile to the follow callback, if one is
 * set, then marks that profile as followed and disables the button. Because the flag is stored on
 * the profile object, a later bind of the same profile keeps the button disabled.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalderen.R;
import com.dalderen.callbacks.Transformer;
import com.dalderen.response.server.UserProfileResponse;

import java.util.List;

public class FollowUsersAdapter extends RecyclerView.Adapter<FollowUsersAdapter.FollowUserViewHolder> {

    /**
     * Held by reference and replaced whole by setUsers.
     */
    private List<UserProfileResponse> users;

    private FragmentActivity fragment;

    private Context context;

    /**
     * Called with the tapped profile; its Void result is not used.
     */
    private Transformer<UserProfileResponse, Void> followCallback;

    public FollowUsersAdapter(FragmentActivity fragment, List<UserProfileResponse> users) {
        this.users = users;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(FollowUserViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    public void setFollowCallback(Transformer<UserProfileResponse, Void> followCallback) {
        this.followCallback = followCallback;
    }

    /**
     * Only swaps the list reference; nothing is notified here, so rows on screen change only after
     * the caller notifies the adapter.
     */
    public void setUsers(List<UserProfileResponse> users) {
        this.users = users;
    }

    @Override
    public FollowUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater
                .inflate(R.layout.follow_users_result_list_item, parent, false);

        return new FollowUserViewHolder(view);
    }

    class FollowUserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nameView;
        TextView usernameView;
        Button followButton;

        FollowUserViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.userProfile);
            nameView = itemView.findViewById(R.id.nameTextView);
            usernameView = itemView.findViewById(R.id.usernameTextView);
            followButton = itemView.findViewById(R.id.followBt);
        }

        void bind(final UserProfileResponse userProfile) {
            if (userProfile == null) {
                return;
            }

            // Profiles without a picture URL load the bundled avatar, which also replaces the
            // image a recycled row held.
            if (userProfile.getProfilePicture() != null && !userProfile.getProfilePicture().isEmpty()) {
                Glide.with(fragment)
                        .load(userProfile.getProfilePicture())
                        .into(avatar);
            } else {
                Glide.with(fragment)
                        .load(R.drawable.ic_undraw_avatar)
                        .into(avatar);
            }

            // First and last name appear on separate lines of the same view.
            nameView.setText(userProfile.getFirstName() + "\n" + userProfile.getLastName());

            // Without a username the user id is shown, still with the @ prefix.
            if (userProfile.getUsername() != null && !userProfile.getUsername().isEmpty()) {
                usernameView.setText("@" + userProfile.getUsername());
            } else {
                usernameView.setText("@" + userProfile.getUserId());
            }

            // A recycled row shows this user's follow state, not the one of the user it showed before.
            followButton.setText(userProfile.isFollowing() ? R.string.single_user_following_label : R.string.action_follow_bt);
            followButton.setEnabled(!userProfile.isFollowing());
            // The lambda keeps the profile bound now, so a tap on a recycled row acts on its
            // current user.
            followButton.setOnClickListener((view) -> {
                if (followCallback != null) {
                    followCallback.apply(userProfile);
                }

                // The button is disabled even when no callback is set.
                userProfile.setFollowing(true);
                // The clicked view is this row's follow button, updated directly here instead of
                // through a rebind.
                Button followButton = (Button) view;
                followButton.setText(R.string.single_user_following_label);
                followButton.setEnabled(false);
            });
        }
    }
}
