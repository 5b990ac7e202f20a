/*
 * A full-screen dialog for editing a piece of text, handed in as the previous text through
 * newInstance. onCreate reads that text from the arguments, and onViewCreated puts it into the
 * edit box, plays the slide-up animation and shows the keyboard. The process button returns the
 * final text through the callback as FIRST_POST_EDITED and closes the dialog.
 */
package com.dalderen.controllers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dalderen.R;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.callbacks.Transformer;
import com.dalderen.events.PostEvent;
import com.dalderen.response.ActionsDialogResponse;

import org.apache.commons.lang3.StringUtils;

public class FirstPostEditDialogFragment extends DialogFragment {

    private ConstraintLayout constraintLayout;
    private EditText postEditText;
    private ConstraintLayout menuLayout;
    private String postText;
    private Button processButton;
    /**
     * Must be set through setCallback before the process button is pressed, because the click
     * handler calls it without a null check.
     */
    private Transformer<ActionsDialogResponse, Void> callback;

    /**
     * The previous text is stored in the arguments, so it is still there if the fragment is
     * recreated.
     */
    static public FirstPostEditDialogFragment newInstance(Context context, String previousPostText) {
        FirstPostEditDialogFragment fragment = new FirstPostEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("SERIALIZED_POST_STRING", previousPostText);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Transformer<ActionsDialogResponse, Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Assumes the fragment was built by newInstance. Without arguments, getArguments() returns
        // null and this line throws.
        postText = getArguments().getString("SERIALIZED_POST_STRING");
        // With cancelling turned off, the process button is the only way to close the dialog.
        setCancelable(false);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_post_edit_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().getWindow() != null)
            getActivity().getWindow().setStatusBarColor(getActivity().getWindow().getStatusBarColor());

        processButton = view.findViewById(R.id.processBt);
        postEditText = view.findViewById(R.id.postEditText);
        constraintLayout = view.findViewById(R.id.constraintLayout);
        menuLayout = view.findViewById(R.id.dialogMenu);
        postEditText.setText(postText);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        menuLayout.startAnimation(animation);
        // The keyboard is opened and focus is moved to the edit box, so the user can type at once.
        CommonUtils.showKeyboard(getActivity(), constraintLayout);
        postEditText.requestFocus();
        setupListeners();
    }

    private void setupListeners() {
        processButton.setOnClickListener((v) -> {
            String text = postEditText.getText().toString();
            // A blank entry keeps the previous text
            postText = StringUtils.isBlank(text) ? postText : text;
            callback.apply(ActionsDialogResponse.getInstance(PostEvent.FIRST_POST_EDITED, postText));
            // The callback runs first, so its receiver has the text before the dialog goes away.
            dismiss();
        });
    }


}
