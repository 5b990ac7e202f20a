/*
 * Binds posts to timeline_list_item rows in a RecyclerView. The adapter keeps the post list and
 * the FragmentActivity, and each TimelineViewHolder finds its child views once. bind then fills
 * the views from one Post: the text with a see-more button, the author, date and time, the like
 * and comment counts, the first image or video, a link preview and the avatar. Taps are routed to
 * PostActionHandler, SearchActionHandler and ActivityNavigator. Some of them call
 * showSingleActivityFromSearch and others call showSingleActivity.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.GroupChatViewModel;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.helpers.SearchActionHandler;
import com.dalderen.listeners.Patterns;
import com.dalderen.listeners.TextLinkTouchListener;
import com.dalderen.response.LinkPreviewResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class TimelineAdapter2 extends RecyclerView.Adapter<TimelineAdapter2.TimelineViewHolder> {

    private List<Post> posts;
    private FragmentActivity fragment;
    private GroupChatViewModel viewModel;
    private Context context;
    /**
     * Limit for the text preview. Both the cut in bind and the see-more check compare against this
     * value, so changing it moves both together.
     */
    private int maxTextLength = 280;
    private final TextLinkTouchListener textTouchListener = new TextLinkTouchListener();


    public TimelineAdapter2(FragmentActivity fragment, List<Post> posts){
        this.posts = posts;
        this.fragment = fragment;
        // ViewModelProviders.of with the activity returns the instance scoped to that activity, so
        // every user of that activity gets the same GroupChatViewModel.
        this.viewModel = ViewModelProviders.of(fragment).get(GroupChatViewModel.class);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        Post post = posts.get(position);
        holder.bind(post);
    }

    /**
     * Only swaps the reference and makes no notify call, so the caller must trigger a refresh
     * before the change shows. Later edits to the old list no longer reach the adapter.
     */
    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is stored in a field on each call, and the inflater is built from
        // it.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.timeline_list_item, parent, false);
        return new TimelineViewHolder(view);

    }

    class TimelineViewHolder extends RecyclerView.ViewHolder {

        ImageView userProfileImage, likeIcon, commentIcon, shareIcon, postImage;
        TextView authorNameText, postDateText, postText, likeCountText, commentCountText, postTimeText, authorUsernameText;
        LinearLayout outerContainer, postDateTimeLayout, userProfileLayout, postContentLayout,linkPreviewLayout;
        private ImageView linkPreviewImage;
        ImageView playThumbnail;
        private Button seeMoreButton;
        private TextView linkPreviewTitle, linkPreviewDescription;
        private ConstraintLayout postImageConstraint;

        TimelineViewHolder(View view) {
            super(view);
            userProfileImage = (ImageView) view.findViewById(R.id.userProfile);
            likeIcon = (ImageView) view.findViewById(R.id.iconLike);
            commentIcon = (ImageView) view.findViewById(R.id.iconComment);
            shareIcon = (ImageView) view.findViewById(R.id.iconShare);
            postImage = (ImageView) view.findViewById(R.id.postImage);
            authorNameText = (TextView) view.findViewById(R.id.postAuthorTextView);
            postDateText = (TextView) view.findViewById(R.id.postDateTextView);
            postText = (TextView) view.findViewById(R.id.postTextView);
            likeCountText = (TextView) view.findViewById(R.id.likeCountTextView);
            commentCountText = (TextView) view.findViewById(R.id.commentCountTextView);
            outerContainer = (LinearLayout) view.findViewById(R.id.outerContainer);
            seeMoreButton = (Button) view.findViewById(R.id. seeMoreTextView);
            postTimeText = (TextView) view.findViewById(R.id.postTimeTextView);
            postDateTimeLayout = (LinearLayout) view.findViewById(R.id.postDateTimeLayout);
            userProfileLayout = (LinearLayout) view.findViewById(R.id.userProfileLayout);
            authorUsernameText = (TextView) view.findViewById(R.id.authorUsernameTextView);
            postContentLayout = (LinearLayout) view.findViewById(R.id.postContentLayout);
            linkPreviewDescription = (TextView) view.findViewById(R.id.linkPreviewDescription);
            linkPreviewTitle = (TextView) view.findViewById(R.id.linkPreviewTitle);
            linkPreviewLayout = (LinearLayout) view.findViewById(R.id.linkPreviewLayout);
            linkPreviewImage = (ImageView) view.findViewById(R.id.linkPreviewImage);
            playThumbnail = (ImageView) view.findViewById(R.id.playThumbnail);
            postImageConstraint = (ConstraintLayout) view.findViewById(R.id.postImageConstraint);

        }

        /**
         * Sets the visible or hidden state of each view and every listener on each call, because
         * the holder may be reused for a different post.
         */
        void bind(Post post) {

            String imageString = "";

            // A null post returns early and leaves the holder showing whatever the previous bind
            // put there.
            if(post == null){ return; }

            // The like count view gets an id built from "21" and the post id; for example, post 42
            // gives 2142. A non-numeric id, or one too large for an int, makes parseInt throw.
            likeCountText.setId(Integer.parseInt("21" + post.getId()));

            String postContent = post.getContent();

                // Content over the limit is cut to the first 280 characters plus " ..."; for
                // example, 300 characters become 284. In either branch a non-null spanned post
                // replaces the plain text and is shown uncut, and both branches attach the same
                // touch listener.
                if (postContent.length() > maxTextLength) {
                    postContent = postContent.substring(0, maxTextLength) + " ...";

                    if (post.getSpannedPost() != null) {
                        postText.setText(post.getSpannedPost());
                    } else {
                        postText.setText(postContent);
                    }
                    postText.setOnTouchListener(textTouchListener);
                } else {
                    if (post.getSpannedPost() != null) {
                        postText.setText(post.getSpannedPost());
                    }else {
                        postText.setText(postContent);
                    }

                    postText.setOnTouchListener(textTouchListener);
                }

            authorNameText.setText(post.getAuthor());

            if(post.getAuthorName() == null || post.getAuthorName().isEmpty()) {

                authorUsernameText.setVisibility(View.GONE);

            }else {

                authorUsernameText.setText("@" + post.getAuthorName());
                authorUsernameText.setVisibility(View.VISIBLE);
            }

            // Date and time both come from the same createdAt value, through two shared
            // formatters.
            postDateText.setText(Patterns.DateFormats.SHORT_DATE_FORMAT.format(post.getCreatedAt()));

            postTimeText.setText(Patterns.DateFormats.TIME_FORMAT.format(post.getCreatedAt()));


            //testimony is already liked
            if ("LOVE".equals(post.getReaction())) {
                likeIcon.setImageResource(R.drawable.ic_heart_favourited);
                likeIcon.setTag(R.id.favourite_status, true);

            }else{
                likeIcon.setImageResource(R.drawable.ic_heart_black);
                likeIcon.setTag(R.id.favourite_status, false);
            }

            // Counts of zero or below hide the number and clear its text.
            if (post.getReactionCount() > 0) {
                likeCountText.setVisibility(View.VISIBLE);
                likeCountText.setText(post.getReactionCount() + "");
            }else  {

                likeCountText.setVisibility(View.GONE);
                likeCountText.setText(null);
            }

            if(post.getCommentCount() > 0){
                commentCountText.setText(post.getCommentCount() + "");
                commentCountText.setVisibility(View.VISIBLE);

            } else{
                commentCountText.setText(null);
                commentCountText.setVisibility(View.GONE);
            }

            // The media block appears only when the first image string is non-empty; the other
            // images in the list are ignored.
            if(post.getPostImages() == null || post.getPostImages().isEmpty() || post.getPostImages().get(0) == null
                    || post.getPostImages().get(0).isEmpty()) {

                postImage.setVisibility(View.GONE);
                postImageConstraint.setVisibility(View.GONE);
            }else{

                final String postImageData = post.getPostImages().get(0);

                // With no tags, imageString stays empty and the post is treated as an image.
                if(post.getTags() != null && !post.getTags().isEmpty()) {
                    imageString = post.getTags().get(0);
                }

                Glide.with(fragment).load(postImageData).placeholder(R.color.dark_grey).into(postImage);

                // "video" in any letter case shows the play overlay and opens the video viewer;
                // any other tag opens the image viewer on the same string.
                if(StringUtils.equalsIgnoreCase(imageString, "video")) {

                    playThumbnail.setVisibility(View.VISIBLE);

                    postImageConstraint.setOnClickListener(v -> ActivityNavigator.openVideoViewer(fragment, postImageData));

                }else{
                    playThumbnail.setVisibility(View.GONE);

                    postImageConstraint.setOnClickListener(v -> ActivityNavigator.openImageViewer(fragment, postImageData));
                }

                postImage.setVisibility(View.VISIBLE);

                postImageConstraint.setVisibility(View.VISIBLE);

                // Clips the image to the container's outline, for example the rounded corners of
                // its background.
                postImageConstraint.setClipToOutline(true);
            }


            // A missing or empty picture URL loads the bundled avatar drawable, so a recycled row
            // never keeps another author's picture.
            if (post.getAuthorProfilePic() != null && !post.getAuthorProfilePic().isEmpty()) {

                    Glide.with(fragment).load(post.getAuthorProfilePic()).into(userProfileImage);
                }else {

                    Glide.with(fragment).load(R.drawable.ic_undraw_avatar).into(userProfileImage);
                }

            // Held as final so the click lambda below can read this same preview object.
            final LinkPreviewResponse linkPreview = post.getLinkPreview();

            // The preview card needs both a non-blank title and a non-blank description; if only
            // one is present, the whole card is hidden.
            if(linkPreview != null && (!StringUtils.isBlank(linkPreview.getDescription()) &&
                    !StringUtils.isBlank(linkPreview.getTitle()))) {
                linkPreviewDescription.setText(linkPreview.getDescription());
                linkPreviewTitle.setText(linkPreview.getTitle());
                linkPreviewLayout.setVisibility(View.VISIBLE);

                // With an image URL, the picture is stretched to fill the view with FIT_XY.
                // Without one, the link icon drawable is centred with CENTER, which does no
                // scaling.
                if(!StringUtils.isBlank(linkPreview.getImageUrl())) {

                    Glide.with(fragment).load(linkPreview.getImageUrl()).into(linkPreviewImage);

                    linkPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }else {

                    Glide.with(fragment).load(R.drawable.ic_link).into(linkPreviewImage);

                    linkPreviewImage.setScaleType(ImageView.ScaleType.CENTER);
                }

                // Tapping the card passes the preview's site URL to PostActionHandler.openWebView.
                linkPreviewLayout.setOnClickListener(v -> PostActionHandler.openWebView(fragment,linkPreview.getSiteUrl()));

            }else {
               linkPreviewLayout.setVisibility(View.GONE);
            }

            shareIcon.setOnClickListener(v -> PostActionHandler.showShareDialog(fragment, post));

            // Likes go through SearchActionHandler here, which receives the tapped icon view
            // carrying the favourite_status tag set above.
            likeIcon.setOnClickListener(v -> SearchActionHandler.handleSearchLikeAction(v,fragment, post));

            // the "see more" button is only shown when the text was shortened
            if (post.getContent().length() > maxTextLength) {
                // The check uses the untrimmed content, so 281 characters shows the button and 280
                // hides it. The button calls showSingleActivityFromSearch with false.
                seeMoreButton.setVisibility(View.VISIBLE);
                seeMoreButton.setOnClickListener(v -> PostActionHandler.showSingleActivityFromSearch(fragment, post, false));
            } else {
                seeMoreButton.setVisibility(View.GONE);
            }

            // The comment icon passes true and the text passes false. The date and time, profile
            // and content layouts call showSingleActivity instead of the FromSearch variant.
            commentIcon.setOnClickListener(v -> PostActionHandler.showSingleActivityFromSearch(fragment, post,true));

            postText.setOnClickListener(v -> PostActionHandler.showSingleActivityFromSearch (fragment, post, false));

            postDateTimeLayout.setOnClickListener(v -> PostActionHandler.showSingleActivity(fragment, post, false));

            userProfileLayout.setOnClickListener(v -> PostActionHandler.showSingleActivity(fragment, post, false));

            postContentLayout.setOnClickListener(v -> PostActionHandler.showSingleActivity(fragment, post, false));

            // Tapping either the avatar or the author name calls showTestimonyAuthorProfile with
            // this post.
            userProfileImage.setOnClickListener(v -> PostActionHandler.showTestimonyAuthorProfile(fragment, post));

            authorNameText.setOnClickListener(v -> PostActionHandler.showTestimonyAuthorProfile(fragment, post));

            }

        }


}
