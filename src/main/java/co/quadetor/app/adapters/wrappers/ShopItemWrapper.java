package co.quadetor.app.adapters.wrappers;

/**
 * Holds one shop item row. The price is already formatted text, so TextView.setText never takes
 * it for a resource id.
 */
public class ShopItemWrapper
{
    private int mId;
    private String mTitle;
    private String mPrice;
    /**
     * Stays null for items without images; Picasso then shows the placeholder.
     */
    private String mImageUrl;

    public void setId(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setPrice(String price)
    {
        mPrice = price;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public void setImageUrl(String imageUrl)
    {
        mImageUrl = imageUrl;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }
}
