package co.quadetor.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                width = Math.min(width, drawable.getIntrinsicWidth());
                break;
            case MeasureSpec.UNSPECIFIED:
                width = drawable.getIntrinsicWidth();
                break;
        }
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
