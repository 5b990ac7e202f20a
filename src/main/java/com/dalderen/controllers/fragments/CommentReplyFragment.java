/*
 * Shows one selected comment, read from the activity-scoped PostDetailViewModel, as a header above
 * a list of its replies, and lets the user post a new reply. onCreate gets the shared view model
 * and a mention watcher. onViewCreated finds the views, seeds a CommentAdapter and starts a
 * background loadPosts. It then fills the header with bindComment, wires clicks with
 * setupListeners, and observes two LiveData streams: saved-reply responses prepend the new reply,
 * and paged responses replace or append the list. Both bindComment and setupListeners do nothing
 * when the view model holds no selected comment. onStop clears the last comment response so it is
 * not handled twice.
 */
package com.dalderen.controllers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.R;
import com.dalderen.adapters.CommentAdapter;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.controllers.activities.MainActivity;
import com.dalderen.controllers.activities.SinglePostActivity;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.ListUpdateMode;
import com.dalderen.events.PostEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.DialogHelper;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.TextFormatter;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.listeners.MentionTextWatcher;
import com.dalderen.listeners.Patterns;
import com.dalderen.listeners.TextLinkTouchListener;
import com.dalderen.viewmodel.PostDetailViewModel;
import com.dalderen.response.server.CommentResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyFragment extends Fragment {

    /**
     * Set in onCreate through requireActivity/requireContext, so they are non-null by the time any
     * listener or observer set up in onViewCreated runs.
     */
    private FragmentActivity activity;
    private Context context;
    /**
     * Holds the selected comment and its post; both are read again at click time rather than
     * cached here.
     */
    private PostDetailViewModel viewModel;
    private MentionTextWatcher textWatcher;

    // Header views
    private TextView authorTextView, commentTextView, timeTextView, dateTextView, likeCountTextView, likeTextView, replyTextView, authorUsernameTextView;
    private ImageView profileImage, likeIcon, loadPrevIcon;
    private ImageButton moreButton, replyButton;
    private LinearLayout commentLayout;
    private LinearLayout loadLatestLayout;
    private TextView toolbarTitle, loadPrevTextView;
    private SmoothProgressBar progressBar;

    // Reply list
    private RecyclerView recyclerView;
    private  CommentAdapter adapter;

    // Compose
    private EditText replyBox;
    /**
     * Attached to the comment text in bindComment so spans produced by TextFormatter respond to
     * touches.
     */
    private final TextLinkTouchListener touchListener = new TextLinkTouchListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = requireActivity();
        context = requireContext();

        // Scoped to the activity, not the fragment, so the selected comment and post set elsewhere
        // in the same activity are the ones shown and edited here.
        viewModel = ViewModelProviders.of(activity).get(PostDetailViewModel.class);

        // Added to replyBox at the end of setupListeners.
        textWatcher = new MentionTextWatcher(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comment_reply, container, false);
    }

    @Override
    public void onStop() {
        // Clear the last comment response
        viewModel.getCommentResponse().postValue(null);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        authorTextView = view.findViewById(R.id.commentAuthorTextView);
        commentTextView = view.findViewById(R.id.commentTextView);
        timeTextView = view.findViewById(R.id.commentTimeTextView);
        dateTextView = view.findViewById(R.id.commentDateTextView);
        likeCountTextView = view.findViewById(R.id.likeCountTextView);
        likeIcon = view.findViewById(R.id.iconLikeCount);
        profileImage = view.findViewById(R.id.userProfileReply);
        replyBox = view.findViewById(R.id.commentReplyBox);
        replyButton = view.findViewById(R.id.commentReplyButton);
        // The toolbar belongs to the host activity's layout, not this fragment's, so it is looked
        // up there and may be null; bindComment checks for that.
        toolbarTitle = getActivity().findViewById(R.id.toolbarTitle);
        recyclerView = view.findViewById(R.id.commentRecyclerView);
        commentLayout = view.findViewById(R.id.commentLayout);
        loadPrevTextView = view.findViewById(R.id.loadPrevTextView);
        loadPrevIcon = view.findViewById(R.id.loadPrevIcon);
        loadLatestLayout = view.findViewById(R.id.loadLatestLayout);
        progressBar = view.findViewById(R.id.waitIcon);
        likeTextView = view.findViewById(R.id.likeTextView);
        replyTextView = view.findViewById(R.id.replyTextView);
        moreButton = view.findViewById(R.id.iconMore);
        authorUsernameTextView = view.findViewById(R.id.authorUsernameTextView);

        // Default this as hidden
        loadLatestLayout.setVisibility(View.GONE);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; rows come from prependComment and from the paged-response observer.
        adapter = new CommentAdapter(new ArrayList<>(), getActivity());
        // Tapping reply on a row fills replyBox with a mention built from that row's view.
        adapter.setReplyListener(v -> PostActionHandler.prefillMention(context, v, replyBox));
        adapter.setCallback(new CommentReplyListener(this));
        // Missing arguments act as an empty bundle, so the comment lookup yields null and
        // COMMENT_ACTION falls back to false.
        Bundle data = getArguments() != null ? getArguments(): new Bundle();

        final Comment selectedComment = (Comment)data.getSerializable("REPLY_COMMENT");
        // Check if there is a selected comment that has a reply and load that first
        if (selectedComment != null){
            // The passed comment is shown at the top straight away, and its replies are loaded by
            // its cloud id. APPEND makes the observer call addComments, so the replies go after it
            // instead of replacing it.
            adapter.prependComment(selectedComment);
            // get the comment replies
            ThreadHelper.runInBackground((v)-> {
                // loadPosts runs off the main thread; its result comes back only through
                // getPagedPostsResponse, observed below.
                viewModel.loadPosts(selectedComment.getCloudId(), ListUpdateMode.APPEND);
            });

        }else {
            // Retrieve the latest comment replies
            progressBar.setVisibility(View.VISIBLE);
            // With no passed comment, a REPLACE load with a null id is started. The progress bar
            // stays visible until the paged observer hides it.
            ThreadHelper.runInBackground((v)-> {
                viewModel.loadPosts(null, ListUpdateMode.REPLACE);
            });
        }

        bindComment();

        setupListeners();

        // Check if comment action is expected and then show keyboard
        if (data.getBoolean("COMMENT_ACTION", false)){
            // Opens the keyboard on the reply box when the caller asked for a comment action.
            CommonUtils.showKeyboard(context, replyBox);
        }

        recyclerView.setAdapter(adapter);

        // Monitor when new comment replies are saved and add them to the list
        viewModel.getCommentResponse().observe(getViewLifecycleOwner(), serviceResponse -> {
            if (serviceResponse == null){
                return;
            }

            // Checking if it is a new comment event
            if (ApiEvent.SAVE_NEW_COMMENT_REPLY.equals(serviceResponse.getEvent())){
                if (serviceResponse.isStatus()){
                    // For this event the payload is taken to be the saved Comment.
                    Comment newComment = (Comment) serviceResponse.getObjectData();
                    if (newComment != null){
                        // Prepended so the newest reply appears first.
                        adapter.prependComment(newComment);

                        // increase replies count
                        Comment orginalComment = viewModel.getSelectedComment();
                        // Mutates the shared selected comment, so other users of the view model
                        // see the new count, e.g. 3 replies becomes 4.
                        orginalComment.setRepliesCount(orginalComment.getRepliesCount()+1);
                    }

                }else {
                    SnackbarHelper.showSnackbar(activity, serviceResponse.getMessage());
                }
            }

        });

        // Handles response for when comment replies are retrieved
        viewModel.getPagedPostsResponse().observe(getViewLifecycleOwner(),
                serviceResponse ->{
                    if (serviceResponse == null){
                        return;
                    }

                    // Responses for other events on this LiveData are ignored, including the
                    // progress-bar handling.
                    if (ApiEvent.GET_COMMENT_REPLIES.equals(serviceResponse.getEvent())){
                        if (serviceResponse.isStatus() && serviceResponse.getObjectData() != null){
                            CommentResponse response = (CommentResponse)serviceResponse.getObjectData();

                            List<Comment> comments = response.getCommentList();
                            // A null or empty page means no further replies, so the adapter is
                            // marked finished instead of being changed.
                            if (comments != null && !comments.isEmpty()){
                                // REPLACE swaps the whole list, as for the load-latest tap; any
                                // other action appends.
                                if (ListUpdateMode.REPLACE.equals(response.getAction())){
                                    adapter.replaceComments(comments);
                                }else {
                                    adapter.addComments(comments);
                                }
                            }else {
                                // There are no more comments
                                adapter.markNoMoreComments();
                            }
                        }else{
                            // A failure shows a snackbar only when it carries a non-empty message.
                            if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()){
                                SnackbarHelper.showSnackbar(activity, serviceResponse.getMessage());
                            }
                        }

                        // Runs after every GET_COMMENT_REPLIES response, successful or not, so
                        // replying is enabled and load-latest reappears even after a failed load.
                        adapter.setReplyEnabled(true);

                        if (loadLatestLayout != null){
                            loadLatestLayout.setVisibility(View.VISIBLE);
                        }

                        if (progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
        });

    }


    /**
     * Returns before wiring anything when there is no selected comment, leaving the reply button,
     * load-latest and header actions inert. Most handlers re-read the selected comment at click
     * time; the username copy uses the one captured here.
     */
    private void setupListeners(){
        Comment comment = viewModel.getSelectedComment();

        if (comment == null){
            return;
        }
        // When comment is submitted
        replyButton.setOnClickListener(v ->{
            // Trimmed before the blank check, so whitespace-only text is never submitted.
            String message = replyBox.getText().toString().trim();

            // Validate message actually has content
            if (StringUtils.isBlank(message)){
                return;
            }

            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();

            // Anonymous users and users without an email count as logged out and get a snackbar
            // with a LOGIN action instead of submitting.
            if (user == null || user.isAnonymous() || user.getEmail() == null){
                // There is no logged in user, so ask user to first login or create an account
                SnackbarHelper.showSnackbar(activity,
                        "Please login first before commenting", "LOGIN",
                        (view) ->{
                            // Switch page to profile page to perform login
                            Bundle tabBundle = new Bundle();
                            tabBundle.putString("TAB", "PROFILE");

                            // Open the main screen on the profile tab
                            ActivityNavigator.openActivity(activity, MainActivity.class, tabBundle);
                        });

                return;
            }


            // The saved reply arrives later through the comment-response observer. The box is
            // cleared at once, without waiting for that result.
            viewModel.submitComment(message);

            // Reset the reply box
            replyBox.setText("");

            // Focus the recycler view and hide the keyboard
            recyclerView.requestFocus();
            CommonUtils.hideKeyboard(context, replyBox);
        });

        // Load latest comments
        loadLatestLayout.setOnClickListener(v ->{
            // Hide the load latest button and show the progress bar
            loadLatestLayout.setVisibility(View.GONE);
            // The load-latest button and progress bar swap back when the paged observer handles
            // the response.
            progressBar.setVisibility(View.VISIBLE);

            //  Restart the loader
            ThreadHelper.runInBackgroundDelayed((v1)-> {
                // Runs after a 1000 ms delay and replaces the whole list with the latest replies.
                viewModel.loadPosts(null, ListUpdateMode.REPLACE);
            }, 1000L);

        });

        // Load user profile
        profileImage.setOnClickListener(v -> PostActionHandler.showCommentAuthorProfile(activity, viewModel.getSelectedComment()));
        // Both the avatar and the author name open the author profile of whichever comment is
        // selected at tap time.
        authorTextView.setOnClickListener(v -> PostActionHandler.showCommentAuthorProfile(activity, viewModel.getSelectedComment()));

        // A long press opens the same actions dialog as the more button. It returns true in every
        // case, so the long click is always consumed.
        commentTextView.setOnLongClickListener(view -> {

            // Check the post and comment info being sure to have values
            final Post post = viewModel.getPost();
            final Comment selectedComment = viewModel.getSelectedComment();

            if (post == null || selectedComment == null){
                Log.e("com.dalderen", "Comment || Post is null in single comment page");
                return true;
            }

            // Show the dialog
            DialogHelper.showActionsDialog(activity, post, selectedComment, response -> {
                if (response == null){
                    return null;
                }

                // Monitor for comment deleted
                if (PostEvent.COMMENT_DELETED.equals(response.getEvent())) {
                    // Reduce the total number of comments
                    post.setCommentCount(post.getCommentCount() - 1);

                    // Return to the single post screen with the updated post
                    Bundle data = new Bundle();
                    // After a delete the shown comment no longer exists, so this returns to the
                    // post screen with the post whose count was just lowered, e.g. 5 comments
                    // becomes 4.
                    data.putLong("POST_ID", post.getId());
                    data.putBoolean("COMMENT_ACTION", false);
                    data.putSerializable("POST_SERIALIZED", post);

                    ActivityNavigator.openActivityWithBackStack(getContext(), SinglePostActivity.class, data);

                }else if (PostEvent.COMMENT_UPDATED.equals(response.getEvent())) {

                    if (response.getData() != null){
                        Comment updated = (Comment)response.getData();

                        // Display the new comment data
                        selectedComment.setComment(updated.getComment());
                        // This path edits the selected comment in place and shows plain text,
                        // without running TextFormatter again as bindComment does.
                        commentTextView.setText(selectedComment.getComment());
                    }
                }

                return null;
            });
            return true;
        });

        likeTextView.setOnClickListener(v -> {
            // likeTextView is passed as the view; bindComment tagged it with the like state and
            // the comment id.
            PostActionHandler.handleCommentLikeAction(v, activity, viewModel.getSelectedComment());
        });

        // Uses replyTextView, which bindComment tagged with the header comment's id.
        replyTextView.setOnClickListener(v -> PostActionHandler.prefillMention(context, v, replyBox));

        moreButton.setOnClickListener(v -> {
            // Post and comment are read from the view model each time they are used, not captured
            // once.
            DialogHelper.showActionsDialog(activity, viewModel.getPost(), viewModel.getSelectedComment(), response -> {
                if (response == null) {
                    return null;
                }

                if (PostEvent.COMMENT_DELETED.equals(response.getEvent())) {
                    // Reduce the total number of comments
                    viewModel.getPost().setCommentCount(viewModel.getPost().getCommentCount() - 1);

                    // Return to the single post screen with the current post
                    Bundle postBundle = new Bundle();
                    // Same return to the post screen as the long-press path, with the post's
                    // comment count lowered by one.
                    postBundle.putLong("POST_ID", viewModel.getPost().getId());
                    postBundle.putBoolean("COMMENT_ACTION", false);
                    postBundle.putSerializable("POST_SERIALIZED", viewModel.getPost());

                    ActivityNavigator.openActivityWithBackStack(context, SinglePostActivity.class, postBundle);
                }else if (PostEvent.COMMENT_UPDATED.equals(response.getEvent())) {

                    if (response.getData() != null){
                        Comment updated = (Comment)response.getData();

                        // Display the new comment data
                        viewModel.setSelectedComment(updated);
                        commentTextView.setText(updated.getComment());

                    }
                }
                return null;
            });
        });


        replyBox.addTextChangedListener(textWatcher);

        // Copies "@" plus the author name; an author name x gives "@x".
        authorUsernameTextView.setOnLongClickListener(v ->
                CommonUtils.copyToClipboard(activity, "username",  "@" + comment.getAuthorName()));

    }

    /**
     * Fills the header views from the selected comment and stores per-comment tags and ids on
     * them; does nothing when none is selected.
     */
    private void bindComment(){
        Comment selectedComment = viewModel.getSelectedComment();
        if (selectedComment == null){
            return;
        }


        if (toolbarTitle != null){
            toolbarTitle.setText("Replying to " + selectedComment.getAuthor());
        }

        authorTextView.setText(selectedComment.getAuthor());
        authorTextView.setTag(R.id.comment_author_username_tag, selectedComment.getAuthorName());
        // The view id is the digits "12" followed by the comment id, e.g. id 345 gives 12345.
        // Integer.parseInt throws NumberFormatException when the joined digits pass the int range;
        // the "15" and "17" ids below are built the same way.
        authorTextView.setId(Integer.parseInt("12"+selectedComment.getId()));

        // When the author name is blank the username view keeps its previous text.
        if (!StringUtils.isBlank(selectedComment.getAuthorName())){
            authorUsernameTextView.setText("@" + selectedComment.getAuthorName());
        }

        SpannableString formattedTxt = TextFormatter.formatText(activity, selectedComment.getComment());
        commentTextView.setText(formattedTxt);

        commentTextView.setOnTouchListener(touchListener);

        // Time and short date are both formatted from the same createdAt value.
        timeTextView.setText(Patterns.DateFormats.TIME_FORMAT.format(selectedComment.getCreatedAt()));
        dateTextView.setText(Patterns.DateFormats.SHORT_DATE_FORMAT.format(selectedComment.getCreatedAt()));

        final long likeCount = selectedComment.getReactionCount();

        // Only the reaction "LOVE" shows the filled heart and the unlike label, while
        // like_state_tag below is true for any non-empty reaction.
        boolean isLoved = "LOVE".equals(selectedComment.getReaction());

        if (isLoved) {
            likeIcon.setVisibility(View.VISIBLE);
            likeIcon.setImageResource(R.drawable.ic_heart_favourited);
            likeTextView.setText(R.string.action_unlike);
        } else {
            likeTextView.setText(R.string.action_like);
            likeIcon.setImageResource(R.drawable.ic_heart_black);

            // When not loved, the black heart is shown only if others reacted; e.g. count 2 with
            // no own reaction shows the black heart and "2".
            if (selectedComment.getReactionCount() > 0){
                likeIcon.setVisibility(View.VISIBLE);
            }else{
                likeIcon.setVisibility(View.GONE);
            }

        }

        if (likeCount > 0) {
            // Concatenation with "" turns the long count into text.
            likeCountTextView.setText(""+likeCount);
            likeCountTextView.setVisibility(View.VISIBLE);
        } else {
            likeCountTextView.setText("");
            likeCountTextView.setVisibility(View.GONE);
        }


        // Set the user image
        if (selectedComment.getAuthorProfilePic() != null && !selectedComment.getAuthorProfilePic().isEmpty()){

            // Loads the avatar URL through Glide with a placeholder; when the URL is null or
            // empty, profileImage keeps its layout default.
            RequestBuilder requestBuilder = (RequestBuilder) Glide.with(activity)
                    .load(selectedComment.getAuthorProfilePic()).placeholder(R.drawable.ic_undraw_avatar);

            requestBuilder.into(profileImage);
        }

        // Set state data
        likeCountTextView.setTag(R.id.like_count_tag, likeCount);
        // The like count is stored as a tag next to the displayed text, and the id uses the "15"
        // prefix.
        likeCountTextView.setId(Integer.parseInt("15"+selectedComment.getId()));

        likeIcon.setId(Integer.parseInt("17"+selectedComment.getId()));

        // True for any non-empty reaction, not only "LOVE".
        likeTextView.setTag(R.id.like_state_tag, selectedComment.getReaction() != null && !selectedComment.getReaction().isEmpty());
        likeTextView.setTag(R.id.comment_id_tag, selectedComment.getId());
        replyTextView.setTag(R.id.comment_id_tag, selectedComment.getId());
    }
}
