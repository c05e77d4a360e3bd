/*
 * Looks up the ClickableSpan under each touch itself and consumes only the touches that land on
 * one, firing the span on release. It refuses focus so that list rows stay clickable.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for texts with links inside list rows. A tap on a link opens it; any other touch is
 * left unhandled so that the row gets its click and long click as usual.
 */
public class LinkifyTextView extends TextView {

    public LinkifyTextView(Context context) {
        this(context, null);
    }

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A movement method makes a TextView focusable, and a ListView gives no item clicks to rows
     * holding a focusable view. Links are handled in onTouchEvent instead, so the view never takes
     * focus.
     */
    @Override
    public void setFocusable(int focusable) {
        super.setFocusable(NOT_FOCUSABLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan link = getLinkAt(event);
        if (link == null) {
            // Returning false for a touch outside a link, including its down event, hands the
            // gesture to the parent list, and this view then gets no more events of that gesture.
            return false;
        }
        // The link fires only on release, while the down and move events over it are still
        // consumed so that the row does not react to them.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            link.onClick(this);
        }
        return true;
    }

    /**
     * Returns the link under the touch point, or null when the text has no link there.
     */
    private ClickableSpan getLinkAt(MotionEvent event) {
        Layout layout = getLayout();
        if (!(getText() instanceof Spanned) || layout == null) {
            return null;
        }
        // Touch coordinates are relative to the view, so removing the padding and adding the
        // scroll converts them to layout coordinates. For example, a touch at x 40 with 16 px of
        // left padding and no scroll is layout x 24.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // A zero-length range returns the spans that cover that character offset; when several
        // overlap, the first one returned wins.
        ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
