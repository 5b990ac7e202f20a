/*
 * Handles actions on search screens: liking a post in the results and opening SearchResultActivity
 * on the people or posts tab with the typed text. The like flow reads the requested state from the
 * heart's favourite_status tag and records it through GroupChatViewModel. For guests it forwards
 * the current search term to the login screen along with the post id and the requested state.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dalderen.R;
import com.dalderen.controllers.activities.EditProfileActivity;
import com.dalderen.controllers.activities.SearchResultActivity;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.GroupChatViewModel;

public class SearchActionHandler {

    public static void handleSearchLikeAction(@NonNull View view, FragmentActivity activity, Post post)
    {
        if (!ConnectionStatus.isNetworkConnected(activity)) {
            SnackbarHelper.showSnackbar(activity, "No internet connection");
            return;
        }

        GroupChatViewModel groupChatViewModel = ViewModelProviders.of(activity).get(GroupChatViewModel.class);
        // The tag holds the current state, so a tag of false means this tap likes.
        final boolean postBeingLiked = !(boolean) view.getTag(R.id.favourite_status);
        if (!CommonUtils.isRegisteredUser()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("LOGIN", true);
            bundle.putString("REDIRECT_TO", "SEARCH_RESULT");
            bundle.putString("REDIRECT_ACTION", "AUTH_ACTION_LIKE_TESTIMONY");
            bundle.putLong("TESTIMONY_ID", post.getId());
            bundle.putString("SEARCH_KEY", groupChatViewModel.getSearchTerm());
            bundle.putBoolean("TESTIMONY_LIKE_STATE", postBeingLiked);
            Intent intent = new Intent(activity, EditProfileActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }

        // The view model is told before the widgets change, and only for registered users.
        groupChatViewModel.setLiked(post, postBeingLiked);

        View rootView = view.getRootView();
        // Prefix 21 plus the post id, e.g. post 42 gives id 2142.
        TextView likeCountView = rootView.findViewById(Integer.parseInt("21" + post.getId()));

        view.setTag(R.id.favourite_status, postBeingLiked);
        if (postBeingLiked) {
            ((ImageView) view).setImageResource(R.drawable.ic_heart_favourited);
            post.setReaction("LOVE");
            post.setReactionCount(post.getReactionCount() + 1);
        }
        else {
            ((ImageView) view).setImageResource(R.drawable.ic_heart_black);
            post.setReaction("");
            // Floors at zero, so unliking at 0 keeps 0.
            post.setReactionCount((post.getReactionCount() > 0) ? (post.getReactionCount() - 1) : 0);
        }

        if (likeCountView != null) {
            likeCountView.setText(String.valueOf(post.getReactionCount()));
            // An unliked post that still has reactions keeps its current visibility
            if (postBeingLiked) {
                likeCountView.setVisibility(View.VISIBLE);
            }
            else if (post.getReactionCount() <= 0) {
                likeCountView.setVisibility(View.GONE);
            }
        }
    }

    public static boolean openPeopleSearch(Context context, View view) {
        return openSearchResults(context, view, "ACTIVE_TAB_PEOPLE_RESULT");
    }

    /**
     * Shared by both openers. The view must be the search EditText, whose trimmed text becomes
     * SEARCH_KEY, and the tab key picks which results tab is active.
     */
    private static boolean openSearchResults(Context context, View view, String activeTabKey) {
        CommonUtils.hideKeyboard(context, view);

        EditText editText = (EditText) view;
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVE_TAB", activeTabKey);
        bundle.putString("SEARCH_KEY", editText.getText().toString().trim());

        Intent searchResultIntent = new Intent(context, SearchResultActivity.class);
        // If a SearchResultActivity is already in the task, the screens above it are closed
        // instead of stacking a second copy on top.
        searchResultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchResultIntent.putExtras(bundle);
        context.startActivity(searchResultIntent);
        // Always true, so callers can report the event as handled.
        return true;
    }

    public static boolean openPostSearch(Context context, View view) {
        return openSearchResults(context, view, "ACTIVE_TAB_POST_RESULT");
    }
}
