/*
 * Feeds MediaFileCopier.copySharedFile shared files of exact sizes and checks its limits. copy
 * makes a temp file of the requested length and passes its file Uri. The last test registers a
 * content Uri with Robolectric's content resolver whose stream delivers 60,000 bytes and then
 * 40,000. The limits are in decimal megabytes: an image of 5,000,000 bytes passes and one of
 * 5,000,001 is refused.
 */
package com.dalderen.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import com.dalderen.helpers.MediaFileCopier;
import com.dalderen.response.MediaContentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;

/** The size limits on a shared file that MediaFileCopier copies: 5 MB for an image, 25 MB for a video. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileCopierTest {

    @Test
    public void anImageOverFiveMegabytesIsRefusedAndLeavesNoCopy() throws Exception {
        MediaContentResponse response = copy(5_000_001, "image/png");

        assertFalse(response.isStatus());
        assertEquals("Image too large. Max size is: 5 MB", response.getError());
        // The copy folder under external storage must be empty, so a refused copy leaves no
        // partial file.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "DaldeRen").listFiles().length);
    }

    @Test
    public void anImageOfFiveMegabytesIsCopied() throws Exception {
        MediaContentResponse response = copy(5_000_000, "image/jpeg");

        assertTrue(response.isStatus());
        assertEquals(5_000_000, response.getSize());
        // The copy's name ends with the mime type's subtype, here .jpeg from image/jpeg.
        assertTrue(response.getUri().endsWith(".jpeg"));
    }

    @Test
    public void aVideoMayBeLargerThanAnImageUpToTwentyFiveMegabytes() throws Exception {
        // 6,000,000 bytes would be refused for an image but passes for a video.
        assertTrue(copy(6_000_000, "video/mp4").isStatus());

        // One byte over 25,000,000 is refused for a video, with the 25 MB message.
        MediaContentResponse response = copy(25_000_001, "video/mp4");
        assertFalse(response.isStatus());
        assertEquals("Image too large. Max size is: 25 MB", response.getError());
    }

    @Test
    public void aStreamThatHasOnlyPartOfTheFileAvailableAtOnceIsCopiedWhole() {
        // as a content provider's pipe: the rest arrives once the first part is read
        Uri shared = Uri.parse("content://com.example.files/shared/7");
        // SequenceInputStream reports only its current part as available, so a copy that stopped
        // at available() would end at 60,000 bytes instead of 100,000.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(shared,
                () -> new SequenceInputStream(new ByteArrayInputStream(new byte[60_000]), new ByteArrayInputStream(new byte[40_000])));

        MediaContentResponse response = MediaFileCopier.copySharedFile(RuntimeEnvironment.getApplication(), shared, "image/png");

        assertTrue(response.isStatus());
        assertEquals(100_000, response.getSize());
    }

    private static MediaContentResponse copy(long size, String mimeType) throws Exception {
        File shared = File.createTempFile("shared", ".bin");
        shared.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(shared, "rw")) {
            // setLength alone gives the file its size, without writing any bytes.
            file.setLength(size);
        }
        return MediaFileCopier.copySharedFile(RuntimeEnvironment.getApplication(), Uri.fromFile(shared), mimeType);
    }
}
