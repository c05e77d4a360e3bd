/*
 * Holds the data for one displayable item in a mutable bean: ids, message text and its styled
 * form, timestamps, like and comment counts, location, photo, price, video and social-feed fields,
 * a nested list of the same type and an Android View. Each field has a plain setter and getter
 * with no validation and no links between fields, so callers decide which groups to fill for a
 * given item. Four getters (getUrl, getUserPhoto, getPhotoUrl, getVideoPosterFrameUrl) return a
 * fixed fallback URL when the stored value is null or empty, so they never return null. There is
 * no synchronization, so concurrent writers need outside coordination.
 */
package co.quadetor.app.adapters.wrappers;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionWrapper
{
    /**
     * Starts as an empty ArrayList, so getListActions returns a non-null list until setListActions
     * is called. setListActions stores the caller's reference rather than a copy, so later edits
     * to that list show through here. Passing null makes the getter return null.
     */
    private List<ActionWrapper> mListActions = new ArrayList<ActionWrapper>();

    /**
     * The three int ids default to 0 when never set, so 0 cannot be told apart from an unset id.
     * The class does not relate one id to another.
     */
    private int mId;
    private int mPrimaryId;
    private int mParentId;

    private String mMessage;
    /**
     * Kept apart from mMessage. setMessage never rebuilds it, so a caller that changes the message
     * must also set a new styled form, or the two will disagree.
     */
    private SpannableString mProcessedMessage;

    private Date mUpdatedAt;
    /**
     * Not derived from mUpdatedAt and not converted here. Setting one leaves the other unchanged.
     */
    private String mUpdatedAtAsString;

    private Date mCreatedAt;

    private String mType;

    /**
     * Both flags default to false. The deletion flag is read through isDeletionFlag(), which
     * shares its name with the field.
     */
    private boolean isLikeStatus;
    private boolean isDeletionFlag;
    /**
     * Independent of isLikeStatus: toggling the like status does not change this count.
     */
    private int mLikesCount;

    /**
     * Both coordinates default to 0.0, so an item whose location was never set reads as 0,0.
     */
    private double mLatitude;
    private double mLongitude;
    private String mAddress;

    private String mUrl;

    private String mUserName;
    private String mUserPhoto;

    private int mCommentsCount;
    private int mEventId;
    private int mUserId;

    private String mPhotoUrl;
    /**
     * A local file kept apart from mPhotoUrl. getPhotoUrl's fallback ignores it, so an item with
     * only mPhoto set still reports the fallback URL.
     */
    private File mPhoto;

    /**
     * Pixel sizes read 0 until set.
     */
    private int mSmallPhotoWidth;
    private int mSmallPhotoHeight;

    /**
     * Held as text exactly as given. No numeric parsing or formatting happens here.
     */
    private String mPrice;
    private int mShopItemId;

    private String mVideoDescription;
    private String mVideoPosterFrameUrl;
    private int mVideoPosterFrameWidth;
    private int mVideoPosterFrameHeight;
    private String mVideoSproutvideoId;
    private String mVideoSecurityToken;
    private String mVideoLocalPath;

    private String mInstagramUserId;
    private String mInstagramUserName;
    private String mInstagramPhotoLink;
    private String mInstagramUserAvatar;

    private String mTwitterUserId;
    private String mTwitterUserName;
    private String mTwitterUserAvatar;
    private String mTweetId;

    /**
     * The wrapper keeps this View reachable for as long as the wrapper itself is referenced.
     */
    private View mView;

    public void setPrimaryId(int primaryId)
    {
        mPrimaryId = primaryId;
    }

    public int getPrimaryId()
    {
        return mPrimaryId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }

    public void setCreatedAt(Date createdAt)
    {
        mCreatedAt = createdAt;
    }

    public Date getCreatedAt()
    {
        return mCreatedAt;
    }

    public void setUpdatedAt(Date updatedAt)
    {
        mUpdatedAt = updatedAt;
    }

    public Date getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public void setUpdatedAtAsString(String updatedAt)
    {
        mUpdatedAtAsString = updatedAt;
    }

    public String getUpdatedAtAsString()
    {
        return mUpdatedAtAsString;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public String getType()
    {
        return mType;
    }

    public void setParentId(int parentId)
    {
        mParentId = parentId;
    }

    public int getParentId()
    {
        return mParentId;
    }

    public void setLikesCount(int likesCount)
    {
        mLikesCount = likesCount;
    }

    public int getLikesCount()
    {
        return mLikesCount;
    }

    public void setLikeStatus(boolean _isLikeStatus)
    {
        isLikeStatus = _isLikeStatus;
    }

    public boolean getLikeStatus()
    {
        return isLikeStatus;
    }

    public void setDeletionFlag(boolean _isDeletionFlag)
    {
        isDeletionFlag = _isDeletionFlag;
    }

    public boolean isDeletionFlag()
    {
        return isDeletionFlag;
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setProcessedMessage(SpannableString processedMessage)
    {
        mProcessedMessage = processedMessage;
    }

    public SpannableString getProcessedMessage()
    {
        return mProcessedMessage;
    }

    public void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setCommentsCount(int commentsCount)
    {
        mCommentsCount = commentsCount;
    }

    public int getCommentsCount()
    {
        return mCommentsCount;
    }

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public String getUrl()
    {
        // TextUtils.isEmpty is true for null and for "", so both yield the fallback URL. A string
        // of spaces is not empty and is returned unchanged.
        return TextUtils.isEmpty(mUrl) ? "http://localhost/blank.png" : mUrl;
    }

    public void setUserName(String userName)
    {
        mUserName = userName;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserPhoto(String userPhoto)
    {
        mUserPhoto = userPhoto;
    }

    public String getUserPhoto()
    {
        // Uses a different fallback from the image getters: null or "" gives a fixed user-image
        // URL instead of the blank-image one.
        return TextUtils.isEmpty(mUserPhoto) ? "http://app.vendor.example/assets/img/user-temp.jpg" : mUserPhoto;
    }

    public void setEventId(int eventId)
    {
        mEventId = eventId;
    }

    public int getEventId()
    {
        return mEventId;
    }

    public void setUserId(int userId)
    {
        mUserId = userId;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setPhotoUrl(String photoUrl)
    {
        mPhotoUrl = photoUrl;
    }

    public String getPhotoUrl()
    {
        // Same null-or-empty rule as getUrl, applied to mPhotoUrl only.
        return TextUtils.isEmpty(mPhotoUrl) ? "http://localhost/blank.png" : mPhotoUrl;
    }

    public void setPhoto(File photo)
    {
        mPhoto = photo;
    }

    public File getPhoto()
    {
        // Unlike the URL getters, this has no fallback and returns null when no file was set.
        return mPhoto;
    }

    public void setSmallPhotoWidth(int smallPhotoWidth)
    {
        mSmallPhotoWidth = smallPhotoWidth;
    }

    public int getSmallPhotoWidth()
    {
        return mSmallPhotoWidth;
    }

    public void setSmallPhotoHeight(int smallPhotoHeight)
    {
        mSmallPhotoHeight = smallPhotoHeight;
    }

    public int getSmallPhotoHeight()
    {
        return mSmallPhotoHeight;
    }

    public void setPrice(String price)
    {
        mPrice = price;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public void setShopItemId(int shopItemId)
    {
        mShopItemId = shopItemId;
    }

    public int getShopItemId()
    {
        return mShopItemId;
    }

    public void setVideoDescription(String videoDescription)
    {
        mVideoDescription = videoDescription;
    }

    public String getVideoDescription()
    {
        return mVideoDescription;
    }

    public void setVideoPosterFrameUrl(String videoPosterFrameUrl)
    {
        mVideoPosterFrameUrl = videoPosterFrameUrl;
    }

    public String getVideoPosterFrameUrl()
    {
        // Null or empty poster-frame URL falls back to the same blank-image URL as getUrl. The
        // width and height getters have no such default and stay 0.
        return TextUtils.isEmpty(mVideoPosterFrameUrl) ? "http://localhost/blank.png" : mVideoPosterFrameUrl;
    }

    public void setVideoPosterFrameWidth(int videoPosterFrameWidth)
    {
        mVideoPosterFrameWidth = videoPosterFrameWidth;
    }

    public int getVideoPosterFrameWidth()
    {
        return mVideoPosterFrameWidth;
    }

    public void setVideoPosterFrameHeight(int videoPosterFrameHeight)
    {
        mVideoPosterFrameHeight = videoPosterFrameHeight;
    }

    public int getVideoPosterFrameHeight()
    {
        return mVideoPosterFrameHeight;
    }

    public void setVideoSproutvideoId(String videoSproutvideoId)
    {
        mVideoSproutvideoId = videoSproutvideoId;
    }

    public String getVideoSproutvideoId()
    {
        return mVideoSproutvideoId;
    }

    public void setVideoSecurityToken(String videoSecurityToken)
    {
        mVideoSecurityToken = videoSecurityToken;
    }

    public String getVideoSecurityToken()
    {
        return mVideoSecurityToken;
    }

    public void setVideoLocalPath(String videoLocalPath)
    {
        mVideoLocalPath = videoLocalPath;
    }

    public String getVideoLocalPath()
    {
        return mVideoLocalPath;
    }

    public void setInstagramUserId(String instagramUserId)
    {
        mInstagramUserId = instagramUserId;
    }

    public String getInstagramUserId()
    {
        return mInstagramUserId;
    }

    public void setInstagramUserName(String instagramUserName)
    {
        mInstagramUserName = instagramUserName;
    }

    public String getInstagramUserName()
    {
        return mInstagramUserName;
    }
    public void setInstagramPhotoLink(String instagramPhotoLink)
    {
        mInstagramPhotoLink = instagramPhotoLink;
    }

    public String getInstagramPhotoLink()
    {
        return mInstagramPhotoLink;
    }

    public void setInstagramUserAvatar(String instagramUserAvatar)
    {
        mInstagramUserAvatar = instagramUserAvatar;
    }

    public String getInstagramUserAvatar()
    {
        return mInstagramUserAvatar;
    }

    public void setTwitterUserId(String twitterUserId)
    {
        mTwitterUserId = twitterUserId;
    }

    public String getTwitterUserId()
    {
        return mTwitterUserId;
    }

    public void setTwitterUserName(String twitterUserName)
    {
        mTwitterUserName = twitterUserName;
    }

    public String getTwitterUserName()
    {
        return mTwitterUserName;
    }

    public void setTwitterUserAvatar(String twitterUserAvatar)
    {
        mTwitterUserAvatar = twitterUserAvatar;
    }

    public String getTwitterUserAvatar()
    {
        return mTwitterUserAvatar;
    }

    public void setTweetId(String tweetId)
    {
        mTweetId = tweetId;
    }

    public String getTweetId()
    {
        return mTweetId;
    }

    public void setListActions(List<ActionWrapper> listActions)
    {
        // Replaces the initial list. See mListActions for the aliasing and null behaviour.
        mListActions = listActions;
    }

    public List<ActionWrapper> getListActions()
    {
        return mListActions;
    }

    public void setView(View view)
    {
        // Stores the reference as given. Null clears it.
        mView = view;
    }

    public View getView()
    {
        return mView;
    }
}
