/*
 * Sizes an image view from image dimensions given by the caller rather than from the view's own
 * measurement. setSize stores the width and height and requests a new layout, and onMeasure then
 * replaces the default measurement with a width capped by the parent's width (or equal to it when
 * isEqualScreenWidth is set) and a height that keeps the stored aspect ratio.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quadetor.app.R;

public class CustomImageView extends ImageView {

    // Fields
    private    boolean        isEqualScreenWidth;
    private    float          mImageWidth;
    private    float          mImageHeight;

    /**
     * Constructors
     */
    public CustomImageView(final Context context) {
        this(context, null);
    }

    public CustomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Load attributes from resources.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        // Defaults to false when the attribute is absent or attrs is null, so the image is only
        // shrunk to fit and never stretched.
        isEqualScreenWidth = typedArray.getBoolean(R.styleable.CustomImageView_isEqualScreenWidth, false);
        typedArray.recycle();
    }

    /**
     * Public Methods
     */
    public void setSize(final float width, final float height) {
        mImageWidth = width;
        mImageHeight = height;
        // Without this the new size only takes effect on the next layout pass that some other
        // change triggers.
        requestLayout();
    }

    /**
     * Overridden Methods
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until setSize has been called with two non-zero values, the default ImageView
        // measurement is kept. The height spec is never consulted when overriding.
        if (mImageWidth != 0 && mImageHeight != 0) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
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

            // Both branches compute width * height / width of the image. For example, 800x400 in a
            // 1080 parent gives width 800 and height 400, or 1080x540 with isEqualScreenWidth;
            // 400x800 gives width 400 and height 800.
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
