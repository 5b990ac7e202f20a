/*
 * A full-screen dialog that offers actions on one comment of a post: copy, edit, delete, and
 * viewing who reacted. newInstance packs the post and comment into the arguments, and onCreate
 * reads them back and gets a CommentViewModel. onViewCreated binds the views, offers edit and
 * delete only when the logged-in user wrote the comment, and observes the delete and update
 * responses. Each request first calls setMenuEnabled(false), and the matching observer re-enables
 * the menu. On success the observer reports through the callback given to setCallback and
 * dismisses the dialog.
 */
package com.dalderen.controllers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.R;
import com.dalderen.controllers.activities.CommentReactionsActivity;
import com.dalderen.chat.model.Comment;
import com.dalderen.chat.model.Post;
import com.dalderen.events.ApiEvent;
import com.dalderen.events.PostEvent;
import com.dalderen.callbacks.Transformer;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.TextFormatter;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.viewmodel.CommentViewModel;
import com.dalderen.response.ActionsDialogResponse;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class CommentActionsDialogFragment extends DialogFragment {

    /**
     * Static, so each newInstance call overwrites it for every instance, using the context passed
     * to that call.
     */
    private static FirebaseAnalytics analytics;
    private ConstraintLayout menuLayout;
    private ConstraintLayout rootLayout;
    private LinearLayout topSection;
    private LinearLayout editCommentLayout;
    private LinearLayout copyCommentLayout;
    private LinearLayout deleteCommentLayout;
    private LinearLayout bottomSection;
    private LinearLayout likedByLayout;
    private ConstraintLayout actionLayout;
    private ConstraintLayout editTextLayout;
    private EditText commentBox;
    private ImageButton commentButton;
    private CommentViewModel commentViewModel;
    private SmoothProgressBar progressBar;
    private Post post;
    private Comment comment;
    private String loggedInUserId;
    /**
     * Receives COMMENT_DELETED with a null payload, or COMMENT_UPDATED with the edited comment. It
     * may be null, and then a success only dismisses the dialog.
     */
    private Transformer<ActionsDialogResponse, Void> callback;

    /**
     * The post and comment travel in the arguments Bundle, so they must be Serializable. They come
     * back in onCreate under the same two keys.
     */
    static public CommentActionsDialogFragment newInstance(Post post, Comment comment, Context context) {
        CommentActionsDialogFragment fragment = new CommentActionsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("SERIALIZED_POST", post);
        args.putSerializable("SERIALIZED_COMMENT", comment);
        fragment.setArguments(args);
        analytics = CommonUtils.getAnalytics(context);
        return fragment;
    }

    /**
     * False means a request is in flight (bar shown, every control
     * disabled), and true restores the idle state. Callers pass false before a request and true
     * once a response arrives.
     */
    private void setMenuEnabled(boolean enabled) {
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);

        topSection.setEnabled(enabled);
        menuLayout.setEnabled(enabled);
        rootLayout.setEnabled(enabled);
        actionLayout.setEnabled(enabled);
        bottomSection.setEnabled(enabled);
        copyCommentLayout.setEnabled(enabled);
        deleteCommentLayout.setEnabled(enabled);
        editCommentLayout.setEnabled(enabled);
        commentBox.setEnabled(enabled);
        commentButton.setEnabled(enabled);
        likedByLayout.setEnabled(enabled);
    }

    /**
     * Shows either the edit box or the action row. The action row becomes INVISIBLE rather than
     * GONE, so it keeps its space while the edit box is shown.
     */
    private void setEditLayoutVisible(boolean isVisible) {
        if (isVisible) {
            editTextLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.INVISIBLE);
        } else {
            editTextLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupClickListeners() {
        // Taps on the areas around the menu close the dialog, because setCancelable(false) turns
        // off the usual outside-tap dismissal.
        topSection.setOnClickListener(v -> dismiss());
        rootLayout.setOnClickListener(v -> dismiss());
        // Setting a listener makes the menu clickable, so a tap inside it is consumed there and
        // does not reach rootLayout, which would dismiss.
        menuLayout.setOnClickListener(v -> {
        });
        bottomSection.setOnClickListener(v -> dismiss());
        copyCommentLayout.setOnClickListener(v -> {
            PostActionHandler.shareComment(getActivity(), comment);
            dismiss();
        });
        editCommentLayout.setOnClickListener(v -> {
            // Prefills the box with the current text, so the user edits that text instead of
            // typing it again.
            commentBox.setText(comment.getComment());
            setEditLayoutVisible(true);
            commentBox.requestFocus();
            // Asks the activity window to show the soft keyboard for the focused edit box.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        });
        deleteCommentLayout.setOnClickListener(v -> {
            // Guards against the case where onCreate found no comment but still went on to build
            // the view.
            if (comment == null) return;

            new AlertDialog.Builder(getContext())
                    .setTitle("Heads up!")
                    .setMessage("Do you really want to delete this comment?")
                    .setIcon(R.drawable.ic_alert_octagon)
                    .setPositiveButton(R.string.modal_option_sure,
                            (dialog, which) -> {
                                // The response is matched against DELETE_COMMENT in
                                // getDeleteResponse below.
                                setMenuEnabled(false);
                                commentViewModel.deleteComment(post, comment);
                            })
                    .setNegativeButton(R.string.modal_option_cancel, null)
                    .show();
        });
        commentButton.setOnClickListener(v -> {
            String text = commentBox.getText().toString();
            // Only an empty string is rejected. A value such as "  " passes and is sent as the new
            // text.
            if (text == null || text.isEmpty()) {
                Toast.makeText(getContext(), "Comment can't be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            setMenuEnabled(false);
            // The text is written into the shared comment object before the request, so that
            // object holds the new text whether or not the update succeeds.
            comment.setComment(text);
            // The result arrives on getUpdateResponse as UPDATE_COMMENT.
            commentViewModel.updateComment(post, comment);
            CommonUtils.hideKeyboard(getContext(), commentBox);
        });
        // The reactions screen receives the post and comment under its own keys, POST_OBJECT and
        // COMMENT_OBJECT, not the argument keys this fragment uses.
        likedByLayout.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putSerializable("POST_OBJECT", post);
            args.putSerializable("COMMENT_OBJECT", comment);
            Intent intent = new Intent(getContext(), CommentReactionsActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        });
    }

    public void setCallback(Transformer<ActionsDialogResponse, Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme. setStyle has to run here, before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        Bundle extras = getArguments();
        if (extras != null) {
            comment = (Comment) extras.getSerializable("SERIALIZED_COMMENT");
            post = (Post) extras.getSerializable("SERIALIZED_POST");
        }
        // dismiss() does not stop onCreate. The code after it still runs with a null comment or
        // post, which is why onViewCreated checks comment for null.
        if (comment == null || post == null) {
            Log.e("com.dalderen", "CommentActionsDialogFragment called without a valid Post object");
            dismiss();
        }
        commentViewModel = ViewModelProviders.of(this).get(CommentViewModel.class);
        // Compared with the comment's author id in onViewCreated to decide whether edit and delete
        // are shown.
        loggedInUserId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("LOGGED_IN_USER_ID", "");
        // The back button and outside touches no longer close the dialog. Closing happens only
        // through the click listeners and the response observers.
        setCancelable(false);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_actions_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setStatusBarColor(getActivity().getWindow().getStatusBarColor());

        rootLayout = view.findViewById(R.id.constraintLayout);
        menuLayout = view.findViewById(R.id.dialogMenu);
        editCommentLayout = view.findViewById(R.id.editCommentLayout);
        copyCommentLayout = view.findViewById(R.id.copyCommentLayout);
        deleteCommentLayout = view.findViewById(R.id.deleteCommentLayout);
        bottomSection = view.findViewById(R.id.bottomSection);
        actionLayout = view.findViewById(R.id.actionLayout);
        editTextLayout = view.findViewById(R.id.editTextLayout);
        commentBox = view.findViewById(R.id.commentBox);
        commentButton = view.findViewById(R.id.commentButton);
        topSection = view.findViewById(R.id.topSection);
        likedByLayout = view.findViewById(R.id.likedByLayout);
        progressBar = view.findViewById(R.id.waitIcon);
        progressBar.setVisibility(View.GONE);
        // Only the comment's author sees edit and delete. getAuthorId() must be non-null here. If
        // comment is null, both entries stay visible.
        if (comment != null && !comment.getAuthorId().equals(loggedInUserId)) {
            editCommentLayout.setVisibility(View.GONE);
            deleteCommentLayout.setVisibility(View.GONE);
        }
        // Example: a reaction count of 0 hides "liked by" and a count of 3 shows it. A null
        // comment takes the else branch, so the entry is shown.
        if (comment != null && comment.getReactionCount() <= 0)
            likedByLayout.setVisibility(View.GONE);
        else
            likedByLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        menuLayout.startAnimation(animation);

        setupClickListeners();
        // The observers are tied to the view's lifecycle, so they are removed when the view is
        // destroyed. The event check ignores any response meant for a different action.
        commentViewModel.getDeleteResponse().observe(getViewLifecycleOwner(), (r) -> {
            if (r == null || !ApiEvent.DELETE_COMMENT.equals(r.getEvent())) return;

            // A failure with no message shows nothing. Only the re-enabled menu tells the user the
            // request ended.
            if (r.isStatus()) {
                if (callback != null)
                    callback.apply(ActionsDialogResponse.getInstance(PostEvent.COMMENT_DELETED, null));
                // The dialog is dismissed before setMenuEnabled(true) runs. The views still exist at
                // that point, so re-enabling them is harmless.
                dismiss();
            } else if (r.getMessage() != null && !r.getMessage().isEmpty())
                SnackbarHelper.showSnackbar(getActivity(), r.getMessage());

            // Runs on both success and failure, undoing the setMenuEnabled(false) made before the
            // request.
            setMenuEnabled(true);
        });
        commentViewModel.getUpdateResponse().observe(getViewLifecycleOwner(), (r) -> {
            if (r == null || !ApiEvent.UPDATE_COMMENT.equals(r.getEvent())) return;
            if (r.isStatus()) {
                if (callback != null) {
                    // The formatted text is built only when a callback exists, because only the
                    // callback's receiver gets the updated comment.
                    comment.setSpannedComment(TextFormatter.format(getActivity(), comment.getComment()));
                    callback.apply(ActionsDialogResponse.getInstance(PostEvent.COMMENT_UPDATED, comment));
                }
                dismiss();
            } else if (r.getMessage() != null && !r.getMessage().isEmpty())
                Toast.makeText(getContext(), r.getMessage(), Toast.LENGTH_SHORT).show();

            // Re-enables the controls after either outcome, so the user can retry after a failure.
            setMenuEnabled(true);
        });
        // Hides any keyboard left open from the screen below when the dialog appears.
        CommonUtils.hideKeyboard(getActivity(), rootLayout);
    }
}
