/*
 * Binds timeline posts to rows of timeline_list_item: text cut to 280 characters, author, date and
 * time, like and comment counts, the first attached image or video thumbnail, and a link preview.
 * Tapping the text, date, profile or content area opens the single post view with false, the
 * comment icon opens it with true, and the avatar and author name open the author's profile. A
 * missing link preview is fetched on a background thread and stored on the Post, so it shows on a
 * later bind of that post rather than at once. The post list is the caller's, changed in place
 * only by setPosts.
 */
package com.dalderen.adapters;

import android.annotation.SuppressLint;
import android.os.Handler;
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
import com.dalderen.viewmodel.HomeViewModel;
import com.dalderen.helpers.LinkPreviewParser;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.LinkPreviewResponse;
import com.dalderen.listeners.TextLinkTouchListener;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.dalderen.helpers.ActivityNavigator.openImageViewer;
import static com.dalderen.helpers.ActivityNavigator.openVideoViewer;
import static com.dalderen.helpers.PostActionHandler.handleTestimonyLikeAction;
import static com.dalderen.helpers.PostActionHandler.openWebView;
import static com.dalderen.helpers.PostActionHandler.showSingleActivity;
import static com.dalderen.helpers.PostActionHandler.showTestimonyAuthorProfile;
import static com.dalderen.helpers.PostActionHandler.showShareDialog;
import static com.dalderen.listeners.Patterns.DateFormats.SHORT_DATE_FORMAT;
import static com.dalderen.listeners.Patterns.DateFormats.TIME_FORMAT;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    /**
     * Held by reference; setPosts clears and refills this same list object, so it must allow clear
     * and addAll.
     */
    private List<Post> posts;

    private final Handler handler = new Handler();

    private FragmentActivity fragment;

    private HomeViewModel viewModel;

    /**
     * One listener instance serves the post text of every row.
     */
    private final TextLinkTouchListener touchListener = new TextLinkTouchListener();

    public TimelineAdapter(List<Post> posts, FragmentActivity fragment) {
        this.posts = posts;
        this.fragment = fragment;
        viewModel = ViewModelProviders.of(fragment).get(HomeViewModel.class);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        Post post = posts.get(position);

        if (holder.getViewType() == 1) {
            if (post != null) {
                holder.bind(post);
            }
        }
    }

    /**
     * A null or empty list leaves the shown posts in place, so this call cannot empty the
     * timeline.
     */
    public void setPosts(List<Post> posts) {
        if (posts != null && !posts.isEmpty()) {

            this.posts.clear();
            this.posts.addAll(posts);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses type 1, so the type check in onBindViewHolder always passes.
        return 1;
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater
                .inflate(R.layout.timeline_list_item, parent, false);

        return new TimelineViewHolder(view, viewType);
    }

    /**
     * Holds one row's views; rows are reused for other posts, so bind sets every text, visibility
     * and listener it uses on each call.
     */
    class TimelineViewHolder extends RecyclerView.ViewHolder {
        private int viewType;
        private ImageView avatar;
        private ImageView likeIcon;
        private ImageView commentIcon;
        private ImageView shareIcon;
        private ImageView postImage;
        private ImageView linkImageView;
        private ImageView playIcon;
        private TextView postText;
        private TextView likeCountView;
        private TextView commentCountView;
        private TextView linkTitleView;
        private TextView linkDescriptionView;
        private TextView authorView;
        private TextView dateView;
        private TextView timeView;
        private TextView authorUsernameView;
        private LinearLayout container;
        private LinearLayout dateTimeLayout;
        private LinearLayout profileLayout;
        private LinearLayout contentLayout;
        private LinearLayout linkLayout;
        private Button seeMoreButton;
        private ConstraintLayout imageContainer;

        TimelineViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            avatar = itemView.findViewById(R.id.userProfile);
            likeIcon = itemView.findViewById(R.id.iconLike);
            commentIcon = itemView.findViewById(R.id.iconComment);
            shareIcon = itemView.findViewById(R.id.iconShare);
            postImage = itemView.findViewById(R.id.postImage);
            authorView = itemView.findViewById(R.id.postAuthorTextView);
            dateView = itemView.findViewById(R.id.postDateTextView);
            postText = itemView.findViewById(R.id.postTextView);
            likeCountView = itemView.findViewById(R.id.likeCountTextView);
            commentCountView = itemView.findViewById(R.id.commentCountTextView);
            container = itemView.findViewById(R.id.outerContainer);
            seeMoreButton = itemView.findViewById(R.id.seeMoreTextView);
            timeView = itemView.findViewById(R.id.postTimeTextView);
            dateTimeLayout = itemView.findViewById(R.id.postDateTimeLayout);
            profileLayout = itemView.findViewById(R.id.userProfileLayout);
            authorUsernameView = itemView.findViewById(R.id.authorUsernameTextView);
            linkDescriptionView = itemView.findViewById(R.id.linkPreviewDescription);
            linkTitleView = itemView.findViewById(R.id.linkPreviewTitle);
            linkLayout = itemView.findViewById(R.id.linkPreviewLayout);
            linkImageView = itemView.findViewById(R.id.linkPreviewImage);
            contentLayout = itemView.findViewById(R.id.postContentLayout);
            imageContainer = itemView.findViewById(R.id.postImageConstraint);
            playIcon = itemView.findViewById(R.id.playThumbnail);
        }

        // View type this holder was created for
        int getViewType() {
            return viewType;
        }



        @SuppressLint("ClickableViewAccessibility")
        void bind(Post post) {

            String limitedPostContent;
            final String postContent = post.getContent();
            // Example: 300 characters of content show the first 280 followed by " ..."; 280 or
            // fewer show as they are.
            if (postContent.length() > 280) {
                limitedPostContent = postContent.substring(0, 280) + " ...";
            } else {
                limitedPostContent = postContent;
            }

            // A spanned post, when present, is shown in place of the cut text and is not limited
            // to 280 characters.
            postText.setText(post.getSpannedPost() != null ? post.getSpannedPost() : limitedPostContent);
            postText.setOnTouchListener(touchListener);

            // Per-post view ids, prefixed by the kind of view
            commentCountView.setId(Integer.parseInt("33" + post.getId()));
            // As in the comment count id above, post id 7 gives 317 here, 327 for the like icon
            // and 337 for the comment count; the id must be digits, and the joined string must fit
            // in an int.
            likeCountView.setId(Integer.parseInt("31" + post.getId()));
            likeIcon.setId(Integer.parseInt("32" + post.getId()));

            // A missing or empty author shows the fixed name "Anonymous Being".
            authorView.setText(post.getAuthor() != null && !post.getAuthor().isEmpty() ? post.getAuthor() : "Anonymous Being");

            if (post.getAuthorName() != null && !post.getAuthorName().isEmpty()) {
                authorUsernameView.setText("@" + post.getAuthorName());
                authorUsernameView.setVisibility(VISIBLE);
            } else {
                authorUsernameView.setVisibility(GONE);
            }

            dateView.setText(SHORT_DATE_FORMAT.format(post.getCreatedAt()));

            timeView.setText(TIME_FORMAT.format(post.getCreatedAt()));

            // The favourite state is stored on the icon, which is the view passed to the like
            // handler below.
            if ("LOVE".equals(post.getReaction())) {
                likeIcon.setImageResource(R.drawable.ic_heart_favourited);
                likeIcon.setTag(R.id.favourite_status, true);
            } else {
                likeIcon.setImageResource(R.drawable.ic_heart_black);
                likeIcon.setTag(R.id.favourite_status, false);
            }

            // A zero count hides the number and clears its text.
            if (post.getReactionCount() > 0) {
                likeCountView.setVisibility(VISIBLE);
                likeCountView.setText(post.getReactionCount() + "");
            } else {
                likeCountView.setVisibility(GONE);
                likeCountView.setText("");
            }

            // Only the first image is used, and only when it is a non-empty string.
            if (post.getPostImages() != null
                    && !post.getPostImages().isEmpty()
                    && post.getPostImages().get(0) != null
                    && !post.getPostImages().get(0).isEmpty()) {
                final String imageUrl = post.getPostImages().get(0);

                String contentType = "";

                // The first tag decides the media type; with no tags the type stays empty and the
                // image branch is taken.
                if (post.getTags() != null && !post.getTags().isEmpty()) {
                    contentType = post.getTags().get(0);
                }


                Glide.with(fragment)
                        .load(imageUrl)
                        .placeholder(R.color.dark_grey)
                        .into(postImage);

                // The match ignores case, so "Video" and "VIDEO" also show the play icon and open
                // the video viewer.
                if (StringUtils.equalsIgnoreCase(contentType, "video")) {
                    playIcon.setVisibility(VISIBLE);
                    imageContainer.setOnClickListener((view) -> openVideoViewer(fragment, imageUrl));

                } else {
                    playIcon.setVisibility(GONE);
                    imageContainer.setOnClickListener((view) -> openImageViewer(fragment, imageUrl));
                }

                postImage.setVisibility(VISIBLE);

                imageContainer.setVisibility(VISIBLE);
                // Clips the image to the container's outline, so its corners follow the
                // container's shape.
                imageContainer.setClipToOutline(true);
            } else {
                // Both views are hidden so a recycled row does not keep the previous post's
                // picture area.
                postImage.setVisibility(GONE);
                imageContainer.setVisibility(GONE);
            }

            // A zero count hides the number and clears its text.
            if (post.getCommentCount() > 0) {
                commentCountView.setText(post.getCommentCount() + "");
                commentCountView.setVisibility(VISIBLE);
            } else {
                commentCountView.setText("");
                commentCountView.setVisibility(GONE);
            }

            shareIcon.setOnClickListener(view -> {
                showShareDialog(fragment, post);
            });

            likeIcon.setOnClickListener(view -> {
                handleTestimonyLikeAction(view, fragment, post);
            });

            // Uses the same 280-character threshold as the cut above, so the button appears
            // exactly when text was cut.
            if (postContent.length() > 280) {
                seeMoreButton.setOnClickListener(view -> showSingleActivity(fragment, post, false));
                seeMoreButton.setVisibility(VISIBLE);
            } else {
                seeMoreButton.setVisibility(GONE);
            }


            // Fetch the link preview in the background
            if (post.getLinkPreview() == null  && post.getContent().contains("http")) {
                // The search reads the cut text, so a link starting after character 280 is not
                // previewed. The result is stored on the Post with no notify call, so it appears
                // the next time this post is bound, and a null result means that bind searches
                // again.
                final String finalPostContent = limitedPostContent;

                ThreadHelper.runInBackground((event) -> {
                    LinkPreviewResponse linkPreviewResponse = LinkPreviewParser.previewFirstLink(finalPostContent);

                    post.setLinkPreview(linkPreviewResponse);
                });
            }

            final LinkPreviewResponse linkPreview = post.getLinkPreview();
            // A preview shows only with a non-blank title and description; otherwise the whole
            // preview area is hidden.
            if (linkPreview != null
                    && !StringUtils.isBlank(linkPreview.getDescription())
                    && !StringUtils.isBlank(linkPreview.getTitle())) {

                linkDescriptionView.setText(linkPreview.getDescription());
                linkTitleView.setText(linkPreview.getTitle());
                linkLayout.setVisibility(VISIBLE);

                // A preview image is stretched to fill its view, while the bundled link icon is
                // centered at its own size.
                if (!StringUtils.isBlank(linkPreview.getImageUrl())) {
                    Glide.with(fragment)
                            .load(linkPreview.getImageUrl())
                            .into(linkImageView);
                    linkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    Glide.with(fragment)
                            .load(R.drawable.ic_link)
                            .into(linkImageView);
                    linkImageView.setScaleType(ImageView.ScaleType.CENTER);
                }

                // Tapping the preview opens its site URL in the web view.
                linkLayout.setOnClickListener((view) -> {
                    openWebView(fragment, linkPreview.getSiteUrl());
                });

            } else {
                linkLayout.setVisibility(GONE);
            }

            // The comment icon is the one entry that opens the single post view with true.
            commentIcon.setOnClickListener(view -> {
                showSingleActivity(fragment, post, true);
            });

            // The text, date, profile and content areas all open the single post view with false.
            postText.setOnClickListener(view -> {
                showSingleActivity(fragment, post, false);
            });

            dateTimeLayout.setOnClickListener(view -> {
                showSingleActivity(fragment, post, false);
            });

            profileLayout.setOnClickListener(view -> {
                showSingleActivity(fragment, post, false);
            });

            contentLayout.setOnClickListener(view -> {
                showSingleActivity(fragment, post, false);
            });

            // The avatar and author name both open the author's profile.
            avatar.setOnClickListener(view -> {
                showTestimonyAuthorProfile(fragment, post);
            });

            authorView.setOnClickListener(view -> {
                showTestimonyAuthorProfile(fragment, post);
            });

            // Posts without an author picture load the bundled avatar, which also replaces the
            // image a recycled row held.
            if (post.getAuthorProfilePic() != null && !post.getAuthorProfilePic().isEmpty()) {
                Glide.with(fragment)
                        .load(post.getAuthorProfilePic())
                        .into(avatar);
            } else {
                Glide.with(fragment)
                        .load(R.drawable.ic_undraw_avatar)
                        .into(avatar);
            }
        }
    }
}
