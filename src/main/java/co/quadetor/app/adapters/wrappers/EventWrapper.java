/*
 * Holds one event's display data: title, time text, unread count, address, time range and logo URL
 * with its size. All fields are filled by the constructor and changeable through setters.
 * getUnreadedActionsCountAsString caps the count's text at "99+". Unlike the other URL getters in
 * this package, the logo URL has no fallback.
 */
package co.quadetor.app.adapters.wrappers;

public class EventWrapper
{
    private int mId;

    private String mTitle;
    private String mTime;
    /**
     * Raw count. Only its text form is capped, and this field keeps the full value.
     */
    private int mUnreadedActionsCount;
    private String mLocationAddress;
    private String mTimeRange;
    private String mEventLogoUrl;
    /**
     * Logo pixel sizes are stored as given, with no check for zero or negative values.
     */
    private int mEventLogoWidth;
    private int mEventLogoHeight;

    /**
     * Assigns each argument in order without validation, so string arguments may be null.
     */
    public EventWrapper(
            int id,
            final String title,
            final String time,
            int unreadedActionsCount,
            final String locationAddress,
            final String timeRange,
            final String eventLogoUrl,
            int eventLogoWidth,
            int eventLogoHeight
    )
    {
        mId = id;
        mTitle = title;
        mTime = time;
        mUnreadedActionsCount = unreadedActionsCount;
        mLocationAddress = locationAddress;
        mTimeRange = timeRange;
        mEventLogoUrl = eventLogoUrl;
        mEventLogoWidth = eventLogoWidth;
        mEventLogoHeight = eventLogoHeight;
    }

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

    public void setTime(String time)
    {
        this.mTime = time;
    }

    public String getTime()
    {
        return mTime;
    }

    public void setUnreadedActionsCount(int unreadedActionsCount)
    {
        mUnreadedActionsCount = unreadedActionsCount;
    }

    public int getUnreadedActionsCount()
    {
        return mUnreadedActionsCount;
    }

    public String getUnreadedActionsCountAsString()
    {
        // Counts above 99 show as "99+". For example, 150 gives "99+", 99 gives "99" and 0 gives
        // "0". Negative values are not capped, so -3 gives "-3".
        return mUnreadedActionsCount > 99 ? "99+" : String.valueOf(mUnreadedActionsCount);
    }

    public void setLocationAddress(String locationAddress)
    {
        mLocationAddress = locationAddress;
    }

    public String getLocationAddress()
    {
        return mLocationAddress;
    }

    public void setTimeRange(String timeRange)
    {
        mTimeRange = timeRange;
    }

    public String getTimeRange()
    {
        return mTimeRange;
    }

    public void setEventLogoUrl(String eventLogoUrl)
    {
        mEventLogoUrl = eventLogoUrl;
    }

    public String getEventLogoUrl()
    {
        // Returns the stored value even when it is null or empty. There is no fallback URL here.
        return mEventLogoUrl;
    }

    public void setEventLogoWidth(int eventLogoWidth)
    {
        mEventLogoWidth = eventLogoWidth;
    }

    public int getEventLogoWidth()
    {
        return mEventLogoWidth;
    }

    public void setEventLogoHeight(int eventLogoHeight)
    {
        mEventLogoHeight = eventLogoHeight;
    }

    public int getEventLogoHeight()
    {
        return mEventLogoHeight;
    }
}
