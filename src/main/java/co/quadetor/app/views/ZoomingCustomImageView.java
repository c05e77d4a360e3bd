/*
 * Sizes a zoomable PhotoView from image dimensions given by the caller instead of its own
 * measurement. It reuses the CustomImageView styleable attributes. setSize stores the image size
 * and requests layout, and onMeasure then sets a width limited by, or equal to, the parent's width
 * and a height in the image's aspect ratio.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import co.quadetor.app.R;

import uk.co.senab.photoview.PhotoView;

public class ZoomingCustomImageView extends PhotoView {

    // Fields
    private boolean isEqualScreenWidth;
    private float   mImageWidth;
    private float   mImageHeight;

    /**
     * Constructors
     */
    public ZoomingCustomImageView(final Context context) {
        this(context, null);
    }

    public ZoomingCustomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Load attributes from resources.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        // With no attribute set this is false, so the width is only capped at the parent's width
        // and small images keep their own width.
        isEqualScreenWidth = typedArray.getBoolean(R.styleable.CustomImageView_isEqualScreenWidth, false);
        typedArray.recycle();
    }

    /**
     * Public Methods
     */
    public void setSize(final float width, final float height) {
        mImageWidth = width;
        mImageHeight = height;
        // Triggers the onMeasure below so the view picks up the new size.
        requestLayout();
    }

    /**
     * Overridden Methods
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While either stored size is zero, the PhotoView's own measurement from the super call
        // stands. The height spec is ignored when overriding.
        if (mImageWidth != 0 && mImageHeight != 0) {
            final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int width;
            int height;

            if (isEqualScreenWidth) {
                // Image should always match the screen width.
                width = parentWidth;
            } else {
                // Image should be equal or smaller than the screen width.
                if (mImageWidth > parentWidth) {
                    width = parentWidth;
                } else {
                    width = (int) mImageWidth;
                }
            }

            // Either branch amounts to width * imageHeight / imageWidth. For example, a 2000x1000
            // image in a 1080 parent measures 1080x540, and a 300x600 image measures 300x600
            // unless isEqualScreenWidth widens it to 1080x2160.
            if (mImageWidth > mImageHeight) {
                float picRatio = mImageHeight / mImageWidth;
                height = (int) (width * picRatio);
            } else {
                float picRatio = mImageWidth / mImageHeight;
                height = (int) (width / picRatio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
