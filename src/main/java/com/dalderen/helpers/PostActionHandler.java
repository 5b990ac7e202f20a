/*
 * Static handlers for taps on posts and comments: liking, replying, mentioning, copying and
 * opening posts, profiles and web pages. Many of them find sibling widgets in the root view by an
 * id built from a two-digit prefix joined to the post or comment id; for example, comment 57 with
 * prefix 15 gives view id 1557, so the views must be created with ids built the same way. Like
 * handlers flip a Boolean stored in a view tag, update the reaction count and visible widgets, and
 * tell the activity-scoped view model. Unregistered users are instead sent to EditProfileActivity
 * with LOGIN and redirect extras.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalderen.R;
import com.dalderen.controllers.activities.EditProfileActivity;
import com.dalderen.controllers.activities.SinglePostActivity;
import com.dalderen.controllers.activities.SingleUserActivity;
import com.dalderen.controllers.activities.WebViewActivity;
import com.dalderen.controllers.fragments.PostActionsDialogFragment;
import com.dalderen.controllers.fragments.ShareDialogFragment;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.GroupChatViewModel;
import com.dalderen.viewmodel.HomeViewModel;
import com.dalderen.viewmodel.PostDetailViewModel;
import com.dalderen.response.server.UserProfileResponse;

import org.apache.commons.lang3.StringUtils;

public class PostActionHandler
{
    public static void prefillMention(Context ctx, View view, EditText commentBoxArg)
    {
        long commentId = (Long) view.getTag(R.id.comment_id_tag);
        if (commentId <= 0) {
            return;
        }

        View rootView = view.getRootView(); // Comment Box at parent level
        // Prefix 12 plus the comment id, e.g. comment 57 gives id 1257; that view carries the
        // author's username as a tag.
        TextView commentBox = rootView.findViewById(Integer.parseInt("12" + commentId));
        if (commentBox == null) {
            return;
        }

        String prefillText = "";
        // Without a username tag the box is set to empty text rather than left unchanged.
        if (commentBox.getTag(R.id.comment_author_username_tag) != null){
            prefillText = "@" + commentBox.getTag(R.id.comment_author_username_tag).toString() + " ";
        }
        commentBoxArg.setText(prefillText);
        // Puts the cursor after the trailing space so typing continues the mention.
        commentBoxArg.setSelection(prefillText.length());
        // show keyboard
        CommonUtils.showKeyboard(ctx,commentBoxArg);
        commentBoxArg.requestFocus();
    }

    /**
     * Blank or null URLs are ignored; the URL also serves as the page title.
     */
    public static void openWebView(@NonNull Context context, String url)
    {
        if (StringUtils.isBlank(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("WEB_VIEW_URL", url);
        bundle.putString("PAGE_TITLE", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Likes or unlikes the post held in PostDetailViewModel on the single-post screen; the tapped
     * view must be the heart ImageView carrying a Boolean favourite_status tag.
     */
    public static void handlePostLikeAction(@NonNull View view, FragmentActivity activity)
    {
        PostDetailViewModel viewModel = ViewModelProviders.of(activity).get(PostDetailViewModel.class);
        final Post post = viewModel.getPost();
        if (post == null) {
            return;
        }

        if (!ConnectionStatus.isNetworkConnected(activity)) {
            SnackbarHelper.showSnackbar(activity, "No internet connection");
            return;
        }

        // The tag holds the current state, so its negation is the state being requested: a tag of
        // false means this tap likes the post.
        final boolean postToLike = !(boolean) view.getTag(R.id.favourite_status);

        View rootView = view.getRootView();
        // Ids 21, 22 and 23 plus the post id locate the count, label and row; any of them may be
        // absent, so each is checked before use.
        TextView likeCountView = rootView.findViewById(Integer.parseInt("21" + post.getId()));
        TextView reactionLabel = rootView.findViewById(Integer.parseInt("22" + post.getId()));
        LinearLayout likeLayout = rootView.findViewById(Integer.parseInt("23" + post.getId()));

        // For guests nothing changes locally; the login screen receives the post and the requested
        // state so the like can be replayed after signing in.
        if (!CommonUtils.isRegisteredUser()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("LOGIN", true);
            bundle.putString("REDIRECT_TO", "SINGLE_POST_ACTIVITY");
            bundle.putString("REDIRECT_ACTION", "AUTH_ACTION_LIKE_TESTIMONY");
            bundle.putLong("TESTIMONY_ID", post.getId());
            bundle.putBoolean("TESTIMONY_LIKE_STATE", postToLike);
            bundle.putLong("POST_ID", post.getId());
            bundle.putBoolean("COMMENT_ACTION", false);
            bundle.putSerializable("POST_SERIALIZED", post);
            Intent intent = new Intent(activity, EditProfileActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }

        // The tag is written first so the next tap reads the new state.
        view.setTag(R.id.favourite_status, postToLike);

        if (postToLike) {
            ((ImageView) view).setImageResource(R.drawable.ic_heart_favourited);
            viewModel.setPostLiked(post, true);
            post.setReactionCount(post.getReactionCount() + 1);
        }
        else {
            ((ImageView) view).setImageResource(R.drawable.ic_heart_black);
            viewModel.setPostLiked(post, false);
            // The count never drops below zero; unliking at 0 keeps 0.
            if (post.getReactionCount() > 0) {
                post.setReactionCount(post.getReactionCount() - 1);
            }
        }

        if (likeCountView != null) {
            likeCountView.setText(String.valueOf(post.getReactionCount()));
            if (reactionLabel != null) {
                // Counts of 0 and 1 use the singular label.
                String label = (post.getReactionCount() <= 1 ? "Post reaction" : "Post reactions");
                reactionLabel.setText(label);
            }

            // Example: unliking a post with 1 reaction leaves 0 and hides the whole reaction row.
            if (post.getReactionCount() > 0) {
                if (likeLayout != null) likeLayout.setVisibility(View.VISIBLE);
            }
            else {
                if (likeLayout != null) likeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the like on one comment; the like icon (prefix 17) and the count view (prefix 15)
     * for that comment id must both be found, or the tap is ignored.
     */
    public static void handleCommentLikeAction(@NonNull View likeButton, @NonNull FragmentActivity activity, Comment comment)
    {
        if (!ConnectionStatus.isNetworkConnected(activity)) {
            SnackbarHelper.showSnackbar(activity, "No internet connection");
            return;
        }

        // Connectivity is checked first, so offline taps show the snackbar even when the comment
        // is null.
        if (comment == null) {
            Log.e("com.dalderen", "Comment is null in handleCommentLikeAction()");
            return;
        }

        final long commentId = comment.getId();
        if (commentId <= 0) {
            return;
        }

        View rootView = likeButton.getRootView();
        Object likeButtonWidget = rootView.findViewById(Integer.parseInt("17" + commentId));
        if (likeButtonWidget == null) {
            return;
        }
        final ImageView likeImageView = (ImageView) likeButtonWidget;

        Object widget = rootView.findViewById(Integer.parseInt("15" + commentId));
        if (widget == null) {
            return;
        }
        final TextView likeCountView = (TextView) widget;

        boolean commentNotLiked = true;
        // A button with no like_state tag yet counts as not liked, so its first tap likes.
        if (likeButton.getTag(R.id.like_state_tag) != null) {
            commentNotLiked = !((boolean)likeButton.getTag(R.id.like_state_tag));
        }

        long likeCount = 0;
        if (likeCountView.getTag(R.id.like_count_tag) != null) {
            likeCount = (long)likeCountView.getTag(R.id.like_count_tag);
        }

        PostDetailViewModel viewModel = ViewModelProviders.of(activity).get(PostDetailViewModel.class);

        if (commentNotLiked) {
            comment.setReaction("LOVE");
            // Example: a comment with 2 reactions goes to 3, and 3 is both shown and stored back
            // in like_count_tag.
            comment.setReactionCount(comment.getReactionCount() + 1);
            viewModel.setCommentLiked(comment, true);
            // Set LikeCount
            likeImageView.setVisibility(View.VISIBLE);
            likeImageView.setImageResource(R.drawable.ic_heart_favourited);
            likeCountView.setText(comment.getReactionCount() + "");
            likeCountView.setVisibility(View.VISIBLE);
            likeCountView.setTag(R.id.like_count_tag, comment.getReactionCount());

            likeButton.setTag(R.id.like_state_tag, true);
            ((TextView)likeButton).setText(R.string.action_unlike);
        }
        else {
            comment.setReaction("");
            comment.setReactionCount((comment.getReactionCount() > 0) ? (comment.getReactionCount() - 1) : 0);
            viewModel.setCommentLiked(comment, false);
            // Set LikeCount
            likeCountView.setText(comment.getReactionCount() + "");
            likeCountView.setTag(R.id.like_count_tag, comment.getReactionCount());

            // When the last reaction is removed, both the heart and the count disappear; otherwise
            // the black heart stays visible with the new count.
            if (comment.getReactionCount() <= 0) {
                likeImageView.setVisibility(View.GONE);
                likeCountView.setVisibility(View.GONE);
            }
            else {
                likeImageView.setVisibility(View.VISIBLE);
                likeImageView.setImageResource(R.drawable.ic_heart_black);
                likeCountView.setVisibility(View.VISIBLE);
            }

            likeButton.setTag(R.id.like_state_tag, false);
            ((TextView)likeButton).setText(R.string.action_like);
        }

        // Logged for both like and unlike, off the UI thread.
        ThreadHelper.runInBackground(th -> AnalyticsEvents.logLikeComment(viewModel.getAnalytics()));
    }

    /**
     * Home-feed version of the post like: the post is passed in, the state goes to HomeViewModel,
     * and the count view uses prefix 31.
     */
    public static void handleTestimonyLikeAction(@NonNull View view, FragmentActivity activity, Post post)
    {
        if (!ConnectionStatus.isNetworkConnected(activity)) {
            SnackbarHelper.showSnackbar(activity, "No internet connection");
            return;
        }

        final boolean postToLike = !(boolean) view.getTag(R.id.favourite_status);

        if (!CommonUtils.isRegisteredUser()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("LOGIN", true);
            // Guests are redirected with MAIN_ACTIVITY as the target; unlike the single-post path,
            // no serialized post is sent, only its id and the requested state.
            bundle.putString("REDIRECT_TO", "MAIN_ACTIVITY");
            bundle.putString("REDIRECT_ACTION", "AUTH_ACTION_LIKE_TESTIMONY");
            bundle.putLong("TESTIMONY_ID", post.getId());
            bundle.putBoolean("TESTIMONY_LIKE_STATE", postToLike);
            Intent intent = new Intent(activity, EditProfileActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }

        TextView likeCountView = view.getRootView().findViewById(Integer.parseInt("31" + post.getId()));
        HomeViewModel homeViewModel = ViewModelProviders.of(activity).get(HomeViewModel.class);

        view.setTag(R.id.favourite_status, postToLike);
        if (postToLike) {
            ((ImageView) view).setImageResource(R.drawable.ic_heart_favourited);
            homeViewModel.setPostLiked(post, true);
            post.setReaction("LOVE");
            post.setReactionCount(post.getReactionCount() + 1);
        }
        else {
            ((ImageView) view).setImageResource(R.drawable.ic_heart_black);
            homeViewModel.setPostLiked(post, false);
            post.setReaction("");
            // Floors at zero, as in the other like handlers.
            post.setReactionCount((post.getReactionCount() > 0) ? (post.getReactionCount() - 1) : 0);
        }

        if (likeCountView != null) {
            likeCountView.setText(String.valueOf(post.getReactionCount()));
            // A zero count is hidden; any positive count is shown.
            if (post.getReactionCount() <= 0) {
                likeCountView.setVisibility(View.GONE);
            }
            else {
                likeCountView.setVisibility(View.VISIBLE);
            }
        }

        ThreadHelper.runInBackground(th -> AnalyticsEvents.logLikeHomePost(homeViewModel.getAnalytics()));
    }

    /**
     * Opens the reply screen for the comment whose box (prefix 11) carries the Comment object in
     * comment_ui_data_tag.
     */
    public static void handleSinglePostCommentReplyAction(@NonNull FragmentActivity activity, @NonNull View view)
    {
        long commentId = (Long) view.getTag(R.id.comment_id_tag);
        if (commentId <= 0) {
            return;
        }

        View rootView = view.getRootView(); // Comment Box at parent level
        Object widget = rootView.findViewById(Integer.parseInt("11" + commentId));
        if (widget == null) {
            Log.e("com.dalderen", "CommentBox is null in handleSinglePostCommentReplyAction()");
            return;
        }
        TextView commentBox = (TextView) widget;

        Comment comment = (Comment) commentBox.getTag(R.id.comment_ui_data_tag);
        if (comment == null) {
            Log.e("com.dalderen", "Unable to resolve Comment object in handleSinglePostCommentReplyAction()");
            return;
        }

        Bundle bundle = new Bundle();
        // COMMENT_ACTION is true here, whereas handleCommentReply sends false; this flag is the
        // only thing in the bundle.
        bundle.putBoolean("COMMENT_ACTION", true);

        PostDetailViewModel viewModel = ViewModelProviders.of(activity).get(PostDetailViewModel.class);
        // The comment reaches the reply screen through the activity-scoped view model, so this
        // must run before navigate.
        viewModel.setSelectedComment(comment);

        NavController navController = Navigation.findNavController(view);
        // The action id starts from the single-post fragment, so the view must sit in that
        // navigation graph.
        navController.navigate(R.id.action_singlePostFragment_to_commentReplyFragment, bundle);
    }

    /**
     * Opens a post in SinglePostActivity; launchSinglePostCommentDialog asks that screen to open
     * commenting.
     */
    public static void showSingleActivity(FragmentActivity activity, Post post, boolean launchSinglePostCommentDialog)
    {
        if (post == null) {
            Log.e("com.dalderen", "Null TestimonyObject sent to showSingleActivity()");
            return;
        }
        
        Bundle bundle = new Bundle();
        bundle.putLong("POST_ID", post.getId());
        bundle.putBoolean("COMMENT_ACTION", launchSinglePostCommentDialog);
        bundle.putSerializable("POST_SERIALIZED", post);

        // Only commenting requires an account; a guest who is just viewing the post skips the
        // login redirect.
        if (launchSinglePostCommentDialog && !CommonUtils.isRegisteredUser()) {
            // LAUNCH/REDIRECT FOR LOGIN
            bundle.putBoolean("LOGIN", true);
            bundle.putString("REDIRECT_TO", "SINGLE_POST_ACTIVITY");
            bundle.putString("REDIRECT_ACTION", "AUTH_ACTION_SHOW_TESTIMONY");
            Intent intent = new Intent(activity, EditProfileActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }

        final Intent intent = new Intent(activity, SinglePostActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens a user's profile from a profile response, passing the id, picture and full name.
     */
    public static void showSingleUserProfile(FragmentActivity activity, UserProfileResponse userProfile)
    {
        if (userProfile == null) {
            Log.e("com.dalderen", "Null TestimonyObject sent to showSingleUserProfile()");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userProfile.getUserId());
        bundle.putString("USER_IMAGE_URL", userProfile.getProfilePicture());
        bundle.putString("USER_NAME", userProfile.getFullName());

        final Intent intent = new Intent(activity, SingleUserActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static boolean shareComment(FragmentActivity activity, Comment comment)
    {
        // The clip label is the author name plus " on DaldeRen"; the copied text is the comment
        // body.
        CommonUtils.copyToClipboard(activity, comment.getAuthor() + " on DaldeRen", comment.getComment());

        // log event
        ThreadHelper.runInBackground(th -> AnalyticsEvents.logLongPressToCopy(CommonUtils.getAnalytics(activity)));
        // Always true, marking the long-press as consumed.
        return true;
    }

    public static boolean shareTestimony(FragmentActivity activity, Post post)
    {
        CommonUtils.copyToClipboard(activity, post.getAuthor() + " on DaldeRen", post.getContent());

        // log event
        ThreadHelper.runInBackground(th -> AnalyticsEvents.logLongPressToCopy(CommonUtils.getAnalytics(activity)));
        return true;
    }

    /**
     * Reply entry for views that may carry the Comment itself; otherwise it falls back to the
     * comment id tag and then to the comment box's Comment tag.
     */
    public static void handleCommentReply(FragmentActivity activity, View view)
    {
        Comment comment = (Comment) view.getTag(R.id.comment_ui_data_tag);
        long commentId = (comment == null) ? (Long) view.getTag(R.id.comment_id_tag) : comment.getId();
        if (commentId <= 0) {
            return;
        }

        View rootView = view.getRootView();
        TextView commentBox = rootView.findViewById(Integer.parseInt("11" + commentId));
        TextView likeCountView = rootView.findViewById(Integer.parseInt("15" + commentId));

        // Both the box (prefix 11) and the count (prefix 15) must exist; otherwise the user is
        // asked to try again.
        if (commentBox == null || likeCountView == null) {
            Toast.makeText(activity, "Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        if (comment == null) {
            comment = (Comment) commentBox.getTag(R.id.comment_ui_data_tag);
        }

        if (comment == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // False here, unlike handleSinglePostCommentReplyAction, which sends true.
        bundle.putBoolean("COMMENT_ACTION", false);

        PostDetailViewModel viewModel = ViewModelProviders.of(activity).get(PostDetailViewModel.class);
        viewModel.setSelectedComment(comment);

        NavController navController = Navigation.findNavController(view);
        navController.navigate(R.id.action_singlePostFragment_to_commentReplyFragment, bundle);
    }

    /**
     * Comment version of the profile opener: it passes the comment author's id, picture and name.
     */
    public static void showCommentAuthorProfile(@NonNull FragmentActivity activity, Comment comment)
    {
        if (comment == null) {
            Log.e("com.dalderen", "Null TestimonyObject sent to showSingleUserProfile()");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", comment.getAuthorId());
        bundle.putString("USER_IMAGE_URL", comment.getAuthorProfilePic());
        bundle.putString("USER_NAME", comment.getAuthor());

        final Intent intent = new Intent(activity, SingleUserActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Shows the share dialog for a post and logs the share, even if the user then closes the
     * dialog.
     */
    public static void showShareDialog(@NonNull FragmentActivity activity, Post post)
    {
        if (post == null) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);

        ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(post, activity);
        // Using the class name as the tag lets the fragment manager find this dialog later.
        shareDialogFragment.show(fm, ShareDialogFragment.class.getName());

        HomeViewModel viewModel = ViewModelProviders.of(activity).get(HomeViewModel.class);
        ThreadHelper.runInBackground(th -> AnalyticsEvents.logSharePost(viewModel.getAnalytics()));
    }

    /**
     * Opens a post from search results: the post is first stored through GroupChatViewModel, then
     * handled like showSingleActivity.
     */
    public static void showSingleActivityFromSearch(@NonNull FragmentActivity activity, Post post, boolean launchSinglePostCommentDialog)
    {
        if (post == null) {
            Log.e("com.dalderen", "Null TestimonyObject sent to showSingleActivityFromSearchResult()");
            return;
        }

        // Re-save the post and use the id it was stored under
        GroupChatViewModel viewModel = ViewModelProviders.of(activity).get(GroupChatViewModel.class);
        post.setId(null);
        // The id returned by insertMessage becomes POST_ID and is serialized with the post, so the
        // opened screen refers to the stored copy.
        post.setId(viewModel.insertMessage(post));

        Bundle bundle = new Bundle();
        bundle.putLong("POST_ID", post.getId());
        bundle.putBoolean("COMMENT_ACTION", launchSinglePostCommentDialog);
        bundle.putSerializable("POST_SERIALIZED", post);

        if (launchSinglePostCommentDialog && !CommonUtils.isRegisteredUser()) {
            // LAUNCH/REDIRECT FOR LOGIN
            bundle.putBoolean("LOGIN", true);
            bundle.putString("REDIRECT_TO", "SINGLE_POST_ACTIVITY");
            bundle.putString("REDIRECT_ACTION", "AUTH_ACTION_SHOW_TESTIMONY");
            final Intent intent = new Intent(activity, EditProfileActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return;
        }

        final Intent intent = new Intent(activity, SinglePostActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Shows the actions dialog for a post; a null post does nothing.
     */
    public static void showPostActionsDialog(@NonNull FragmentActivity activity, Post post)
    {
        if (post == null) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);

        PostActionsDialogFragment postActionsDialog = PostActionsDialogFragment.newInstance(post, activity);
        postActionsDialog.show(fm, PostActionsDialogFragment.class.getName());
    }

    /**
     * Opens the post author's profile with the same three extras as the other profile openers.
     */
    public static void showTestimonyAuthorProfile(@NonNull FragmentActivity activity, Post post)
    {
        if (post == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", post.getAuthorId());
        bundle.putString("USER_IMAGE_URL", post.getAuthorProfilePic());
        bundle.putString("USER_NAME", post.getAuthor());

        final Intent intent = new Intent(activity, SingleUserActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
