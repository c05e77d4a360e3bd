/*
 * Gives PhotoView's zoomable image the same measuring as AspectRatioImageView, with the height
 * following the drawable's aspect ratio, by calling that class's static helper.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Zoomable PhotoView that measures like AspectRatioImageView: the height follows the drawable's
 * aspect ratio at the width the parent gives.
 */
public class ZoomingAspectRatioImageView extends PhotoView {

    public ZoomingAspectRatioImageView(Context context) {
        this(context, null);
    }

    public ZoomingAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = AspectRatioImageView.measureByAspectRatio(getDrawable(), widthMeasureSpec);
        // Without a drawable of known size, PhotoView's own measuring runs; with one, the height
        // spec is ignored.
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(size[0], size[1]);
        }
    }
}
