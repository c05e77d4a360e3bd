package co.quadetor.app.adapters.wrappers;

/**
 * Holds one sponsor row of the timeline. It is deliberately not an ActionWrapper: the timeline
 * tells sponsor rows from action rows by that type.
 */
public class SponsorWrapper
{
    private int mId;
    private String mTitle;
    private String mUrl;
    private String mLogoThumb;
    private String mLogoOriginal;
    private String mLogoMedium;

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

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setLogoThumb(String logoThumb)
    {
        mLogoThumb = logoThumb;
    }

    public void setLogoOriginal(String logoOriginal)
    {
        mLogoOriginal = logoOriginal;
    }

    public void setLogoMedium(String logoMedium)
    {
        mLogoMedium = logoMedium;
    }

    public String getLogoMedium()
    {
        return mLogoMedium;
    }
}
