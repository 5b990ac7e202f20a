/*
 * Shows a full-screen, non-cancelable notice with a title, a body and one action button, and
 * slides its menu up when the view is created. newInstance stores the three texts in the
 * arguments, onCreate reads them back, and onViewCreated applies each non-blank one to its view.
 * The action button is the only way out: it dismisses the dialog and then runs the listener given
 * through setActionListener.
 */
package com.dalderen.controllers.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dalderen.R;

import org.apache.commons.lang3.StringUtils;

public class NotificationDialogFragment extends DialogFragment {
    private Button actionBt;
    private ConstraintLayout constraintLayout;
    private android.view.View.OnClickListener listener;
    private ConstraintLayout menuLayout;
    private String title;
    private TextView titleTextView;
    private String body;
    private String buttonText;
    private TextView bodyTextView;

    /**
     * The texts travel in the arguments bundle, so they come back when the system recreates the
     * fragment.
     */
    public static NotificationDialogFragment newInstance(Context context, String title, String body, String buttonText) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE_TEXT", title);
        args.putString("BODY_TEXT", body);
        args.putString("BUTTON_TEXT", buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupActionButton() {
        // Dismissal comes before the listener, so the listener runs while the dialog is already
        // closing.
        this.actionBt.setOnClickListener(v -> {
            dismiss();
            if (this.listener != null) {
                this.listener.onClick(v);
            }
        });
    }

    /**
     * The listener lives only in a field, not in the arguments, so a fragment recreated by the
     * system has none until this is called again.
     */
    public void setActionListener(android.view.View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Back presses and taps outside the dialog do not close it.
        setCancelable(false);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            this.title = bundle.getString("TITLE_TEXT");
            this.body = bundle.getString("BODY_TEXT");
            this.buttonText = bundle.getString("BUTTON_TEXT");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_dialog, container, false);
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCancelable(false);
        if (dialog != null && dialog.getWindow() != null) {
            // MATCH_PARENT both ways makes the window fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View v, Bundle state) {
        this.constraintLayout = v.findViewById(R.id.constraintLayout);
        this.menuLayout = v.findViewById(R.id.dialogMenu);
        this.titleTextView = v.findViewById(R.id.titleTextView);
        this.bodyTextView = v.findViewById(R.id.bodyTextView);
        this.actionBt = v.findViewById(R.id.actionBt);
        // Layout defaults stay in place for any text that StringUtils.isBlank rejects.
        if (!StringUtils.isBlank(this.title)) {
            this.titleTextView.setText(this.title);
        }
        if (!StringUtils.isBlank(this.body)) {
            this.bodyTextView.setText(this.body);
        }
        if (!StringUtils.isBlank(this.buttonText)) {
            this.actionBt.setText(this.buttonText);
        }
        Animation animSlideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // The slide-up animation runs on the menu only, not on the full-screen layout around it.
        this.menuLayout.startAnimation(animSlideUp);
        setupActionButton();
    }
}
