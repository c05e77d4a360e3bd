/*
 * Stand-in for the PhotoView library (not served by any registry): an ImageView that owns a
 * PhotoViewAttacher, so its image can be zoomed and panned.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No zoom methods are forwarded to the attacher, unlike the real PhotoView.
        mAttacher = new PhotoViewAttacher(this);
    }
}
