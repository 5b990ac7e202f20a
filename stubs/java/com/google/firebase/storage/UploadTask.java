// Stand-in for Firebase Storage's UploadTask (firebase-storage is not served): uploads a local
// file's bytes with HTTP PUT on its own thread, completing through Play services' Task.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /**
     * Carries nothing, whereas the library's snapshot gives the bytes transferred, the total byte
     * count and the stored metadata.
     */
    public class TaskSnapshot {
        private TaskSnapshot() {
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    UploadTask(Uri file, String url) {
        new Thread(() -> {
            try {
                put(file, url);
                source.setResult(new TaskSnapshot());
            } catch (Exception e) {
                source.setException(e);
            }
        }, "UploadTask").start();
    }

    private static void put(Uri file, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Only a file path is read, so a content: URI fails here; the library opens the URI
            // through a content resolver and takes content URIs too.
            try (InputStream in = new FileInputStream(file.getPath());
                 OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("Upload to " + url + " failed: HTTP " + code);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Task's other members, such as addOnCompleteListener and continueWith, are not passed on and
     * keep Task's default, which throws UnsupportedOperationException; the library's UploadTask
     * supports them.
     */
    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TaskSnapshot, Task<TContinuationResult>> continuation) {
        return source.getTask().continueWithTask(continuation);
    }

    // The rest is what Task requires, passed to the completion source's task.

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return source.getTask().addOnSuccessListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return source.getTask().addOnSuccessListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return source.getTask().addOnSuccessListener(activity, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return source.getTask().addOnFailureListener(listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return source.getTask().addOnFailureListener(executor, listener);
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return source.getTask().addOnFailureListener(activity, listener);
    }
}
