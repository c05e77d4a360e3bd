/*
 * Adds only a settable tag to TextWatcher and leaves all three text callbacks abstract for
 * subclasses.
 */
package co.quadetor.app.utils;

import android.text.TextWatcher;

/**
 * A TextWatcher that carries a tag, as a View does, so one watcher class can tell which row of a
 * list its text belongs to. The tag is whatever the owner last set, null until then.
 */
public abstract class CustomTextWatcher implements TextWatcher {
    private Object mTag;

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
