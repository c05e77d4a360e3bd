/*
 * Adds no behaviour of its own. Only the two inflation constructors exist, so the drawer is built
 * from layout XML rather than from code alone.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The platform SlidingDrawer under the project's name, as declared in the event details layout.
 * The layout must name its handle and content (android:handle, android:content).
 */
@SuppressWarnings("deprecation")
public class CustomSlidingDrawer extends SlidingDrawer {

    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
