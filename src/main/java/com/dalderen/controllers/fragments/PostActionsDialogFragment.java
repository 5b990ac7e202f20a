/*
 * Slide-up menu of actions on one post: share, edit, delete and view who reacted. newInstance
 * packs the Post into the arguments, and onCreate reads it back and gets a fragment-scoped
 * ReportViewModel and the logged-in user id from default shared preferences. onViewCreated hides
 * edit and delete for anyone but the author, shows the reactions entry only when there is a
 * reaction, and wires the click handlers. Deleting asks for confirmation, locks the menu while the
 * view model works and reacts to the DELETE_POST result through the observer on getResultResponse.
 */
package com.dalderen.controllers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.controllers.activities.MainActivity;
import com.dalderen.controllers.activities.NewPostActivity;
import com.dalderen.controllers.activities.PostReactionsActivity;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.ActivityNavigator;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.DeepLinkBuilder;
import com.dalderen.helpers.PostActionHandler;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.viewmodel.ReportViewModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PostActionsDialogFragment extends DialogFragment {
    /**
     * Static, so every instance uses the analytics object set by the most recent newInstance call.
     */
    private static FirebaseAnalytics analytics;
    private ConstraintLayout actionLayout;
    private LinearLayout bottomSection;
    private LinearLayout copyPostLayout;
    private LinearLayout deletePostLayout;
    private ConstraintLayout dialogMenu;
    private LinearLayout editPostLayout;
    private LinearLayout likedByLayout;
    private String loggedInUserId;
    private ConstraintLayout backdropLayout;
    private Post post;
    private String postKey;
    private ReportViewModel postViewModel;

    private SmoothProgressBar progressBar;

    public static PostActionsDialogFragment newInstance(Post post, Context context) {
        PostActionsDialogFragment dialog = new PostActionsDialogFragment();
        Bundle args = new Bundle();
        // The Post must be Serializable; onCreate reads it back from the arguments, also after
        // recreation.
        args.putSerializable("SERIALIZED_POST", post);
        dialog.setArguments(args);
        analytics = CommonUtils.getAnalytics(context);
        return dialog;
    }

    /**
     * Disabling every menu view while a delete is pending stops further taps from starting other
     * actions, since disabled views do not fire their click listeners.
     */
    private void setMenuEnabled(boolean enabled) {
        this.dialogMenu.setEnabled(enabled);
        this.backdropLayout.setEnabled(enabled);
        this.actionLayout.setEnabled(enabled);
        this.bottomSection.setEnabled(enabled);
        this.copyPostLayout.setEnabled(enabled);
        this.deletePostLayout.setEnabled(enabled);
        this.editPostLayout.setEnabled(enabled);
        this.likedByLayout.setEnabled(enabled);
    }

    private void setClickListeners() {
        // Taps on the backdrop or the bottom section close the menu without taking any action.
        this.backdropLayout.setOnClickListener(v -> dismiss());
        // An empty listener makes this view clickable, so taps on it are consumed here and do
        // nothing.
        this.actionLayout.setOnClickListener(v -> {
        });
        this.bottomSection.setOnClickListener(v -> dismiss());

        this.copyPostLayout.setOnClickListener(v -> {
            // Shares the post through PostActionHandler and then closes the menu.
            PostActionHandler.shareTestimony(getActivity(), this.post);
            dismiss();
        });
        this.editPostLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // UPDATE_MODE together with PRE_FILLED_POST opens the post editor on this post instead
            // of a blank one.
            bundle.putBoolean("UPDATE_MODE", true);
            bundle.putSerializable("PRE_FILLED_POST", this.post);
            Intent i = new Intent(getContext(), NewPostActivity.class);
            i.putExtras(bundle);
            startActivity(i);
            dismiss();
        });
        this.deletePostLayout.setOnClickListener(v -> {
            if (this.post != null) {
                // Deletion needs explicit confirmation; the negative button only closes the alert.
                new AlertDialog.Builder(getContext()).setTitle("Heads up!").setMessage("Do you really want to delete this post?").setIcon(R.drawable.ic_alert_octagon).setPositiveButton(R.string.modal_option_sure, (dialog1, which) -> {
                    this.progressBar.setVisibility(View.VISIBLE);
                    // The menu is locked before the request, and the result observer unlocks it
                    // only on failure.
                    setMenuEnabled(false);
                    this.postViewModel.deletePost(this.post);
                }).setNegativeButton(R.string.modal_option_cancel, null).show();
            }
        });
        // Unlike the other actions, opening the reactions screen leaves this menu open.
        this.likedByLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("POST_OBJECT", this.post);
            Intent i = new Intent(getContext(), PostReactionsActivity.class);
            i.putExtras(bundle);
            startActivity(i);
        });
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        if (getArguments() != null) {
            this.post = (Post) getArguments().getSerializable("SERIALIZED_POST");
        }
        if (this.post == null) {
            Log.e("com.dalderen", "ShareDialogFragment called without a valid Post object");
            dismiss();
        }
        this.postViewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        this.postKey = DeepLinkBuilder.buildPostLink(this.post);
        // When the preference is missing the id is an empty string.
        this.loggedInUserId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("LOGGED_IN_USER_ID", "");
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_actions_dialog, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!(getActivity() == null || getActivity().getWindow() == null)) {
            getActivity().getWindow().setStatusBarColor(getActivity().getWindow().getStatusBarColor());
        }
        this.backdropLayout = view.findViewById(R.id.constraintLayout);
        this.dialogMenu = view.findViewById(R.id.dialogMenu);
        this.editPostLayout = view.findViewById(R.id.editPostLayout);
        this.copyPostLayout = view.findViewById(R.id.copyPostLayout);
        this.deletePostLayout = view.findViewById(R.id.deletePostLayout);
        this.bottomSection = view.findViewById(R.id.bottomSection);
        this.actionLayout = view.findViewById(R.id.actionLayout);
        this.likedByLayout = view.findViewById(R.id.likedByLayout);
        this.progressBar = view.findViewById(R.id.waitIcon);
        this.progressBar.setVisibility(View.GONE);
        // Only the author may edit or delete the post
        if (this.post != null && !this.post.getAuthorId().equals(this.loggedInUserId)) {
            this.editPostLayout.setVisibility(View.GONE);
            this.deletePostLayout.setVisibility(View.GONE);
        }
        // A missing post or a reaction count of at least 1 shows the reactions entry; a count of 0
        // hides it and a count of 1 shows it.
        if (this.post == null || this.post.getReactionCount() >= 1) {
            this.likedByLayout.setVisibility(View.VISIBLE);
        } else {
            this.likedByLayout.setVisibility(View.GONE);
        }
        Animation animSlideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        this.dialogMenu.startAnimation(animSlideUp);
        setClickListeners();
        this.postViewModel.getResultResponse().observe(getViewLifecycleOwner(), serviceResponse -> {
            if (serviceResponse != null) {
                // Only DELETE_POST results are handled; other events on this LiveData are ignored.
                if (ApiEvent.DELETE_POST.equals(serviceResponse.getEvent())) {
                    if (serviceResponse.isStatus()) {
                        // On success a non-cancelable alert appears, and its button is the only
                        // way on: it opens MainActivity and then dismisses this menu, which stays
                        // locked until then.
                        new AlertDialog.Builder(getContext()).setTitle("Heads up!").setMessage("Post deleted successfully").setCancelable(false).setIcon(R.drawable.ic_alert_octagon).setPositiveButton(R.string.modal_option_thanks, (dialog1, which) -> {
                            ActivityNavigator.openActivity(getContext(), MainActivity.class, new Bundle());
                            dismiss();
                        }).show();
                        this.progressBar.setVisibility(View.GONE);
                    } else {
                        // On failure any server message is shown and the menu is unlocked so the
                        // user can try again.
                        if (serviceResponse.getMessage() != null && !serviceResponse.getMessage().isEmpty()) {
                            SnackbarHelper.showSnackbar(getActivity(), serviceResponse.getMessage());
                        }
                        this.progressBar.setVisibility(View.GONE);
                        setMenuEnabled(true);
                    }
                }
            }
        });
        // Hides any open soft keyboard, passing the backdrop view of this dialog.
        CommonUtils.hideKeyboard(getActivity(), this.backdropLayout);
    }
}
