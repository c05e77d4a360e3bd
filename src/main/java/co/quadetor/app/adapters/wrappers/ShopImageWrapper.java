/*
 * Holds a large and a small image URL plus a selection flag that starts false. Both URL getters
 * return a fixed fallback when their value is null or empty.
 */
package co.quadetor.app.adapters.wrappers;

import android.text.TextUtils;

public class ShopImageWrapper
{
    private String mSmall;
    private String mBig;
    private boolean isSelected;

    /**
     * The parameter order is big, then small, the reverse of the field declarations. Swapping the
     * arguments swaps the two images.
     */
    public ShopImageWrapper(final String big, final String small)
    {
        mBig = big;
        mSmall = small;
    }

    public void setSmall(String small)
    {
        mSmall = small;
    }

    public String getSmall()
    {
        // Null or "" returns the fallback URL. getBig applies the same rule to the large image.
        return TextUtils.isEmpty(mSmall) ? "http://localhost/blank.png" : mSmall;
    }

    public void setBig(String big)
    {
        mBig = big;
    }

    public String getBig()
    {
        return TextUtils.isEmpty(mBig) ? "http://localhost/blank.png" : mBig;
    }

    public void setSelected(boolean _isSelected)
    {
        isSelected = _isSelected;
    }

    public boolean isSelected()
    {
        return isSelected;
    }
}
