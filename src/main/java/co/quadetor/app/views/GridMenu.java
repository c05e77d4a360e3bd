/*
 * Lays out its visible children as a paged grid of equal square cells, six per page, with two or
 * three cells per row and the pages placed side by side horizontally. Measurement fixes the cell
 * size and a centring margin, and layout computes each child's page, row and column from its
 * position among the visible children and records the page count. Touch handling watches for
 * horizontal travel beyond the touch slop, taking the gesture away from the children when that
 * happens. On release it animates a scroll of one page width through a Scroller, which
 * computeScroll drives frame by frame, and it tells the listener about the page change.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import co.quadetor.app.R;
import co.quadetor.app.utils.Tools;

public class GridMenu extends ViewGroup {
    // Constants
    public static final String  TAG = "GridMenu";
    /**
     * The per-row count (2 or 3) times the per-column count always equals this value.
     */
    public static final int     COUNT_ELEMENTS_PER_PAGE  = 6;
    private static final int    MAX_SETTLE_DURATION      = 600; // ms

    // Fields
    private int                 mCountElementsPerRow;
    private int                 mCountElementsPerColumn;
    /**
     * Set in onLayout, so it is only meaningful after the first layout. mCurrentPage counts from 1
     * and doScrolling keeps it between 1 and this value.
     */
    private int                 mMaxPage;
    private int                 mCurrentPage = 1;
    private int                 mWidthChild;
    /**
     * Half of the pixels left over when the width is divided into cells. It is added to every
     * child's left edge to centre the grid.
     */
    private int                 mRest;

    // Touch Events
    private float               mLastMotionX;
    private int                 mActivePointerId = INVALID_POINTER;
    private static final int    INVALID_POINTER  = -1;

    // Helper class for smooth scrolling.
    private Scroller            mScroller;

    // Touch Slop.
    private int                 mTouchSlop;

    /**
     * True once a move has exceeded the touch slop, and cleared by endDrag or an intercepted
     * cancel.
     */
    private boolean             isScrolling;

    // Listener for swipes.
    private GridMenuListener    mGridMenuListener;

    /** Constructors */
    public GridMenu(Context context) {
        this(context, null);
    }

    public GridMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GridMenu, defStyle, 0);
        mCountElementsPerRow = typedArray.getInt(R.styleable.GridMenu_countElementsPerRow, 2);
        // Any other value, such as 4, falls back to 2, so the column count is 3 or 2 and never
        // zero.
        if (mCountElementsPerRow < 2 || mCountElementsPerRow > 3) {
            mCountElementsPerRow = 2;
        }
        mCountElementsPerColumn = COUNT_ELEMENTS_PER_PAGE / mCountElementsPerRow;

        typedArray.recycle();

        initGridMenu();
    }

    private void initGridMenu() {
        final Context context = getContext();
        mScroller = new Scroller(context);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
    }

    public void setGridMenuListener(GridMenuListener gridMenuListener) {
        mGridMenuListener = gridMenuListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        // Cells are square, with the side derived from the width only. For example, 1082 pixels
        // with 3 per row gives 360-pixel cells and mRest (1082 - 1080) / 2 = 1.
        mWidthChild = width / mCountElementsPerRow;
        mRest = (width - mWidthChild * mCountElementsPerRow) / 2;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(mWidthChild, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mWidthChild, MeasureSpec.EXACTLY);

        int count = 0;
        for (int i = 0, cc = getChildCount(); i < cc; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, childWidthSpec, childHeightSpec);
                count++;
            }
        }

        // One row of cells when there are no more visible children than fit in a row, otherwise a
        // full page of rows (3 rows with 2 per row, 2 rows with 3 per row), whatever the actual
        // number of children.
        height = MeasureSpec.getSize(childHeightSpec);

        if (count > mCountElementsPerRow) {
            height *= mCountElementsPerColumn;
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int row = 0;

        for (int i = 0, cc = getChildCount(); i < cc; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // Row advances each time the count crosses a row boundary and keeps growing across
                // pages. The modulo below folds it back into the page.
                if (count != 0 && count % mCountElementsPerRow == 0) {
                    row++;
                }

                // Page index times page width. With 2 per row and 3 rows, the seventh visible
                // child (count 6) lands on page 1 at left 2 * width + mRest and top 0.
                int leftShift = (count / COUNT_ELEMENTS_PER_PAGE) * mCountElementsPerRow * width;
                int left = leftShift + (count % mCountElementsPerRow) * width + mRest;
                int top = (row % mCountElementsPerColumn) * height;

                child.layout(left, top, left + width, top + height);

                count++;
            }
        }

        // Integer division rounds -1 / 6 to zero, so no visible children still yields one page.
        // Seven children yield two.
        mMaxPage = ((count - 1) / COUNT_ELEMENTS_PER_PAGE) + 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            // Records where the touch started but does not intercept, so children still receive
            // taps.
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                if (mActivePointerId != INVALID_POINTER) {
                    mLastMotionX = MotionEventCompat.getX(event, 0);
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                final int xDiff = calculateDistanceX(event);
                // Returning true here makes later events of the gesture go to onTouchEvent instead
                // of the child.
                if (xDiff > mTouchSlop) {
                    isScrolling = true;
                    result = true;
                }
            } break;

            case MotionEvent.ACTION_CANCEL: {
                isScrolling = false;
                mActivePointerId = INVALID_POINTER;
            } break;

            case MotionEvent.ACTION_UP: {
                // A release while an earlier page animation is still running is not claimed and
                // starts no new scroll.
                if (isScrolling && mScroller.isFinished()) {
                    result = true;
                }
            } break;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                if (mActivePointerId == INVALID_POINTER) {
                    result = false;
                } else {
                    mLastMotionX = MotionEventCompat.getX(event, 0);
                    // Returning true on down is what keeps the following move and up events
                    // arriving here.
                    result = true;
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                final int xDiff = calculateDistanceX(event);
                // Once this is true, mLastMotionX is no longer updated, so the release is compared
                // with the position from before the large move.
                if (xDiff > mTouchSlop) {
                    isScrolling = true;
                    Tools.logD(TAG, "Start scrolling!");
                    result = true;
                } else {
                    // Below the slop the move restarts tracking from the current position.
                    mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                    if (mActivePointerId == INVALID_POINTER) {
                        result = false;
                    } else {
                        mLastMotionX = MotionEventCompat.getX(event, 0);
                        result = true;
                    }
                }
            } break;

            case MotionEvent.ACTION_CANCEL: {
                if (isScrolling) {
                    endDrag();
                }
                result = false;
            } break;

            case MotionEvent.ACTION_UP: {
                if (isScrolling && mScroller.isFinished()) {
                    // The content does not follow the finger during the drag. The whole page
                    // change happens here on release, and only if no animation is still running.
                    doScrolling(event);
                }
                endDrag();
                result = false;
            } break;
        }

        return result;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while the animation is running. The invalidation requests another frame,
        // which calls back here until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int x = mScroller.getCurrX();

            if (oldX != x) {
                scrollTo(x, 0);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Absolute horizontal travel since mLastMotionX, truncated to whole pixels. The tracked
     * pointer is read at its index, or the first pointer once the tracked one has lifted.
     */
    private int calculateDistanceX(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
        final float x = MotionEventCompat.getX(ev, pointerIndex == -1 ? 0 : pointerIndex);
        float xDiff = mLastMotionX - x;
        return Math.abs((int) xDiff);
    }

    private void endDrag() {
        mActivePointerId = INVALID_POINTER;
        isScrolling = false;
    }

    private void smoothScrollTo(int currentX, boolean goLeft) {
        if (getChildCount() == 0) {
            return;
        }

        // Stops any animation still in flight so the new one starts cleanly from currentX.
        mScroller.forceFinished(true);
        // One page is the cell width times the cells per row, so mRest is not included. For
        // example, 540-pixel cells with 2 per row scroll 1080 pixels. A positive delta moves the
        // content left to show the next page.
        int dX = mWidthChild * (goLeft ? mCountElementsPerRow : -mCountElementsPerRow);
        mScroller.startScroll(currentX, 0, dX, 0, MAX_SETTLE_DURATION);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void doScrolling(MotionEvent event) {
        // Read as in calculateDistanceX.
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
        final float x = MotionEventCompat.getX(event, pointerIndex == -1 ? 0 : pointerIndex);
        // A finger ending left of where it was tracked means a left swipe. Equal positions fall
        // through to the right-swipe branch.
        if (mLastMotionX > x) {
            Tools.logD(TAG, "Left swipe");

            // Swiped left
            if (mCurrentPage < mMaxPage) {
                // The scroll starts from the current scroll offset, and the page counter and
                // listener are only touched when a page exists in that direction.
                smoothScrollTo(getScrollX(), true);
                mCurrentPage++;

                if (mGridMenuListener != null) {
                    mGridMenuListener.onGoToNextPage();
                }
            }
        } else {
            // Swiped right
            Tools.logD(TAG, "Right swipe");

            if (mCurrentPage > 1) {
                smoothScrollTo(getScrollX(), false);
                mCurrentPage--;

                if (mGridMenuListener != null) {
                    mGridMenuListener.onGoToPreviousPage();
                }
            }
        }
    }

    /**
     * Public interface for swipes.
     */
    public interface GridMenuListener {
        public void onGoToNextPage();
        public void onGoToPreviousPage();
    }
}
