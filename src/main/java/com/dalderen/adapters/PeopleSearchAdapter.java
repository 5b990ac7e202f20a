/*
 * Lists chat contacts found by a people search as rows of people_search_result_list_item, showing
 * avatar, name, handle and bio. Tapping the avatar or anywhere in the row's outer container opens
 * the inbox chat with that contact, passing along the source string given to the constructor and
 * true as the last argument.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalderen.R;
import com.dalderen.chat.model.ChatContact;

import java.util.List;

import static com.dalderen.helpers.NavigationHelper.openInboxChat;

public class PeopleSearchAdapter extends RecyclerView.Adapter<PeopleSearchAdapter.PeopleSearchViewHolder> {

    /**
     * Held by reference and replaced whole by setUsers.
     */
    private List<ChatContact> users;

    private FragmentActivity fragment;

    private Context context;

    /**
     * Passed unchanged to every openInboxChat call.
     */
    private String source;

    public PeopleSearchAdapter(FragmentActivity fragment, List<ChatContact> users, String source) {
        this.users = users;
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(PeopleSearchViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    /**
     * Only swaps the list reference; no notify call is made here, so rows on screen change only
     * after the caller notifies the adapter.
     */
    public void setUsers(List<ChatContact> users) {
        this.users = users;
    }

    @Override
    public PeopleSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater
                .inflate(R.layout.people_search_result_list_item, parent, false);

        return new PeopleSearchViewHolder(view);
    }

    class PeopleSearchViewHolder extends RecyclerView.ViewHolder {


        ImageView avatar;
        TextView nameView;
        TextView bioView;
        TextView usernameView;
        LinearLayout container;

        PeopleSearchViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.userProfile);
            nameView = itemView.findViewById(R.id.nameTextView);
            usernameView = itemView.findViewById(R.id.usernameTextView);
            bioView = itemView.findViewById(R.id.bioTextView);
            container = itemView.findViewById(R.id.outerContainer);
        }

        void bind(final ChatContact contact) {
            if (contact == null) {
                return;
            }

            // Contacts without a picture URL load the bundled avatar, which also replaces the
            // image a recycled row held.
            if (contact.getProfilePicture() != null && !contact.getProfilePicture().isEmpty()) {
                Glide.with(fragment)
                        .load(contact.getProfilePicture())
                        .into(avatar);
            } else {
                Glide.with(fragment)
                        .load(R.drawable.ic_undraw_avatar)
                        .into(avatar);
            }

            nameView.setText(contact.getName());

            if (contact.getUsername() != null && !contact.getUsername().isEmpty()) {
                usernameView.setText("@" + contact.getUsername());
            } else {
                // Unlike the username, the user id fallback is shown without an @ prefix.
                usernameView.setText(contact.getUserId());
            }

            if (contact.getBio() != null && !contact.getBio().isEmpty()) {
                // An empty or missing bio shows the default_bio string instead.
                bioView.setText(contact.getBio());
            } else {
                bioView.setText(R.string.default_bio);
            }

            // Both the avatar and the outer container open the same chat with the same arguments,
            // and the lambdas keep the contact bound now.
            avatar.setOnClickListener((view) -> openInboxChat(fragment, contact, source, true));
            container.setOnClickListener((view) -> openInboxChat(fragment, contact, source, true));
        }
    }
}
