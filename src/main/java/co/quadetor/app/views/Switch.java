/*
 * Subclasses the platform switch with only the two standard constructors, adding no behaviour, so
 * layouts can name it under the project package.
 */
package co.quadetor.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off toggle used by the event subscription setting: the platform Switch under the project's
 * name.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
