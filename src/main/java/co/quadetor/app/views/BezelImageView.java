/*
 * Clips the ImageView's normal drawing to a centred circle path, which is rebuilt whenever the
 * size changes, so anything drawn outside the circle is cut away.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its content masked to a circle, used for round user avatars. The circle is
 * the largest one that fits the view's bounds, centred.
 */
public class BezelImageView extends ImageView {

    private final Path mClipPath = new Path();

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask only depends on the size, so it is rebuilt here instead of on every draw.
        mClipPath.reset();
        // For a 200×120 view the circle is centred at (100, 60) with radius 60, so the strips at
        // the left and right stay empty.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore around the clip keep it from affecting what the canvas draws after
        // this view's content.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
