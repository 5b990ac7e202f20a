// Stand-in for PhotoView's zoomable image view (PhotoView 2.x is not served): a plain image view,
// which is all ImageViewerActivity and its layout use of it.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * No zoom or pan gestures, unlike PhotoView.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
