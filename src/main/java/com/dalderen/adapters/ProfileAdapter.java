/*
 * Shows a list of posts as profile feed cards in a RecyclerView. The adapter holds the list and
 * inflates profile_recycler_view_item rows. Each ProfileViewHolder looks up its child views once
 * in its constructor, and bind copies one Post into them on every onBindViewHolder call. bind also
 * sets click listeners that pass the post to PostActionHandler or ActivityNavigator, together with
 * the FragmentActivity given to the constructor. setPosts replaces the list's contents in place
 * and redraws every row.
 */
package com.dalderen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.listeners.Patterns;
import com.dalderen.listeners.TextLinkTouchListener;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    /**
     * The list is held by reference, not copied, so setPosts edits the same object the
     * constructor's caller passed in, and that caller sees the change.
     */
    private List<Post> posts;
    private FragmentActivity fragment;
    /**
     * Character limit for the plain-text preview in bind; longer content is cut to this many
     * characters followed by " ...".
     */
    private int maxTextLength = 150;
    private Context context;
    /**
     * A single listener instance is attached to the text view of every row.
     */
    private final TextLinkTouchListener textTouchListener = new TextLinkTouchListener();




    public ProfileAdapter(FragmentActivity fragment, List<Post> posts){
        this.posts = posts;
        this.fragment = fragment;

    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        Post post = posts.get(position);
        holder.bind(post);
    }

    /**
     * Null or empty input is ignored, so this method never empties the list and the old posts stay
     * on screen. Otherwise the list is cleared and refilled in place, and notifyDataSetChanged
     * rebinds every visible row because no per-item change is reported.
     */
    public void setPosts(List<Post> posts) {

        if(posts == null || posts.isEmpty()) return;

        this.posts.clear();

        this.posts.addAll(posts);

        notifyDataSetChanged();
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater;
        // The parent's context is stored in a field on each call, and the inflater is built from
        // it.
        context = parent.getContext();
        inflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = inflater.inflate(R.layout.profile_recycler_view_item, parent, false);
            return new ProfileViewHolder(view);

    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {

        ImageView userProfileImage, likeIcon, commentIcon, shareIcon, postImage;
        TextView authorNameText, postDateText, postText,likeCountText, commentCountText, postTimeText, authorUsernameText;
        LinearLayout outerContainer;
        ImageView playThumbnail;
        private ConstraintLayout postImageConstraint;


        /**
         * Views are looked up once per holder; when the holder is recycled, bind reuses these
         * references.
         */
        ProfileViewHolder(View view) {
            super(view);
            userProfileImage = (ImageView) view.findViewById(R.id.userProfile);
            likeIcon = (ImageView) view.findViewById(R.id.iconLike);
            commentIcon = (ImageView) view.findViewById(R.id.iconComment);
            shareIcon = (ImageView) view.findViewById(R.id.iconShare);
            authorNameText = (TextView) view.findViewById(R.id.postAuthorTextView);
            postDateText = (TextView) view.findViewById(R.id.postDateTextView);
            postTimeText = (TextView) view.findViewById(R.id.postTimeTextView);
            postText = (TextView) view.findViewById(R.id.postTextView);
            likeCountText = (TextView) view.findViewById(R.id.likeCountTextView);
            commentCountText = (TextView) view.findViewById(R.id.commentCountTextView);
            outerContainer = (LinearLayout) view.findViewById(R.id.outerContainer);
            postImage = (ImageView) view.findViewById(R.id.postImage);
            authorUsernameText = (TextView) view.findViewById(R.id.authorUsernameTextView);
            playThumbnail = (ImageView) view.findViewById(R.id.playThumbnail);
            postImageConstraint = (ConstraintLayout) view.findViewById(R.id.postImageConstraint);
        }

        /**
         * Each branch below sets both the shown and the hidden state of its views, because a
         * recycled holder still carries whatever the previous post left on it.
         */
        public void bind(Post post) {

            String postText;

            String imageString = "";

            // Example: content of 200 characters becomes the first 150 plus " ...", 154 characters
            // in all. When a spanned version exists it is shown instead and is not cut, so the
            // limit applies only to the plain text.
            if (post.getContent().length() > maxTextLength) {
                postText = post.getContent().substring(0, maxTextLength) + " ...";

            }else {
               postText = post.getContent();
               }

            if (post.getSpannedPost() != null) {
                this.postText.setText(post.getSpannedPost());
            }else {
                this.postText.setText(postText);
            }

            this.postText.setOnTouchListener(textTouchListener);

            // Each view id is the post id with a two-digit prefix, so post id 42 gives 3342 for
            // the comment count, 3142 for the like count and 3242 for the like icon. The id must
            // be made of digits and the result must fit in an int, or parseInt throws
            // NumberFormatException.
            commentCountText.setId(Integer.parseInt("33" + post.getId()));

            likeCountText.setId(Integer.parseInt("31" + post.getId()));

            likeIcon.setId(Integer.parseInt("32" + post.getId()));

            authorNameText.setText(post.getAuthor());

            // The @-handle is hidden when the author name is null or empty, so a lone "@" never
            // appears.
            if(post.getAuthorName() == null || post.getAuthorName().isEmpty()) {

                authorUsernameText.setVisibility(View.GONE);

            }else {

                authorUsernameText.setText("@" + post.getAuthorName());
                authorUsernameText.setVisibility(View.VISIBLE);
            }

            postDateText.setText(Patterns.DateFormats.SHORT_DATE_FORMAT.format(post.getCreatedAt()));

            postTimeText.setText(Patterns.DateFormats.TIME_FORMAT.format(post.getCreatedAt()));

            // Zero or negative counts hide the number instead of showing 0.
            if (post.getCommentCount() > 0) {
                commentCountText.setText(post.getCommentCount() + "");
                commentCountText.setVisibility(View.VISIBLE);

            }else {
                commentCountText.setText("");
                commentCountText.setVisibility(View.GONE);
            }

            if (post.getReactionCount() > 0) {
                likeCountText.setVisibility(View.VISIBLE);
                likeCountText.setText(post.getReactionCount() + "");
            }else {

                likeCountText.setVisibility(View.GONE);
                likeCountText.setText("");
            }


            // Only a reaction of exactly "LOVE" (case-sensitive) marks the post as liked, and the
            // favourite_status tag on the icon records that state. Calling equals on the literal
            // keeps a null reaction from throwing.
            if("LOVE".equals(post.getReaction())) {
                likeIcon.setImageResource(R.drawable.ic_heart_favourited);
                likeIcon.setTag(R.id.favourite_status, true);
            } else {
                likeIcon.setImageResource(R.drawable.ic_heart_black);
                likeIcon.setTag(R.id.favourite_status, false);
            }

            // Only the first image is used. The image block is hidden when the list is null or
            // empty, or when its first entry is null or empty.
            if(post.getPostImages() == null || post.getPostImages().isEmpty() || post.getPostImages().get(0) == null
                    || post.getPostImages().get(0).isEmpty()) {

                postImage.setVisibility(View.GONE);
                postImageConstraint.setVisibility(View.GONE);
            }else{

                final String postImageData = post.getPostImages().get(0);

                // The first tag decides the media type; with no tags, imageString stays empty and
                // the post is treated as an image.
                if(post.getTags() != null && !post.getTags().isEmpty()) {
                    imageString = post.getTags().get(0);
                }

                Glide.with(fragment).load(postImageData).placeholder(R.color.dark_grey).into(postImage);

                // A first tag of "video" in any letter case shows the play overlay and opens the
                // video viewer on tap. Any other value opens the image viewer. Both viewers
                // receive the same first-image string.
                if(StringUtils.equalsIgnoreCase(imageString, "video")) {

                    playThumbnail.setVisibility(View.VISIBLE);

                    postImageConstraint.setOnClickListener(view -> ActivityNavigator.openVideoViewer(fragment, postImageData));

                }else{
                    playThumbnail.setVisibility(View.GONE);

                    postImageConstraint.setOnClickListener(view -> ActivityNavigator.openImageViewer(fragment, postImageData));
                }

                postImage.setVisibility(View.VISIBLE);

                postImageConstraint.setVisibility(View.VISIBLE);

                // Clips the image to the container's outline, for example the rounded corners of
                // its background.
                postImageConstraint.setClipToOutline(true);
            }

            // A missing or empty profile picture URL loads the bundled avatar drawable instead, so
            // a recycled row never keeps another author's picture.
            if (post.getAuthorProfilePic() != null && !post.getAuthorProfilePic().isEmpty()) {

                Glide.with(fragment).load(post.getAuthorProfilePic()).into(userProfileImage);
            }else {

                Glide.with(fragment).load(R.drawable.ic_undraw_avatar).into(userProfileImage);
            }

            // Listeners are replaced on each bind so they capture the current post rather than one
            // from an earlier use of this holder. The comment icon passes true to
            // showSingleActivity; the text, the date and the outer container pass false.
            shareIcon.setOnClickListener(v -> PostActionHandler.showShareDialog(fragment, post));

            likeIcon.setOnClickListener(v -> PostActionHandler.handleTestimonyLikeAction(v, fragment, post));

            commentIcon.setOnClickListener(v -> PostActionHandler.showSingleActivity(fragment, post,true));

            this.postText.setOnClickListener(v -> PostActionHandler.showSingleActivity (fragment, post, false));

            this.postDateText.setOnClickListener(v -> PostActionHandler.showSingleActivity(fragment, post, false));

            this.outerContainer.setOnClickListener(v -> PostActionHandler.showSingleActivity(fragment, post, false));

        }

        }


}
