/*
 * Shows one post with its media, reaction counts, comment list and comment box, and lets the user
 * comment, like, share and open related screens. The post, the comment list and the server
 * responses are held in a PostDetailViewModel scoped to the host activity. The fragment starts
 * requests on it (load post, load one comment, load or refresh comments, save a comment) and
 * handles each result in a LiveData observer that ignores any response whose ApiEvent does not
 * match. bindPostData fills the header and sets mediaUrl and mediaType, which bindClickListeners
 * then reads, so whenever a new post arrives both run again in that order. The fragment arguments
 * choose between downloading the post, downloading one comment (and maybe jumping to its reply
 * screen), or using the post already in the view model.
 */
package com.dalderen.controllers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.viewmodel.PostDetailViewModel;
import com.dalderen.controllers.activities.MainActivity;
import com.dalderen.controllers.activities.PostReactionsActivity;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.ListUpdateMode;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.TextFormatter;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.listeners.MentionTextWatcher;
import com.dalderen.listeners.Patterns;
import com.dalderen.listeners.TextLinkTouchListener;
import com.dalderen.adapters.CommentAdapter;
import com.dalderen.response.LinkPreviewResponse;
import com.dalderen.response.server.CommentResponse;
import com.dalderen.response.server.SingleCommentResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Displays the detail view of a single post, including its comments.
 *
 * <p>Header (post content, media, reactions) is bound via {@link #bindPostData()} from the
 * {@link PostDetailViewModel}.</p>
 */
public class SinglePostFragment extends Fragment {

    // --- Post content views ---
    private TextView postTextView;
    private TextView postAuthorTextView;
    private TextView authorUsernameView;
    private TextView postTimeView;
    private TextView postDateView;
    private ImageView userProfileImage;
    private ImageView postImage;
    private ImageView playThumbnail;
    private LinearLayout linkPreviewLayout;
    private TextView linkPreviewDescription;
    private TextView linkPreviewTitle;
    private ImageView linkPreviewImage;
    private ConstraintLayout postImageContainer;

    // --- Reaction bar views ---
    private ImageButton likeButton;
    private ImageButton commentIconButton;
    private ImageButton shareButton;
    private ImageButton moreButton;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView likeCountLabel;
    private TextView commentCountLabel;
    private LinearLayout likeReactorLayout;
    private LinearLayout commentReactorLayout;

    // --- Comment input ---
    private EditText commentBox;
    private ImageButton commentButton;
    private LinearLayout commentLayout;
    private MentionTextWatcher commentWatcher;

    // --- Comment list ---
    private RecyclerView commentRecyclerView;
    private CommentAdapter commentAdapter;
    private TextView loadPrevText;
    private ImageView loadPrevIcon;
    private LinearLayout loadLatestLayout;
    private SmoothProgressBar loadingBar;

    // --- Toolbar ---
    private TextView toolbarTitle;

    // --- State & deps ---
    private FragmentActivity activity;
    private Context context;
    private PostDetailViewModel viewModel;

    /** Media URL extracted from the loaded post (image or video). */
    private String mediaUrl;
    /** First tag of the post; "video" selects the video viewer on click. */
    private String mediaType;
    /** When true, a loaded single comment opens the reply screen. */
    private boolean viewCommentReply;

    // -------------------------------------------------------------------------
    // [LIFECYCLE: onCreate]
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = requireActivity();
        // Because the view model is obtained from the activity, it outlives this fragment's view
        // and is shared with any other fragment of the same activity that requests it, which is
        // why post, comments and the hasMore flag survive returning to this screen.
        viewModel = ViewModelProviders.of(activity).get(PostDetailViewModel.class);
        // Created once per fragment instance, so the remove-then-add at the end of
        // bindClickListeners always deals with this same watcher object.
        commentWatcher = new MentionTextWatcher(activity);
    }

    // -------------------------------------------------------------------------
    // [LIFECYCLE: onCreateView]
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_post, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // LiveData hands its latest value to each new observer, so clearing it here keeps an
        // already handled SAVE_NEW_COMMENT result from being replayed when the view is shown
        // again; postValue applies the null asynchronously on the main thread.
        viewModel.getNewCommentResponse().postValue(null);
    }

    // -------------------------------------------------------------------------
    // [LIFECYCLE: onViewCreated]
    // -------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // --- View binding ---
        postTextView = view.findViewById(R.id.postTextView);
        postAuthorTextView = view.findViewById(R.id.postAuthorTextView);
        postTimeView = view.findViewById(R.id.postTimeTextView);
        postDateView = view.findViewById(R.id.postDateTextView);
        commentBox = view.findViewById(R.id.commentBox);
        userProfileImage = view.findViewById(R.id.userProfile);
        postImage = view.findViewById(R.id.postImage);
        likeButton = view.findViewById(R.id.iconLike);
        commentIconButton = view.findViewById(R.id.iconComment);
        shareButton = view.findViewById(R.id.iconShare);
        likeCountText = view.findViewById(R.id.likeCountTextView);
        commentCountText = view.findViewById(R.id.commentCountTextView);
        commentButton = view.findViewById(R.id.commentButton);
        commentLayout = view.findViewById(R.id.commentLayout);
        commentRecyclerView = view.findViewById(R.id.commentRecyclerView);
        loadPrevText = view.findViewById(R.id.loadPrevTextView);
        loadPrevIcon = view.findViewById(R.id.loadPrevIcon);
        loadLatestLayout = view.findViewById(R.id.loadLatestLayout);
        commentReactorLayout = view.findViewById(R.id.postReactorComment);
        likeReactorLayout = view.findViewById(R.id.postReactorLike);
        commentCountLabel = view.findViewById(R.id.commentCountLabel);
        likeCountLabel = view.findViewById(R.id.likeCountLabel);
        moreButton = view.findViewById(R.id.iconMore);
        authorUsernameView = view.findViewById(R.id.authorUsernameTextView);
        linkPreviewDescription = view.findViewById(R.id.linkPreviewDescription);
        linkPreviewTitle = view.findViewById(R.id.linkPreviewTitle);
        linkPreviewImage = view.findViewById(R.id.linkPreviewImage);
        linkPreviewLayout = view.findViewById(R.id.linkPreviewLayout);
        postImageContainer = view.findViewById(R.id.postImageConstraint);
        playThumbnail = view.findViewById(R.id.playThumbnail);
        loadingBar = view.findViewById(R.id.waitIcon);

        // Both stay hidden until a request starts or a comments, post or single-comment response
        // arrives and shows the load-latest row.
        loadingBar.setVisibility(View.GONE);
        loadLatestLayout.setVisibility(View.GONE);
        // Kept for hideKeyboard in the comment submit handler.
        context = requireContext();

        // --- Bind post data and click handlers ---
        bindPostData();
        bindClickListeners();

        // An empty Bundle makes every getBoolean below fall back to false. The same object is
        // captured by the single-comment observer, which clears it after use.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        // --- Keyboard for comment box ---
        if (args.getBoolean("COMMENT_ACTION", false)) {
            // Set by callers that open this screen to write a comment: focus the box and ask the
            // window to show the soft keyboard.
            commentBox.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // --- RecyclerView & adapter setup ---
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        commentRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts from the comment list already held by the view model, so comments
        // loaded earlier reappear without a new request.
        commentAdapter = new CommentAdapter(viewModel.getComments(), getActivity());
        commentAdapter.setReplyListener(v -> PostActionHandler.handleSinglePostCommentReplyAction(activity, v));
        commentAdapter.setClickListener(v -> PostActionHandler.handleCommentReply(activity, v));
        commentRecyclerView.setAdapter(commentAdapter);
        commentAdapter.setCallback(new SinglePostListener(this));

        // --- Reply navigation flag ---
        viewCommentReply = args.getBoolean("IS_VIEW_COMMENT_REPLY", false);

        // --- Load post or comment by ID when requested ---
        if (args.getBoolean("IS_DOWNLOAD_POST", false)) {
            // Fetch post by its ID
            loadingBar.setVisibility(View.VISIBLE);
            // The result is handled by the GET_SINGLE_POST observer below, which binds the post
            // and then refreshes the comments.
            String postIdStr = args.getString("POST_ID_STRING");
            viewModel.loadPost(postIdStr);

        } else if (args.getBoolean("IS_DOWNLOAD_COMMENT", false)) {
            // Fetch post and the specific comment by their IDs
            loadingBar.setVisibility(View.VISIBLE);
            String postIdStr = args.getString("POST_ID_STRING");
            String commentIdStr = args.getString("COMMENT_ID_STRING");
            // The result is handled by the GET_SINGLE_COMMENT observer below, which binds the
            // returned post and either shows the comment or opens its reply screen.
            viewModel.loadSingleComment(postIdStr, commentIdStr);

        } else {
            // First load: fetch fresh comments 1 second later
            if (!viewModel.isHasMore()) {
                // The refresh runs one second later on the main thread and is skipped if the view
                // model still has no post by then.
                ThreadHelper.runOnMainThreadDelayed(v -> {
                    if (viewModel.getPost() == null) return;
                    viewModel.refreshComments();
                }, 1000L);
                // Setting the flag means that on a later view creation with the same view model
                // the else branch runs, showing the loading footer and the load-latest row instead
                // of scheduling another refresh.
                viewModel.setHasMore(true);
            } else {
                commentAdapter.showLoadingFooter();
                loadLatestLayout.setVisibility(View.VISIBLE);
            }
        }

        // --- Update toolbar title ---
        toolbarTitle = getActivity().findViewById(R.id.toolbarTitle);
        // The host activity's layout may have no toolbarTitle view, hence the null check.
        if (toolbarTitle != null) toolbarTitle.setText(R.string.title_single_post);

        // =====================================================================
        // [OBSERVERS]
        // =====================================================================

        // -- SAVE_NEW_COMMENT response --
        viewModel.getNewCommentResponse().observe(getViewLifecycleOwner(), resp -> {
            // Null covers both the value cleared in onPause and any response for another event.
            if (resp == null || !ApiEvent.SAVE_NEW_COMMENT.equals(resp.getEvent())) return;
            if (resp.isStatus()) {
                Comment saved = (Comment) resp.getObjectData();
                if (saved != null) {
                    commentAdapter.prependComment(saved);
                    Post post = viewModel.getPost();
                    // The count is raised locally on the cached post rather than reloaded; for
                    // example a count of 1 becomes 2, the text shows "2" and the label turns
                    // plural.
                    post.setCommentCount(post.getCommentCount() + 1);
                    commentCountText.setText("" + post.getCommentCount());
                    commentCountLabel.setText(post.getCommentCount() > 1 ? "Comments" : "Comment");
                    commentReactorLayout.setVisibility(View.VISIBLE);
                }
            } else if (resp.getMessage() != null) {
                SnackbarHelper.showSnackbar(activity, resp.getMessage());
            }
            // Hidden after success and after failure alike, ending the wait started by the submit
            // button.
            loadingBar.setVisibility(View.GONE);
        });

        // -- GET_SINGLE_POST response --
        viewModel.getSinglePostResponse().observe(getViewLifecycleOwner(), resp -> {
            if (resp == null || !ApiEvent.GET_SINGLE_POST.equals(resp.getEvent())) return;
            if (resp.isStatus() && resp.getObjectData() != null) {
                Post post = (Post) resp.getObjectData();
                // The view model's post is replaced first because bindPostData and
                // bindClickListeners both read it.
                viewModel.setPost(post);
                bindPostData();
                // Listeners are rebound because bindClickListeners captures the post object and
                // reads mediaType, which bindPostData has only now set.
                bindClickListeners();

                // Fetch fresh comments once post is loaded
                viewModel.refreshComments();
            } else if (resp.getMessage() != null && !resp.getMessage().isEmpty()) {
                SnackbarHelper.showSnackbar(activity, resp.getMessage());
            }
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            // Shown after any single-post response, so the user can always ask for the latest
            // comments.
            if (loadLatestLayout != null) loadLatestLayout.setVisibility(View.VISIBLE);
        });

        // -- GET_COMMENTS response --
        viewModel.getCommentsResponse().setValue(null);
        viewModel.getCommentsResponse().observe(getViewLifecycleOwner(), resp -> {
            if (resp == null || !ApiEvent.GET_COMMENTS.equals(resp.getEvent())) return;
            if (resp.isStatus() && resp.getObjectData() != null) {
                CommentResponse data = (CommentResponse) resp.getObjectData();
                List<Comment> comments = data.getCommentList();
                ListUpdateMode action = data.getAction();
                if (comments != null && !comments.isEmpty()) {
                    // REPLACE swaps the whole adapter list; any other mode, such as APPEND, adds
                    // the batch to what is shown.
                    if (ListUpdateMode.REPLACE.equals(action)) {
                        commentAdapter.replaceComments(comments);
                    } else {
                        commentAdapter.addComments(comments);
                    }
                    // An empty or null batch leaves both the adapter and the view model's list
                    // untouched.
                    viewModel.setComments(comments);
                }
            } else if (resp.getMessage() != null && !resp.getMessage().isEmpty()) {
                SnackbarHelper.showSnackbar(activity, resp.getMessage());
            }
            // Replies are enabled after every comments response, including a failed one.
            commentAdapter.setReplyEnabled(true);
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            if (loadLatestLayout != null) loadLatestLayout.setVisibility(View.VISIBLE);
        });

        // -- GET_SINGLE_COMMENT response --
        viewModel.getSingleCommentResponse().setValue(null);
        viewModel.getSingleCommentResponse().observe(getViewLifecycleOwner(), resp -> {
            if (resp == null || !ApiEvent.GET_SINGLE_COMMENT.equals(resp.getEvent())) return;
            if (resp.isStatus() && resp.getObjectData() != null) {
                SingleCommentResponse data = (SingleCommentResponse) resp.getObjectData();
                if (data.getPost() != null && data.getComment() != null) {
                    Post post = data.getPost();
                    viewModel.setPost(post);
                    bindPostData();
                    bindClickListeners();

                    Comment comment = data.getComment();
                    viewModel.setSelectedComment(comment);
                    // viewCommentReply comes from the IS_VIEW_COMMENT_REPLY argument read in
                    // onViewCreated.
                    if (!viewCommentReply) {
                        // Show the comment and append comments loaded by its id
                        commentAdapter.prependComment(comment);
                        // The comment is put at the top first; the comments loaded by its cloud id
                        // then come back through the GET_COMMENTS observer and are added after it
                        // because the mode is APPEND.
                        viewModel.loadComments(comment.getCloudId(), ListUpdateMode.APPEND);
                    } else {
                        // Navigate directly to reply screen for the comment
                        viewModel.selectComment(data.getParentComment());
                        Bundle nav = new Bundle();
                        nav.putSerializable("REPLY_COMMENT", comment);
                        // Any view inside this fragment can locate the NavController; postTextView
                        // is used for that.
                        Navigation.findNavController(postTextView).navigate(R.id.action_singlePostFragment_to_commentReplyFragment, nav);
                    }
                }
            } else if (resp.getMessage() != null && !resp.getMessage().isEmpty()) {
                SnackbarHelper.showSnackbar(activity, resp.getMessage());
            }
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            if (loadLatestLayout != null) loadLatestLayout.setVisibility(View.VISIBLE);
            // getArguments() returns the same Bundle each time, so clearing it drops the download
            // and reply flags and a later view creation takes the plain branch instead of fetching
            // or navigating again.
            args.clear();
        });
    }

    // -------------------------------------------------------------------------
    // [PRIVATE HELPERS]
    // -------------------------------------------------------------------------

    /**
     * Assigns view IDs, binds post content to UI widgets, and loads media via Glide.
     * Safe to call more than once (e.g. after fresh data arrives).
     */
    private void bindPostData() {
        Post post = viewModel.getPost();
        // Nothing is bound until a post exists; callers rerun this method once one arrives.
        if (post == null) return;

        // Give the like views IDs derived from the post id
        likeCountText.setId(Integer.parseInt("21" + post.getId()));
        likeCountLabel.setId(Integer.parseInt("22" + post.getId()));
        likeReactorLayout.setId(Integer.parseInt("23" + post.getId()));

        // --- Post text ---
        String postContent = post.getContent();
        SpannableString spannedText = TextFormatter.formatPostText(activity, postContent);
        postTextView.setText(spannedText);

        // --- Author info ---
        postTimeView.setText(Patterns.DateFormats.TIME_FORMAT.format(post.getCreatedAt()));
        postDateView.setText(Patterns.DateFormats.SHORT_DATE_FORMAT.format(post.getCreatedAt()));
        postAuthorTextView.setText(post.getAuthor());
        // With a blank author name the username view keeps whatever text it had.
        if (!StringUtils.isBlank(post.getAuthorName())) {
            authorUsernameView.setText("@" + post.getAuthorName());
        }

        // --- Reaction state ---
        if ("LOVE".equals(post.getReaction())) {
            // The favourite_status tag stores the like state on the button itself and is written
            // on both branches.
            likeButton.setImageResource(R.drawable.ic_heart_favourited);
            likeButton.setTag(R.id.favourite_status, true);
        } else {
            likeButton.setTag(R.id.favourite_status, false);
        }

        // --- Reaction counts ---
        if (post.getReactionCount() > 0) {
            // Example: a count of 1 gives "1" and "Post reaction", 3 gives "3" and "Post
            // reactions"; 0 or less blanks the count and hides the row.
            likeCountText.setText("" + post.getReactionCount());
            likeCountLabel.setText(post.getReactionCount() > 1 ? "Post reactions" : "Post reaction");
            likeReactorLayout.setVisibility(View.VISIBLE);
        } else {
            likeCountText.setText("");
            likeReactorLayout.setVisibility(View.GONE);
        }

        // Same rule for comments: 1 shows "Comment", more shows "Comments", 0 hides the row.
        if (post.getCommentCount() > 0) {
            commentCountText.setText("" + post.getCommentCount());
            commentCountLabel.setText(post.getCommentCount() > 1 ? "Comments" : "Comment");
            commentReactorLayout.setVisibility(View.VISIBLE);
        } else {
            commentCountText.setText("");
            commentReactorLayout.setVisibility(View.GONE);
        }

        // --- Post media (first image listed) ---
        if (post.getPostImages() != null && !post.getPostImages().isEmpty()
                && !post.getPostImages().get(0).isEmpty()) {

            // Only the first listed image is shown, and only when the list exists, is not empty
            // and its first entry is not an empty string.
            mediaUrl = post.getPostImages().get(0);
            // A post without tags gets an empty media type, which counts as an image.
            mediaType = (post.getTags() != null && !post.getTags().isEmpty())
                    ? post.getTags().get(0) : "";

            // dark_grey is passed to Glide's placeholder(...) before loading into postImage.
            Glide.with(activity).load(mediaUrl).placeholder(R.color.dark_grey).into(postImage);

            // Overlay play button for videos; hide for images
            if (StringUtils.equals(mediaType, "video")) {
                // A "video" tag overlays the play icon; bindClickListeners uses the same test to
                // pick the video viewer.
                playThumbnail.setVisibility(View.VISIBLE);
            } else {
                playThumbnail.setVisibility(View.GONE);
            }
            postImage.setVisibility(View.VISIBLE);
            postImageContainer.setVisibility(View.VISIBLE);
            // Children are clipped to the container's outline, so the image follows the container
            // background's shape.
            postImageContainer.setClipToOutline(true);

        } else {
            postImage.setVisibility(View.GONE);
            postImageContainer.setVisibility(View.GONE);
        }

        // --- Author profile image ---
        if (post.getAuthorProfilePic() != null && !post.getAuthorProfilePic().isEmpty()) {
            // Without a profile picture URL the image view is left as it is.
            Glide.with(activity)
                    .load(post.getAuthorProfilePic()).into(userProfileImage);
        }

        // --- Link preview ---
        LinkPreviewResponse preview = post.getLinkPreview();
        // A preview is shown only when both description and title are non-blank; otherwise the
        // whole layout is hidden.
        if (preview != null && !StringUtils.isBlank(preview.getDescription()) && !StringUtils.isBlank(preview.getTitle())) {
            linkPreviewDescription.setText(preview.getDescription());
            linkPreviewTitle.setText(preview.getTitle());
            linkPreviewLayout.setVisibility(View.VISIBLE);
            // A preview image is stretched with FIT_XY; without one, the ic_link drawable is shown
            // centred at its own size.
            if (!StringUtils.isBlank(preview.getImageUrl())) {
                Glide.with(activity).load(preview.getImageUrl()).into(linkPreviewImage);
                linkPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                Glide.with(activity).load(Integer.valueOf(R.drawable.ic_link)).into(linkPreviewImage);
                linkPreviewImage.setScaleType(ImageView.ScaleType.CENTER);
            }
            // The listener captures this preview, so a tap opens the site URL of the post bound
            // last.
            linkPreviewLayout.setOnClickListener(v -> PostActionHandler.openWebView(activity, preview.getSiteUrl()));
        } else {
            linkPreviewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches all click and touch listeners to post header widgets and the comment input.
     */
    private void bindClickListeners() {
        // This local snapshot is what the text touch listener and the username long-press listener
        // below rely on; the share, more, profile and reactions handlers instead read
        // viewModel.getPost() at click time.
        Post post = viewModel.getPost();

        // Touch handling for the post text
        if (post != null) {
            // The link touch handling is attached only once a post exists.
            postTextView.setOnTouchListener(new TextLinkTouchListener());
        }

        // Share button
        shareButton.setOnClickListener(v -> PostActionHandler.showShareDialog(activity, viewModel.getPost()));

        // More button
        moreButton.setOnClickListener(v -> PostActionHandler.showPostActionsDialog(activity, viewModel.getPost()));

        // Comment icon → focus comment input (guest users get a login prompt)
        commentIconButton.setOnClickListener(v -> {
            // Guests get a snackbar whose LOGIN action opens MainActivity on its PROFILE tab.
            if (!CommonUtils.isRegisteredUser()) {
                SnackbarHelper.showSnackbar(activity, "Please login first before commenting", "LOGIN", vi -> {
                    Bundle loginData = new Bundle();
                    loginData.putString("TAB", "PROFILE");
                    ActivityNavigator.openActivity(activity, MainActivity.class, loginData);
                });
            } else {
                // Without a loaded post the tap does nothing, so no comment can be started for a
                // missing post.
                if (viewModel.getPost() == null) return;
                commentBox.requestFocus();
                CommonUtils.showKeyboard(getActivity(), getView());
            }
        });

        // Comment submit button
        commentButton.setOnClickListener(v -> {
            Editable editable = commentBox.getText();
            // Surrounding whitespace is removed, and a blank result returns without any message.
            String commentText = editable.toString().trim();

            if (StringUtils.isBlank(commentText)) return;

            // The guest test here uses the Firebase current user directly, unlike the CommonUtils
            // check on the comment icon and like button.
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // A user counts as a guest when there is no current user, when isAnonymous() returns true, or
            // when there is no email.
            if (firebaseUser == null || (firebaseUser != null && firebaseUser.isAnonymous()) || firebaseUser.getEmail() == null) {
                // Guest user — prompt to log in
                SnackbarHelper.showSnackbar(activity, "Please login first before commenting", "LOGIN", vi -> {
                    Bundle loginData = new Bundle();
                    loginData.putString("TAB", "PROFILE");
                    ActivityNavigator.openActivity(activity, MainActivity.class, loginData);
                });
            } else {
                // The save result arrives through the SAVE_NEW_COMMENT observer, which prepends
                // the comment, raises the count and hides the loading bar shown here.
                viewModel.postComment(commentText);
                loadingBar.setVisibility(View.VISIBLE);
                // The box is emptied and the keyboard hidden right after the request is sent.
                commentBox.setText("");
                CommonUtils.hideKeyboard(context, commentBox);
            }
        });

        // Like icon — guest users get a login prompt
        likeButton.setOnClickListener(v -> {
            if (!CommonUtils.isRegisteredUser()) {
                SnackbarHelper.showSnackbar(activity, "Please login first", "LOGIN", vi -> {
                    Bundle loginData = new Bundle();
                    loginData.putString("TAB", "PROFILE");
                    ActivityNavigator.openActivity(activity, MainActivity.class, loginData);
                });
            } else {
                PostActionHandler.handlePostLikeAction(v, getActivity());
            }
        });

        // "Load latest comments" button
        loadLatestLayout.setOnClickListener(v -> {
            // The row hides itself; it comes back when the GET_COMMENTS observer handles the
            // refresh result.
            v.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            // The refresh runs 100 ms later on the main thread.
            ThreadHelper.runOnMainThreadDelayed(delayedV -> viewModel.refreshComments(), 100L);
        });

        // Author profile picture, post author text and username tapped → open author profile
        userProfileImage.setOnClickListener(v -> PostActionHandler.showTestimonyAuthorProfile(activity, viewModel.getPost()));
        // Picture and author name open the same author profile for the post current at tap time.
        postAuthorTextView.setOnClickListener(v -> PostActionHandler.showTestimonyAuthorProfile(activity, viewModel.getPost()));

        // Copy username to clipboard on long-press, once the post is there
        authorUsernameView.setOnLongClickListener(v -> post != null
                && CommonUtils.copyToClipboard(activity, "username", "@" + post.getAuthorName()));

        // Tap post image/video — open the media viewer
        if (StringUtils.equals(mediaType, "video")) {
            // The viewer is chosen from mediaType at bind time; before any post is bound mediaType
            // is null, StringUtils.equals returns false and the image viewer is attached, then a
            // rebind after loading picks again.
            postImageContainer.setOnClickListener(v -> ActivityNavigator.openVideoViewer(activity, mediaUrl));
        } else {
            postImageContainer.setOnClickListener(v -> ActivityNavigator.openImageViewer(activity, mediaUrl));
        }

        // Tap like count → open reactions list screen
        likeReactorLayout.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // The reactions screen receives the whole post as the POST_OBJECT serializable extra.
            args.putSerializable("POST_OBJECT", viewModel.getPost());
            Intent intent = new Intent(getContext(), PostReactionsActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        });

        // Text watcher on the comment box, added once however often this runs
        commentBox.removeTextChangedListener(commentWatcher);
        commentBox.addTextChangedListener(commentWatcher);
    }
}
