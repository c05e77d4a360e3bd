/*
 * Measures the view so its height keeps the drawable's proportions. The sizing rule sits in a
 * static helper, so the zooming variant reuses it unchanged.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its drawable's aspect ratio. The width is the one the parent
 * gives (match_parent or a fixed size); with wrap_content it is the drawable's own width, capped
 * by the parent.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = measureByAspectRatio(getDrawable(), widthMeasureSpec);
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The height spec is ignored on this path, so while a drawable of known size is set,
            // the height always comes from the aspect ratio.
            setMeasuredDimension(size[0], size[1]);
        }
    }

    /**
     * The width and height for the drawable's aspect ratio at the width the parent gives, or null
     * without a drawable of known size (the ImageView's own measurement is kept then). Shared
     * with ZoomingAspectRatioImageView, which measures the same way.
     */
    static int[] measureByAspectRatio(Drawable drawable, int widthMeasureSpec) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the parent's width. AT_MOST takes the smaller of that width and the
        // drawable's width. UNSPECIFIED uses the drawable's width alone.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                width = Math.min(width, drawable.getIntrinsicWidth());
                break;
            case MeasureSpec.UNSPECIFIED:
                width = drawable.getIntrinsicWidth();
                break;
        }
        // Multiplying before dividing keeps integer precision. For example, a width of 1080 with a
        // 400×300 drawable gives 1080*300/400 = 810, and truncation rounds down, so 1000 over a
        // 3×2 drawable gives 666.
        return new int[] {width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()};
    }
}
