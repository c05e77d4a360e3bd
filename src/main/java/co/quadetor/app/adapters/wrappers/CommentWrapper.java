/*
 * Holds one comment's data: creation and update dates, an update time as text, the raw comment,
 * the author's name and photo, and a styled form of the message. It has only setters and getters.
 * getUserPhoto swaps a null or empty photo for a fixed user-image URL.
 */
package co.quadetor.app.adapters.wrappers;

import android.text.SpannableString;
import android.text.TextUtils;

import java.util.Date;

public class CommentWrapper
{
    private Date mCreatedAt;
    private Date mUpdatedAt;
    /**
     * Stored separately from mUpdatedAt with no conversion, so the two can disagree if only one is
     * set.
     */
    private String mUpdatedAtAsString;

    private String mComment;

    private String mUserName;
    private String mUserPhoto;

    /**
     * Not built from mComment. setComment leaves it as it was, so callers must set both.
     */
    private SpannableString mProcessedMessage;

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

    public void setComment(String comment)
    {
        mComment = comment;
    }

    public String getComment()
    {
        return mComment;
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
        // Null or "" gives the fixed user-image fallback. Any other value, even blank spaces, is
        // returned as is.
        return TextUtils.isEmpty(mUserPhoto) ? "http://app.vendor.example/assets/img/user-temp.jpg" : mUserPhoto;
    }

    public void setProcessedMessage(SpannableString processedMessage)
    {
        mProcessedMessage = processedMessage;
    }

    public SpannableString getProcessedMessage()
    {
        return mProcessedMessage;
    }
}
