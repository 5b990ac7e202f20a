/*
 * Presents a full-screen menu for sharing one Post passed as a serialized argument: send its deep
 * link as text, copy the link, save and share a screenshot, or open NewPostActivity to repost it.
 * newInstance stores the post and sets the class-wide analytics handle; onCreate reads the post
 * back and builds the link; onViewCreated binds the views, slides the menu up, wires the actions
 * and logs a share event. Tapping outside the action area dismisses the dialog, and each action
 * except a denied screenshot dismisses it too.
 */
package com.dalderen.controllers.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalderen.R;
import com.dalderen.chat.model.Post;
import com.dalderen.controllers.activities.NewPostActivity;
import com.dalderen.helpers.AnalyticsEvents;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.DeepLinkBuilder;
import com.dalderen.helpers.PermissionDialog;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;

import java.io.File;
import java.io.FileOutputStream;

public class ShareDialogFragment extends DialogFragment {
    /**
     * Static, so every instance uses the handle set by the most recent newInstance call.
     */
    private static FirebaseAnalytics   analytics;
    private        ConstraintLayout    constraintLayout, dialogMenu, actionLayout;
    private        LinearLayout        screenshotLayout, linkLayout, shareLayout, bottomSection, repostLayout;
    private        Post                post;
    private        String              shareLink;

    /**
     * The context is used only to get the analytics handle; the post travels in the arguments
     * under SERIALIZED_POST.
     */
    public static ShareDialogFragment newInstance(Post post, Context context) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle              bundle   = new Bundle();

        bundle.putSerializable("SERIALIZED_POST", post);
        fragment.setArguments(bundle);

        // initialize analytics
        analytics = CommonUtils.getAnalytics(context);

        return fragment;
    }

    /**
     * Copies the activity window's root view into a bitmap, writes it as a PNG to a Screenshots
     * folder on external storage, exposes it through FileProvider, adds it to the media store and
     * opens a share chooser. Any exception is logged and reported with a snackbar, and nothing
     * happens when there is no activity or window.
     */
    private void captureScreenshot() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            View view = getActivity().getWindow().getDecorView().getRootView();
            view.setDrawingCacheEnabled(true);

            // The bitmap is copied from the drawing cache before the cache is disabled, because
            // disabling it releases the cached bitmap.
            Bitmap screenshot = Bitmap.createBitmap(view.getDrawingCache());

            view.setDrawingCacheEnabled(false);

            try {
                String sdCardDirectory = Environment.getExternalStorageDirectory().toString();
                File   dir             = new File(sdCardDirectory, "Screenshots");

                boolean dirExisted = dir.exists();

                if (!dirExisted) {
                    // mkdir creates only the last folder level; if it fails, a snackbar asks for
                    // permission and nothing is written.
                    if (!dir.mkdir()) {
                        SnackbarHelper.showSnackbar(getActivity(), "Sorry we're unable to write file to disk. Please grant permission");
                        return;
                    }
                }

                // The file name is "screenshot_" plus the current time in milliseconds, so each
                // capture gets its own file.
                String imageFileName = "screenshot_" + System.currentTimeMillis() + ".png";
                File   outputFile    = new File(dir, imageFileName);

                FileOutputStream outputStream = new FileOutputStream(outputFile);

                // PNG is lossless, so the quality value of 100 has no effect.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                outputStream.flush();
                outputStream.close();

                // FileProvider throws IllegalArgumentException if this authority has no matching
                // provider or the file lies outside its configured paths, which lands in the catch
                // below.
                Uri uri = FileProvider.getUriForFile(getContext(), "com.dalderen.fileprovider", outputFile);

                // scan and send to gallery
                MediaScannerConnection.scanFile(getContext(), new String[]{outputFile.getAbsolutePath()}, new String[]{getContext().getContentResolver().getType(uri)}, null);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setDataAndType(uri, getContext().getContentResolver().getType(uri));

                startActivity(Intent.createChooser(intent, "Share screenshot"));
            } catch (Exception e) {
                Log.e("com.dalderen", "Error occurred while saving captured screen:  " + e.getMessage(), e);
                SnackbarHelper.showSnackbar(getActivity(), "Something went wrong, please try again");
            }
        }
    }

    private void setupListeners() {
        // Taps on the backdrop or the bottom section dismiss the dialog, while the empty listener
        // makes the action area clickable so taps there do nothing.
        constraintLayout.setOnClickListener(v -> dismiss());
        actionLayout.setOnClickListener(v -> { /* intentionally left blank */ });
        bottomSection.setOnClickListener(v -> dismiss());

        // Built once from the author and used as both the chooser title and the clipboard label.
        String searchText = post.getAuthor() + " on " + "DaldeRen";

        shareLayout.setOnClickListener(v -> {
            if (post == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareLink);
            intent.putExtra(Intent.EXTRA_TITLE, searchText);
            intent.setType("text/plain");

            startActivity(Intent.createChooser(intent, searchText));
            dismiss();
        });

        linkLayout.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip carries the deep link built in onCreate, labelled with the author text.
            ClipData         clipData  = ClipData.newPlainText(searchText, shareLink);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
            }

            SnackbarHelper.showSnackbar(getActivity(), "Link copied to clipboard");
            dismiss();
        });

        // take screenshot
        screenshotLayout.setOnClickListener(v -> {
            // Without write permission, only the explanation dialog is shown and the menu stays
            // open; with it, the dialog's content is hidden, the capture runs and the dialog
            // closes.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionDialog.showPermissionDialog("We need permission to save the screenshot to your device", getActivity());
            } else {
                constraintLayout.setVisibility(View.GONE);
                captureScreenshot();
                dismiss();

                // log screenshot captured analytic
                ThreadHelper.runInBackground(v_ -> AnalyticsEvents.logShareScreenshot(analytics));
            }
        });

        // repost
        repostLayout.setOnClickListener(v -> {
            // The post goes to NewPostActivity under PRE_FILLED_POST.
            Intent intent = new Intent(getContext(), NewPostActivity.class);
            Bundle bundle = new Bundle();

            bundle.putSerializable("PRE_FILLED_POST", post);
            intent.putExtras(bundle);

            startActivity(intent);
            dismiss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is applied here, before the dialog is created, and onStart then
        // stretches the window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);

        if (getArguments() != null) {
            post = (Post) getArguments().getSerializable("SERIALIZED_POST");
        }

        // Without a post the fragment logs, dismisses and returns before building the share link.
        if (post == null) {
            Log.e("com.dalderen", "ShareDialogFragment called without a valid Post object");
            dismiss();
            return;
        }

        shareLink = DeepLinkBuilder.buildPostLink(post);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // In onStart the dialog already exists, so its window can be sized to fill the screen
            // in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        constraintLayout = view.findViewById(R.id.constraintLayout);
        dialogMenu       = view.findViewById(R.id.dialogMenu);

        screenshotLayout = view.findViewById(R.id.screenshotLayout);
        linkLayout       = view.findViewById(R.id.linkLayout);
        shareLayout      = view.findViewById(R.id.shareLayout);
        bottomSection    = view.findViewById(R.id.bottomSection);
        actionLayout     = view.findViewById(R.id.actionLayout);
        repostLayout     = view.findViewById(R.id.repostLayout);

        // animate
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // The menu slides up each time the view is created.
        dialogMenu.startAnimation(animation);

        // Listeners are wired only after every view field above has been bound.
        setupListeners();

        // log share event
        ThreadHelper.runInBackground(v -> AnalyticsEvents.logShareContent(analytics));
    }
}
