/*
 * Holds one menu entry: two ids, a title, a type string, an int value and an icon URL, all set by
 * the constructor and changeable through setters. getValueAsString caps the value's text at "99+".
 * getUrlIcon swaps a null or empty icon for a fixed fallback URL.
 */
package co.quadetor.app.adapters.wrappers;

import android.text.TextUtils;

public class MenuItemEventDetails
{
    private int mId;
    private int mSourceId;
    private String mTitle;
    private String mCustomType;
    private int mValue;

    private String mUrlIcon;

    /**
     * Stores each argument as given, with no checks. Strings may be null.
     */
    public MenuItemEventDetails(int id, int sourceId, final String title, final String customType, int value, final String urlIcon)
    {
        mId = id;
        mSourceId = sourceId;
        mTitle = title;
        mCustomType = customType;
        mValue = value;

        mUrlIcon = urlIcon;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    public void setSourceId(int sourceId)
    {
        mSourceId = sourceId;
    }

    public int getSourceId()
    {
        return mSourceId;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setValue(int value)
    {
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }

    public String getValueAsString()
    {
        // Values above 99 become "99+". For example, 100 gives "99+" and 42 gives "42". Zero and
        // negative values are printed unchanged.
        return mValue > 99 ? "99+" : String.valueOf(mValue);
    }

    public void setCustomType(String customType)
    {
        mCustomType = customType;
    }

    public String getCustomType()
    {
        return mCustomType;
    }

    public void setUrlIcon(String urlIcon)
    {
        mUrlIcon = urlIcon;
    }

    public String getUrlIcon()
    {
        // TextUtils.isEmpty covers both null and "", so either returns the fallback URL. A
        // non-empty value is returned untouched.
        return TextUtils.isEmpty(mUrlIcon) ? "http://localhost/blank.png" : mUrlIcon;
    }
}
