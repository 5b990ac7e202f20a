/*
 * Copies shared content, addressed by a content URI, into a temp file in a DaldeRen folder on
 * external storage, and later deletes those files. copySharedFile checks the MIME type, creates
 * the file, rejects oversized images and videos, and copies the stream. It then fills a
 * MediaContentResponse with the file's path, type and size, or with an error. clearTempFiles
 * removes every file with the temp prefix, so it should run only when no copied file is still
 * needed.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dalderen.response.MediaContentResponse;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MediaFileCopier {
    /**
     * Copies shared content into a temp file under the DaldeRen folder. Errors are reported in the
     * response instead of being thrown.
     */
    public static MediaContentResponse copySharedFile(Context context, Uri fileUri, String mimeType) {
        MediaContentResponse response = new MediaContentResponse();

        if (fileUri == null || StringUtils.isBlank(mimeType)) {
            response.setStatus(false);
            response.setError("Invalid file selected: " + mimeType);
            return response;
        }

        // The subtype becomes the file extension: "image/jpeg" gives "jpeg" and "video/mp4" gives
        // "mp4". A type with no slash is rejected below.
        String[] mimeTypeParts = mimeType.split("/");

        if (mimeTypeParts.length < 2) {
            response.setStatus(false);
            response.setError("Invalid mime type: " + mimeType);
            return response;
        }

        String ext = mimeTypeParts[mimeTypeParts.length - 1];

        String root = Environment.getExternalStorageDirectory().toString();
        File dir = new File(root, "DaldeRen");

        // The millisecond timestamp keeps names apart between calls, and the temp_file_ prefix is
        // what clearTempFiles matches.
        String fileName = "temp_file_" + System.currentTimeMillis() + "." + ext;
        File tempFile = new File(dir, fileName);
        try {
            if (!dir.exists()) {
                // An existing folder or file is reused; if createNewFile throws, the catch below
                // deletes the file and reports the error.
                dir.mkdirs();
            }
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
        } catch (Exception exception) {
            Log.e("com.dalderen", "Exception occurred while reading shared file", exception);
            deleteFileQuietly(tempFile);
            response.setStatus(false);
            response.setError("Error reading file: " + exception.getMessage());
            return response;
        }

        // try-with-resources closes both streams on every exit, including the early returns below.
        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri);
             FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
            if (inputStream == null) {
                response.setStatus(false);
                response.setError("Error reading file stream");
                return response;
            }

            // Limits are 5,000,000 bytes for images and 25,000,000 for videos, checked against
            // available() before any byte is copied; other MIME types have no limit.
            if (mimeType.startsWith("image") && inputStream.available() > 5000000) {
                deleteFileQuietly(tempFile);
                response.setStatus(false);
                response.setError("Image too large. Max size is: 5 MB");
                return response;
            }
            if (mimeType.startsWith("video") && inputStream.available() > 25000000) {
                deleteFileQuietly(tempFile);
                response.setStatus(false);
                response.setError("Image too large. Max size is: 25 MB");
                return response;
            }

            // Copies in 8 KB chunks until read returns -1 at end of stream, writing only the bytes
            // read in each pass.
            byte[] bytes = new byte[8192];
            int read;
            while ((read = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, read);
            }

            // fill in response
            response.setStatus(true);
            response.setUri(tempFile.getAbsolutePath());
            response.setMimeType(mimeType);
            // The size is the length of the written temp file, not a value taken from the content
            // provider.
            response.setSize(tempFile.length());
            response.setFile(tempFile);
        } catch (Exception exception) {
            Log.e("com.dalderen", "Exception occurred while reading shared file", exception);
            deleteFileQuietly(tempFile);
            response.setStatus(false);
            response.setError("Error processing file: " + exception.getMessage());
        }

        return response;
    }

    public static void clearTempFiles() {
        Log.d("com.dalderen","Clearing temp files");
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File dir = new File(root, "DaldeRen");

            if (!dir.exists())
                return;

            // get filtered temp files
            File[] files = dir.listFiles((File parent, String name) -> name
                    .startsWith("temp_file_"));

            //delete found temp files
            if (files != null && files.length > 0) {
                for (File f : files) {
                    // delete results are ignored, so a file that cannot be removed stays until a
                    // later call.
                    f.delete();
                }
            }
        } catch (Exception exception) {
            Log.e("com.dalderen", "Exception occurred while clearing temp file", exception);
        }
    }

    private static void deleteFileQuietly(File tempFile) {
        // Deletion goes through CallbackRunner, so the caller does not handle delete failures.
        CallbackRunner.executeCallback(tempFile::delete);
    }
}
