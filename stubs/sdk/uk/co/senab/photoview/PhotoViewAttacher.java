/*
 * Stand-in for the PhotoView library (not served by any registry): a small replacement that makes
 * an ImageView zoomable through its image matrix. The image is fitted and centred in the view;
 * pinching zooms (up to 3x), a double tap toggles between 2x at the tapped point and fitted, and
 * dragging pans while zoomed. A single tap still clicks the view.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    // mBaseMatrix fits the drawable into the view; mZoomMatrix is the user's zoom and pan on top
    // of it, in view coordinates.
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private Drawable mDrawable;
    private boolean mZoomable = true;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = Math.max(1f / scale,
                                Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return mImageView.performClick();
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (getScale() > 1f) {
                            mZoomMatrix.reset();
                        } else {
                            // The scale jumps at once, unlike the real attacher, which animates
                            // zoom changes.
                            mZoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                        }
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (getScale() <= 1f || mScaleDetector.isInProgress()) {
                            return false;
                        }
                        // There is no fling, so panning stops when the finger lifts, unlike the
                        // real attacher, which keeps the image moving after a fast drag.
                        mZoomMatrix.postTranslate(-distanceX, -distanceY);
                        applyMatrix();
                        return true;
                    }
                });
        // The scale type is forced to MATRIX and the fit is always centred, unlike the real
        // attacher, which keeps the view's scale type and fits the image by it.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        update();
    }

    /** A view that is not zoomable shows the fitted image and leaves touches to others. */
    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        update();
    }

    /** Fits the current drawable to the current view size again, dropping any zoom. */
    public void update() {
        mDrawable = mImageView.getDrawable();
        mZoomMatrix.reset();
        int width = getContentWidth();
        int height = getContentHeight();
        if (mDrawable == null || mDrawable.getIntrinsicWidth() <= 0 || mDrawable.getIntrinsicHeight() <= 0
                || width <= 0 || height <= 0) {
            return;
        }
        mRect.set(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mBaseMatrix.setRectToRect(mRect, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mZoomable || mImageView.getDrawable() == null) {
            return false;
        }
        // Keeps a scrolling parent from taking the gesture while the image is zoomed or pinched.
        int action = event.getActionMasked();
        // The parent is blocked for the whole gesture, unlike the real attacher, which by default
        // lets a parent take a drag once the image reaches its edge.
        if ((action == MotionEvent.ACTION_DOWN && getScale() > 1f) || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** A new size or a new drawable needs a new fit. */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop
                || mImageView.getDrawable() != mDrawable) {
            update();
        }
    }

    private float getScale() {
        mZoomMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private int getContentWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getContentHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Shows base and zoom together, first moving the image so that it is centred where it is
     * smaller than the view and leaves no gap at an edge where it is larger.
     */
    private void applyMatrix() {
        if (mDrawable == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        mRect.set(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        float dx = offset(mRect.left, mRect.right, getContentWidth());
        float dy = offset(mRect.top, mRect.bottom, getContentHeight());
        mZoomMatrix.postTranslate(dx, dy);
        mDrawMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
