/*
 * Binds a list of Comment objects to rows of comment_list_item for a post's comment thread. The
 * list is the caller's, kept by reference and changed in place by prepend, append, replace and the
 * delete and update events from the actions dialog, each followed by the matching RecyclerView
 * notify call. Each bind fills one row's text, date, counts and like state, stores ids and the
 * comment as view tags, and sets that row's listeners: text and replies go to the shared click
 * listener, reply to the reply listener, and like and author taps to PostActionHandler helpers.
 * Bind reads the listener fields when it runs, so rows bound before a setter call keep the
 * listener that was set then, possibly null.
 */
package com.dalderen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalderen.R;
import com.dalderen.callbacks.Marker;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.PostDetailViewModel;
import com.dalderen.events.PostEvent;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.listeners.TextLinkTouchListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.dalderen.helpers.DialogHelper.showActionsDialog;
import static com.dalderen.helpers.PostActionHandler.handleCommentLikeAction;
import static com.dalderen.helpers.PostActionHandler.showCommentAuthorProfile;
import static com.dalderen.listeners.Patterns.DateFormats.SHORT_DATE_FORMAT;
import static com.dalderen.listeners.Patterns.DateFormats.TIME_FORMAT;

/**
 * Shows comments for the post held by the fragment's PostDetailViewModel; the post is read once in
 * the constructor and again when a comment's menu opens, as a post fetched by id comes later.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * Shared by the comment text and the replies button of every row; the tags set in bind tell
     * the listener which row was tapped.
     */
    private View.OnClickListener clickListener;

    /**
     * Held by reference and changed in place, so the list passed to the constructor must allow
     * add, remove and clear.
     */
    private List<Comment> comments;

    private Marker callback;

    private FragmentActivity fragment;

    /**
     * One listener instance serves the comment text of every row.
     */
    private final TextLinkTouchListener touchListener = new TextLinkTouchListener();

    /**
     * Set on each row's reply view, which carries the comment id as a tag.
     */
    private View.OnClickListener replyListener;

    private boolean replyEnabled = false;

    private boolean hasMoreComments = false;

    /**
     * ViewModelProviders.of(activity) returns the same PostDetailViewModel to every caller using
     * that activity, so this adapter reads the post the screen stored there.
     */
    PostDetailViewModel viewModel;
    private Post post;

    public CommentAdapter(List<Comment> comments, FragmentActivity fragment) {
        this.comments = comments;
        this.fragment = fragment;
        viewModel = ViewModelProviders.of(fragment).get(PostDetailViewModel.class);
        post = viewModel.getPost();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setReplyListener(View.OnClickListener listener) {
        replyListener = listener;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);

        // getItemViewType returns 1 for every position, so this check always passes; only a null
        // entry is left unbound.
        if (holder.getViewType() == 1) {
            if (comment != null) {
                holder.bind(comment);
            }
        }
    }

    public void setCallback(Marker callback) {
        this.callback = callback;
    }

    /**
     * A null comment is ignored. Only row 0 is announced, so rows already shown shift down by one
     * without being rebound.
     */
    public void prependComment(Comment comment) {

        if (comment == null) {
            return;
        }

        comments.add(0, comment);
        notifyItemInserted(0);
    }

    /**
     * The parameter shadows the field: this.comments is the held list, comments the new page. With
     * 20 held and 10 arriving, the page is added at index 20 and announced as a range of 10 from
     * 20; with none held the whole list is redrawn instead. A null or empty page changes nothing.
     */
    public void addComments(List<Comment> comments) {
        if (comments != null && !comments.isEmpty()) {
            int currentSize = getItemCount();
            this.comments.addAll(currentSize, comments);
            if (currentSize == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(currentSize, comments.size());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater
                .inflate(R.layout.comment_list_item, parent, false);

        return new CommentViewHolder(view, viewType);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Swaps the content of the held list, keeping the same list object. A null or empty set leaves
     * the old comments in place, so this call cannot empty the list.
     */
    public void replaceComments(List<Comment> comments) {
        if (comments != null && !comments.isEmpty()) {

            this.comments.clear();
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /**
     * The list has no footer row of its own: the screen's "load latest" control stands for it.
     * This only records that more comments may be loaded and redraws the comments held.
     */
    public void showLoadingFooter() {
        hasMoreComments = true;
        notifyDataSetChanged();
    }

    /**
     * Records that the last page came back empty; the comments held stay as they are.
     */
    public void markNoMoreComments() {
        hasMoreComments = false;
    }

    /**
     * Holds one row's views; RecyclerView reuses it for other comments, so bind sets every text,
     * visibility and listener again on each call.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private int viewType;

        private TextView replyView;
        private TextView likeView;
        private ImageView likeIcon;
        private TextView commentText;
        private TextView likeCountView;
        private TextView timeView;
        private TextView dateView;
        private TextView authorView;
        private TextView authorUsernameView;
        private CircleImageView avatar;
        private Button repliesButton;
        private ImageButton moreButton;

        CommentViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            commentText = itemView.findViewById(R.id.commentTextView);
            authorView = itemView.findViewById(R.id.commentAuthorTextView);
            timeView = itemView.findViewById(R.id.commentTimeTextView);
            dateView = itemView.findViewById(R.id.commentDateTextView);
            repliesButton = itemView.findViewById(R.id.viewRepliesTextView);
            likeCountView = itemView.findViewById(R.id.likeCountTextView);
            likeIcon = itemView.findViewById(R.id.iconLikeCount);
            likeView = itemView.findViewById(R.id.likeTextView);
            replyView = itemView.findViewById(R.id.replyTextView);
            avatar = itemView.findViewById(R.id.userProfile);
            moreButton = itemView.findViewById(R.id.iconMore);
            authorUsernameView = itemView.findViewById(R.id.authorUsernameTextView);
        }

        // View type this holder was created for
        int getViewType() {
            return viewType;
        }

        void bind(Comment comment) {

            // Per-comment view ids, prefixed by the kind of view
            commentText.setId(Integer.parseInt("11" + comment.getId()));
            // The prefix and id are joined as text and parsed back, so comment id 42 gives 1142
            // for the text view above and 1242 here; the id must be all digits, and the joined
            // string must fit in an int.
            authorView.setId(Integer.parseInt("12" + comment.getId()));
            timeView.setId(Integer.parseInt("14" + comment.getId()));
            dateView.setId(Integer.parseInt("13" + comment.getId()));
            likeCountView.setId(Integer.parseInt("15" + comment.getId()));
            likeIcon.setId(Integer.parseInt("17" + comment.getId()));
            likeView.setId(Integer.parseInt("18" + comment.getId()));
            replyView.setId(Integer.parseInt("19" + comment.getId()));

            String commentStr = comment.getComment();
            // The spanned form, when the model has one, is shown in place of the plain string.
            commentText.setText(comment.getSpannedComment() != null ? comment.getSpannedComment() : commentStr);
            commentText.setOnTouchListener(touchListener);
            // The tag gives the shared click listener, which receives only the view, this row's
            // comment.
            commentText.setTag(R.id.comment_ui_data_tag, comment);
            commentText.setOnClickListener(clickListener);

            // Each bind replaces this listener, and the lambda keeps the comment bound now, so a
            // recycled row acts on its current comment.
            moreButton.setOnClickListener(click -> {
                post = viewModel.getPost();
                // The callback's result is not a value it needs, so every path returns null; a
                // null event changes nothing.
                showActionsDialog(fragment, post, comment, event -> {
                    if (event == null) {
                        return null;
                    }

                    // The comment's place is looked up when the dialog reports back, not at bind
                    // time, so it reflects earlier inserts and removals; a comment no longer
                    // listed is left alone.
                    int position = CommentAdapter.this.comments.indexOf(comment);
                    if (position < 0) {
                        return null;
                    }
                    // A deleted comment is removed and only its row is announced, so later rows
                    // move up by one.
                    if (PostEvent.COMMENT_DELETED.equals(event.getEvent())) {
                        CommentAdapter.this.comments.remove(position);
                        CommentAdapter.this.notifyItemRemoved(position);
                    } else if (PostEvent.COMMENT_UPDATED.equals(event.getEvent())) {
                        // An update that carries data puts the held Comment object back at the
                        // same index and rebinds only that row; an update without data changes
                        // nothing.
                        if (event.getData() != null) {
                            CommentAdapter.this.comments.remove(position);
                            CommentAdapter.this.comments.add(position, comment);
                            CommentAdapter.this.notifyItemChanged(position);
                        }
                    }

                    return null;
                });
            });

            authorView.setText(comment.getAuthor());
            // The username rides on the author view as a tag, next to the display name it shows.
            authorView.setTag(R.id.comment_author_username_tag, comment.getAuthorName());

            timeView.setText(TIME_FORMAT.format(comment.getCreatedAt()));
            dateView.setText(SHORT_DATE_FORMAT.format(comment.getCreatedAt()));

            // The handle row is hidden when there is no username, which also keeps the long press
            // below from firing for an empty name.
            if (comment.getAuthorName() != null && !comment.getAuthorName().isEmpty()) {
                authorUsernameView.setText("@" + comment.getAuthorName());
                authorUsernameView.setVisibility(VISIBLE);
            } else {
                authorUsernameView.setVisibility(GONE);
            }

            // Example: a count of 1 gives "View 1 reply" and 3 gives "View 3 replies"; with none
            // the button is hidden.
            if (comment.getRepliesCount() > 0) {
                String text;
                if (comment.getRepliesCount() == 1) {
                    text = "View 1 reply";
                } else {
                    text = "View " + comment.getRepliesCount() + " replies";
                }

                repliesButton.setText(text);
                repliesButton.setTag(R.id.comment_id_tag, comment.getId());
                repliesButton.setOnClickListener(clickListener);
                repliesButton.setVisibility(VISIBLE);
            } else {
                repliesButton.setVisibility(GONE);
            }

            // A zero count hides the number and resets it to "0"; a positive count is also stored
            // as a tag.
            if (comment.getReactionCount() > 0) {
                likeCountView.setText(comment.getReactionCount() + "");
                likeCountView.setVisibility(VISIBLE);
                likeCountView.setTag(R.id.like_count_tag, comment.getReactionCount());

            } else {
                likeCountView.setVisibility(GONE);
                likeCountView.setText(("0"));
            }

            // LOVE shows the filled heart and the unlike label; otherwise the plain heart shows
            // only when someone has reacted, e.g. count 2 shows it and count 0 hides it.
            if ("LOVE".equals(comment.getReaction())) {
                likeIcon.setVisibility(VISIBLE);
                likeIcon.setImageResource(R.drawable.ic_heart_favourited);
                likeView.setText(R.string.action_unlike);
            } else {
                likeView.setText(R.string.action_like);
                likeIcon.setImageResource(R.drawable.ic_heart_black);
                if (comment.getReactionCount() > 0) {
                    likeIcon.setVisibility(VISIBLE);
                } else {
                    likeIcon.setVisibility(GONE);
                }
            }

            // True for any non-empty reaction, not only LOVE, so the like state tag can differ
            // from the heart chosen above.
            final boolean hasReaction = comment.getReaction() != null
                    && !comment.getReaction().isEmpty();

            likeView.setTag(R.id.like_state_tag, hasReaction);
            likeView.setTag(R.id.comment_id_tag, comment.getId());
            // The like handler gets the tapped view, which carries the state and id tags set just
            // above.
            likeView.setOnClickListener(click -> handleCommentLikeAction(click, fragment, comment));

            replyView.setTag(R.id.comment_id_tag, comment.getId());
            // The reply listener reads the comment id from the tag set on the same view.
            replyView.setOnClickListener(replyListener);

            // Rows without a picture URL load the bundled avatar, which also replaces the image a
            // recycled row held.
            if (comment.getAuthorProfilePic() != null && !comment.getAuthorProfilePic().isEmpty()) {
                Glide.with(fragment)
                        .load(comment.getAuthorProfilePic())
                        .into(avatar);
            } else {
                Glide.with(fragment)
                        .load(R.drawable.ic_undraw_avatar)
                        .into(avatar);
            }

            // The author name and the avatar open the same profile.
            authorView.setOnClickListener(click -> {
                showCommentAuthorProfile(fragment, comment);
            });

            avatar.setOnClickListener(click -> {
                showCommentAuthorProfile(fragment, comment);
            });

            // The long press copies the handle with its @ prefix; returning the copy result tells
            // Android whether the press was consumed.
            authorUsernameView.setOnLongClickListener((view) -> {
                return CommonUtils.copyToClipboard(fragment, "username", "@" + comment.getAuthorName());
            });
        }
    }
}
