/*
 * Holds one action record and moves it two ways: ORMLite stores it as a row of the "actions"
 * table, and Android's Parcel machinery copies it between components. Fields marked @DatabaseField
 * become columns, and user and event are kept as foreign references. writeToParcel and the Parcel
 * constructor carry the same fields in one fixed order, including the nested child actions in
 * mListActions, which travel only through the parcel and never through the table. The getters for
 * photo and poster URLs return a fixed fallback address in place of an empty value.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "actions")
public class ActionStruct extends BaseStruct implements Parcelable {

    /*
     * Non-static members.
     */

    @DatabaseField(generatedId = true)
    private int mPrimaryId;

    /**
     * Kept in the column named by FIELD_ID_ACTION and separate from the generated mPrimaryId key,
     * so two rows can share an mId unless the code that saves rows prevents it.
     */
    @DatabaseField(columnName = FIELD_ID_ACTION)
    private int mId;

    /**
     * writeToParcel calls getTime() on this date, so it must be non-null before an instance is
     * parceled.
     */
    @DatabaseField(columnName = FIELD_CREATED_AT)
    private Date mCreatedAt;

    /**
     * Same rule as mCreatedAt: writeToParcel dereferences it, so a null here makes parceling throw
     * NullPointerException.
     */
    @DatabaseField
    private Date mUpdatedAt;

    @DatabaseField
    private String mType;

    /**
     * The field shares its name with the getter isChallengeAction(); its setter,
     * setChallengeAction, sits further down next to the photo members.
     */
    @DatabaseField
    private boolean isChallengeAction;

    /**
     * Like the other FIELD_ constants, the column name equals the field's own name, which is also
     * ORMLite's default, so the column is named as before but queries get a constant to refer to.
     */
    @DatabaseField(columnName = FIELD_PARENT_ID)
    private int mParentId;

    @DatabaseField(columnName = FIELD_UID)
    private String mUid;

    @DatabaseField(columnName = FIELD_LIKES_COUNT)
    private int mLikesCount;

    @DatabaseField(columnName = FIELD_LIKE_STATUS)
    private boolean mLikeStatus;

    @DatabaseField
    private boolean mDeletionFlag;

    /**
     * Latitude and longitude are primitive doubles, so an instance that never got a location reads
     * 0.0 for both; nothing here marks a location as missing.
     */
    @DatabaseField
    private double mLatitude;

    @DatabaseField
    private double mLongitude;

    @DatabaseField
    private String mLocationAddress;

    @DatabaseField
    private String mSharedUrl;

    @DatabaseField
    private String mSharedUrlFbIdEntity;

    @DatabaseField
    private String mSharedUrlTypeFbEntity;

    @DatabaseField
    private String mSharedUrlFbIdOwnerEntity;

    @DatabaseField
    private String mSharedUrlDescription;

    /**
     * Prize members are plain values copied to and from the row and the parcel; no method here
     * checks that mPrizeLeft stays non-negative.
     */
    @DatabaseField
    private String mPrizeInstructions;

    @DatabaseField
    private int mPrizeLeft;

    @DatabaseField
    private String mPrizeTitle;

    @DatabaseField
    private String mPrizeDescription;

    @DatabaseField
    private int mPrizeWonActionId;

    @DatabaseField
    private String mMessage;

    @DatabaseField
    private String mName;

    @DatabaseField
    private int mCommentsCount;

    /**
     * Both context flags are parceled as single bytes, 1 for true and 0 for false, like every
     * boolean in this class.
     */
    @DatabaseField
    private boolean isChallengeContext;

    @DatabaseField
    private boolean isOfficialContext;

    @DatabaseField
    private int mChallengeId;

    /**
     * The raw value, possibly null or empty, is what gets stored and parceled; only
     * getOriginalPhotoUrl substitutes the fallback.
     */
    @DatabaseField
    private String mOriginalPhotoUrl;

    @DatabaseField
    private int mOriginalPhotoWidth;

    @DatabaseField
    private int mOriginalPhotoHeight;

    @DatabaseField
    private String mBigPhotoUrl;

    @DatabaseField
    private int mBigPhotoWidth;

    @DatabaseField
    private int mBigPhotoHeight;

    @DatabaseField
    private String mSmallPhotoUrl;

    @DatabaseField
    private int mSmallPhotoWidth;

    @DatabaseField
    private int mSmallPhotoHeight;

    @DatabaseField
    private double mPrice;

    @DatabaseField
    private int mShopItemId;

    /**
     * With foreign = true ORMLite stores only the user's id in this row, so a loaded action holds
     * a UserStruct with just its id filled in unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private UserStruct mUser;

    /**
     * Foreign reference stored under the FIELD_EVENT column; as with mUser, only the event's id is
     * kept in this table.
     */
    @DatabaseField(columnName = FIELD_EVENT, foreign = true)
    private EventStruct mEvent;

    /**
     * Video members are parceled in the order they are declared here, between mEvent and
     * mListActions.
     */
    @DatabaseField
    private String mVideoTitle;

    @DatabaseField
    private String mVideoDescription;

    @DatabaseField
    private String mVideoState;

    @DatabaseField
    private String mVideoSproutvideoId;

    @DatabaseField
    private String mVideoSecurityToken;

    @DatabaseField
    private String mVideoPosterFrameUrl;

    @DatabaseField
    private int mVideoWidth;

    @DatabaseField
    private int mVideoHeight;

    @DatabaseField
    private double mVideoDuration;

    @DatabaseField
    private String mVideoEmbedCode;

    @DatabaseField
    private String mSdVideoUrl;

    @DatabaseField
    private String mHdVideoUrl;

    /**
     * Persisted and parceled like the other video strings; nothing in this class checks that the
     * path exists.
     */
    @DatabaseField
    private String mVideoLocalPath;

    /**
     * Instagram and Twitter members are the last fields parceled, after the child action list.
     */
    @DatabaseField
    private String mInstagramUserId;

    @DatabaseField
    private String mInstagramUserName;

    @DatabaseField
    private String mInstagramPhotoLink;

    @DatabaseField
    private String mInstagramUserAvatar;

    @DatabaseField
    private String mTwitterUserId;

    @DatabaseField
    private String mTwitterUserName;

    @DatabaseField
    private String mTwitterUserAvatar;

    @DatabaseField
    private String mTweetId;

    /**
     * Not annotated, so it is never written to the table; after a database load it keeps whatever
     * the constructor put in it, an empty list.
     */
    private List<ActionStruct> mListActions;

    /**
     * Used by ORMLite when it builds rows and by callers building a new action; the Parcel
     * constructor below does not run this one.
     */
    public ActionStruct() {
        super();

        // Starting with empty user, event and list objects means getUser, getEvent and
        // getListActions return non-null values on a fresh instance, and writeToParcel has a list
        // to write.
        mUser = new UserStruct();
        mEvent = new EventStruct();
        mListActions = new ArrayList<>();
    }

    /**
     * ORMLite fills this generated key when the row is created; setting it by hand changes which
     * row an update or delete targets.
     */
    public void setPrimaryId(int pPrimaryId) {
        mPrimaryId = pPrimaryId;
    }

    public int getPrimaryId() {
        return (mPrimaryId);
    }

    public int getId() {
        return (mId);
    }

    public void setId(int pId) {
        mId = pId;
    }

    public Date getCreatedAt() {
        return (mCreatedAt);
    }

    public void setCreatedAt(Date pCreatedAt) {
        mCreatedAt = pCreatedAt;
    }

    public Date getUpdatedAt() {
        return (mUpdatedAt);
    }

    public void setUpdatedAt(Date pUpdatedAt) {
        mUpdatedAt = pUpdatedAt;
    }

    public String getType() {
        return (mType);
    }

    public void setType(String pType) {
        mType = pType;
    }

    /**
     * Reads the same field that setChallengeAction writes; a fresh instance returns false.
     */
    public boolean isChallengeAction() {
        return (isChallengeAction);
    }

    public void setParentId(int pId) {
        mParentId = pId;
    }

    public int getParentId() {
        return (mParentId);
    }

    public void setUid(String pUid) {
        mUid = pUid;
    }

    public String getUid() {
        return (mUid);
    }

    public void setLikesCount(int pCount) {
        mLikesCount = pCount;
    }

    public int getLikesCount() {
        return (mLikesCount);
    }

    public void setMessage(String pMessage) {
        mMessage = pMessage;
    }

    public void setLikeStatus(boolean pStatus) {
        mLikeStatus = pStatus;
    }

    public boolean getLikeStatus() {
        return (mLikeStatus);
    }

    public void setDeletionFlag(boolean pFlag) {
        mDeletionFlag = pFlag;
    }

    public boolean getDeletionFlag() {
        return (mDeletionFlag);
    }

    public void setLatitude(double pLatitude) {
        mLatitude = pLatitude;
    }

    public double getLatitude() {
        return (mLatitude);
    }

    public void setLongitude(double pLongitude) {
        mLongitude = pLongitude;
    }

    public double getLongitude() {
        return (mLongitude);
    }

    public void setLocationAddress(String pAddress) {
        mLocationAddress = pAddress;
    }

    public String getLocationAddress() {
        return (mLocationAddress);
    }

    public void setSharedUrl(String pUrl) {
        mSharedUrl = pUrl;
    }

    public String getSharedUrl() {
        return (mSharedUrl);
    }

    public void setSharedUrlFbIdEntity(String pFbId) {
        mSharedUrlFbIdEntity = pFbId;
    }

    public String getSharedUrlFbIdEntity() {
        return (mSharedUrlFbIdEntity);
    }

    public void setSharedUrlTypeFbEntity(String pType) {
        mSharedUrlTypeFbEntity = pType;
    }

    public String getSharedUrlTypeFbEntity() {
        return (mSharedUrlTypeFbEntity);
    }

    public void setSharedUrlFbIdOwnerEntity(String pFbId) {
        mSharedUrlFbIdOwnerEntity = pFbId;
    }

    public String getSharedUrlFbIdOwnerEntity() {
        return (mSharedUrlFbIdOwnerEntity);
    }

    public void setSharedUrlDescription(String pDescription) {
        mSharedUrlDescription = pDescription;
    }

    public String getSharedUrlDescription() {
        return (mSharedUrlDescription);
    }

    public void setPrizeInstructions(String pInstructions) {
        mPrizeInstructions = pInstructions;
    }

    public String getPrizeInstructions() {
        return (mPrizeInstructions);
    }

    public void setPrizeLeft(int pLeft) {
        mPrizeLeft = pLeft;
    }

    public int getPrizeLeft() {
        return (mPrizeLeft);
    }

    public void setPrizeTitle(String pTitle) {
        mPrizeTitle = pTitle;
    }

    public String getPrizeTitle() {
        return (mPrizeTitle);
    }

    public void setPrizeDescription(String pDescription) {
        mPrizeDescription = pDescription;
    }

    public String getPrizeDescription() {
        return (mPrizeDescription);
    }

    public void setPrizeWonActionId(int pId) {
        mPrizeWonActionId = pId;
    }

    public int getPrizeWonActionId() {
        return (mPrizeWonActionId);
    }

    public String getMessage() {
        return (mMessage);
    }

    public String getName() {
        return (mName);
    }

    public void setName(String pName) {
        mName = pName;
    }

    public void setCommentsCount(int pCount) {
        mCommentsCount = pCount;
    }

    public int getCommentsCount() {
        return (mCommentsCount);
    }

    public void setChallengeContext(boolean _isChallengeContext) {
        isChallengeContext = _isChallengeContext;
    }

    public boolean isChallengeContext() {
        return (isChallengeContext);
    }

    public void setOfficialContext(boolean _isOfficialContext) {
        isOfficialContext = _isOfficialContext;
    }

    public boolean isOfficialContext() {
        return (isOfficialContext);
    }

    public void setChallengeId(int pId) {
        mChallengeId = pId;
    }

    public int getChallengeId() {
        return (mChallengeId);
    }

    /**
     * Paired with isChallengeAction() above; the field is also stored as a column and parceled as
     * one byte.
     */
    public void setChallengeAction(boolean _isChallengeAction) {
        isChallengeAction = _isChallengeAction;
    }

    public void setOriginalPhotoUrl(String pUrl) {
        mOriginalPhotoUrl = pUrl;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a stored null or "" both return the fixed
     * fallback address, while "a.png" is returned as is; the field itself is not changed.
     */
    public String getOriginalPhotoUrl() {
        return TextUtils.isEmpty(mOriginalPhotoUrl) ? "http://localhost/blank.png" : mOriginalPhotoUrl;
    }

    public void setOriginalPhotoWidth(int pWidth) {
        mOriginalPhotoWidth = pWidth;
    }

    public int getOriginalPhotoWidth() {
        return (mOriginalPhotoWidth);
    }

    public void setOriginalPhotoHeight(int pHeight) {
        mOriginalPhotoHeight = pHeight;
    }

    public int getOriginalPhotoHeight() {
        return (mOriginalPhotoHeight);
    }

    public void setBigPhotoUrl(String pUrl) {
        mBigPhotoUrl = pUrl;
    }

    public String getBigPhotoUrl() {
        // Same fallback rule as getOriginalPhotoUrl: empty or null returns the fixed address.
        return TextUtils.isEmpty(mBigPhotoUrl) ? "http://localhost/blank.png" : mBigPhotoUrl;
    }

    public void setBigPhotoWidth(int pWidth) {
        mBigPhotoWidth = pWidth;
    }

    public int getBigPhotoWidth() {
        return (mBigPhotoWidth);
    }

    public void setBigPhotoHeight(int pHeight) {
        mBigPhotoHeight = pHeight;
    }

    public int getBigPhotoHeight() {
        return (mBigPhotoHeight);
    }

    public void setSmallPhotoUrl(String pUrl) {
        mSmallPhotoUrl = pUrl;
    }

    public String getSmallPhotoUrl() {
        // Same fallback rule as the other photo getters; the width and height getters have no such
        // default and return 0 when unset.
        return TextUtils.isEmpty(mSmallPhotoUrl) ? "http://localhost/blank.png" : mSmallPhotoUrl;
    }

    public void setSmallPhotoWidth(int pWidth) {
        mSmallPhotoWidth = pWidth;
    }

    public int getSmallPhotoWidth() {
        return (mSmallPhotoWidth);
    }

    public void setSmallPhotoHeight(int pHeight) {
        mSmallPhotoHeight = pHeight;
    }

    public int getSmallPhotoHeight() {
        return (mSmallPhotoHeight);
    }

    public void setPrice(double pPrice) {
        mPrice = pPrice;
    }

    public double getPrice() {
        return (mPrice);
    }

    public void setShopItemId(int pId) {
        mShopItemId = pId;
    }

    public int getShopItemId() {
        return (mShopItemId);
    }

    public UserStruct getUser() {
        return (mUser);
    }

    public void setUser(UserStruct pUser) {
        mUser = pUser;
    }

    public EventStruct getEvent() {
        return (mEvent);
    }

    public void setEvent(EventStruct pEvent) {
        mEvent = pEvent;
    }

    public void setVideoTitle(String pTitle) {
        mVideoTitle = pTitle;
    }

    public String getVideoTitle() {
        return (mVideoTitle);
    }

    public void setVideoDescription(String pDescription) {
        mVideoDescription = pDescription;
    }

    public String getVideoDescription() {
        return (mVideoDescription);
    }

    public void setVideoState(String pState) {
        mVideoState = pState;
    }

    public String getVideoState() {
        return (mVideoState);
    }

    public void setVideoSproutvideoId(String pId) {
        mVideoSproutvideoId = pId;
    }

    public String getVideoSproutvideoId() {
        return (mVideoSproutvideoId);
    }

    public void setVideoSecurityToken(String pToken) {
        mVideoSecurityToken = pToken;
    }

    public String getVideoSecurityToken() {
        return (mVideoSecurityToken);
    }

    public void setVideoPosterFrameUrl(String pUrl) {
        mVideoPosterFrameUrl = pUrl;
    }

    public String getVideoPosterFrameUrl() {
        // Only the poster frame gets the fallback; the SD, HD and embed getters return their
        // stored value, null included.
        return TextUtils.isEmpty(mVideoPosterFrameUrl) ? "http://localhost/blank.png" : mVideoPosterFrameUrl;
    }

    public void setVideoWidth(int pWidth) {
        mVideoWidth = pWidth;
    }

    public int getVideoWidth() {
        return (mVideoWidth);
    }

    public void setVideoHeight(int pHeight) {
        mVideoHeight = pHeight;
    }

    public int getVideoHeight() {
        return (mVideoHeight);
    }

    public void setVideoDuration(double pDuration) {
        mVideoDuration = pDuration;
    }

    public double getVideoDuration() {
        return (mVideoDuration);
    }

    public void setVideoEmbedCode(String pCode) {
        mVideoEmbedCode = pCode;
    }

    public String getVideoEmbedCode() {
        return (mVideoEmbedCode);
    }

    public void setSdVideoUrl(String pUrl) {
        mSdVideoUrl = pUrl;
    }

    public String getSdVideoUrl() {
        return (mSdVideoUrl);
    }

    public void setHdVideoUrl(String pUrl) {
        mHdVideoUrl = pUrl;
    }

    public String getHdVideoUrl() {
        return (mHdVideoUrl);
    }

    public void setVideoLocalPath(String pPath) {
        mVideoLocalPath = pPath;
    }

    public String getVideoLocalPath() {
        return (mVideoLocalPath);
    }

    /**
     * The list passed in is kept by reference, so later changes by the caller show up here and in
     * the next writeToParcel.
     */
    public void setListActions(List<ActionStruct> pActions) {
        mListActions = pActions;
    }

    /**
     * Returns the live list, not a copy; adding to it changes what gets parceled.
     */
    public List<ActionStruct> getListActions() {
        return (mListActions);
    }

    public void setInstagramUserId(String pId) {
        mInstagramUserId = pId;
    }

    public String getInstagramUserId() {
        return (mInstagramUserId);
    }

    public void setInstagramUserName(String pName) {
        mInstagramUserName = pName;
    }

    public String getInstagramUserName() {
        return (mInstagramUserName);
    }

    public void setInstagramPhotoLink(String pLink) {
        mInstagramPhotoLink = pLink;
    }

    public String getInstagramPhotoLink() {
        return (mInstagramPhotoLink);
    }

    public void setInstagramUserAvatar(String pUrl) {
        mInstagramUserAvatar = pUrl;
    }

    public String getInstagramUserAvatar() {
        return (mInstagramUserAvatar);
    }

    public void setTwitterUserId(String pId) {
        mTwitterUserId = pId;
    }

    public String getTwitterUserId() {
        return (mTwitterUserId);
    }

    public void setTwitterUserName(String pName) {
        mTwitterUserName = pName;
    }

    public String getTwitterUserName() {
        return (mTwitterUserName);
    }

    public void setTwitterUserAvatar(String pUrl) {
        mTwitterUserAvatar = pUrl;
    }

    public String getTwitterUserAvatar() {
        return (mTwitterUserAvatar);
    }

    public void setTweetId(String pId) {
        mTweetId = pId;
    }

    public String getTweetId() {
        return (mTweetId);
    }

    /*
     * Parcelable implementation.
     */

    @Override
    public int describeContents() {
        // Returns 0 because none of the values written to the parcel are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        // The write order here is the wire format: the Parcel constructor reads the same types in
        // the same order, so a field added, removed or moved must change both methods identically
        // or every later read goes out of step.
        pDest.writeInt(mPrimaryId);
        pDest.writeInt(mId);
        // Dates travel as epoch milliseconds; both mCreatedAt and mUpdatedAt must be non-null here
        // or this throws before anything else is written.
        pDest.writeLong(mCreatedAt.getTime());
        pDest.writeLong(mUpdatedAt.getTime());
        pDest.writeString(mType);
        // Booleans go out as one byte each, 1 or 0, and the constructor turns them back with == 1.
        pDest.writeByte((byte) (isChallengeAction ? 1 : 0));
        pDest.writeInt(mParentId);
        pDest.writeString(mUid);
        pDest.writeInt(mLikesCount);
        pDest.writeByte((byte) (mLikeStatus ? 1 : 0));
        pDest.writeByte((byte) (mDeletionFlag ? 1 : 0));
        pDest.writeDouble(mLatitude);
        pDest.writeDouble(mLongitude);
        pDest.writeString(mLocationAddress);
        pDest.writeString(mSharedUrl);
        pDest.writeString(mSharedUrlFbIdEntity);
        pDest.writeString(mSharedUrlTypeFbEntity);
        pDest.writeString(mSharedUrlFbIdOwnerEntity);
        pDest.writeString(mSharedUrlDescription);
        pDest.writeString(mPrizeInstructions);
        pDest.writeInt(mPrizeLeft);
        pDest.writeString(mPrizeTitle);
        pDest.writeString(mPrizeDescription);
        pDest.writeInt(mPrizeWonActionId);
        pDest.writeString(mMessage);
        pDest.writeString(mName);
        pDest.writeInt(mCommentsCount);
        pDest.writeByte((byte) (isChallengeContext ? 1 : 0));
        pDest.writeByte((byte) (isOfficialContext ? 1 : 0));
        pDest.writeInt(mChallengeId);
        pDest.writeString(mOriginalPhotoUrl);
        pDest.writeInt(mOriginalPhotoWidth);
        pDest.writeInt(mOriginalPhotoHeight);
        pDest.writeString(mBigPhotoUrl);
        pDest.writeInt(mBigPhotoWidth);
        pDest.writeInt(mBigPhotoHeight);
        pDest.writeString(mSmallPhotoUrl);
        pDest.writeInt(mSmallPhotoWidth);
        pDest.writeInt(mSmallPhotoHeight);
        pDest.writeDouble(mPrice);
        pDest.writeInt(mShopItemId);
        // User and event are written as nested Parcelables with the same flags, so UserStruct and
        // EventStruct must be Parcelable and readable by their own creators.
        pDest.writeParcelable(mUser, pFlags);
        pDest.writeParcelable(mEvent, pFlags);
        pDest.writeString(mVideoTitle);
        pDest.writeString(mVideoDescription);
        pDest.writeString(mVideoState);
        pDest.writeString(mVideoSproutvideoId);
        pDest.writeString(mVideoSecurityToken);
        pDest.writeString(mVideoPosterFrameUrl);
        pDest.writeInt(mVideoWidth);
        pDest.writeInt(mVideoHeight);
        pDest.writeDouble(mVideoDuration);
        pDest.writeString(mVideoEmbedCode);
        pDest.writeString(mSdVideoUrl);
        pDest.writeString(mHdVideoUrl);
        pDest.writeString(mVideoLocalPath);
        // Writes the child actions with this class's own writeToParcel, so each nested action must
        // also meet the non-null date rule.
        pDest.writeTypedList(mListActions);
        pDest.writeString(mInstagramUserId);
        pDest.writeString(mInstagramUserName);
        pDest.writeString(mInstagramPhotoLink);
        pDest.writeString(mInstagramUserAvatar);
        pDest.writeString(mTwitterUserId);
        pDest.writeString(mTwitterUserName);
        pDest.writeString(mTwitterUserAvatar);
        pDest.writeString(mTweetId);
    }

    public static final String FIELD_ID_ACTION = "mId";
    public static final String FIELD_CREATED_AT = "mCreatedAt";
    public static final String FIELD_PARENT_ID = "mParentId";
    public static final String FIELD_UID = "mUid";
    public static final String FIELD_LIKES_COUNT = "mLikesCount";
    public static final String FIELD_LIKE_STATUS = "mLikeStatus";
    public static final String FIELD_EVENT = "mEvent";

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; readTypedList below
     * also uses it for the nested actions.
     */
    public static final Parcelable.Creator<ActionStruct> CREATOR = new Parcelable.Creator<ActionStruct>() {

        @Override
        public ActionStruct createFromParcel(Parcel pParcel) {
            // Delegates to the Parcel constructor, which consumes the fields in the order
            // writeToParcel wrote them.
            return new ActionStruct(pParcel);
        }

        @Override
        public ActionStruct[] newArray(int pSize) {
            // Creates an array of nulls of the requested size, as Parcelable.Creator requires.
            return new ActionStruct[pSize];
        }
    };

    /**
     * Reads back exactly what writeToParcel wrote, in the same order and with the same types; it
     * does not call the no-arg constructor, so each object field is set here from the parcel.
     */
    public ActionStruct(Parcel pParcel) {
        mPrimaryId = pParcel.readInt();
        mId = pParcel.readInt();
        // Rebuilds each date from the millisecond value written by getTime(); for example, 0
        // becomes the epoch instant.
        mCreatedAt = new Date(pParcel.readLong());
        mUpdatedAt = new Date(pParcel.readLong());
        mType = pParcel.readString();
        // Any byte other than 1 reads as false, matching the 1-or-0 encoding used when writing.
        isChallengeAction = (pParcel.readByte() == 1);
        mParentId = pParcel.readInt();
        mUid = pParcel.readString();
        mLikesCount = pParcel.readInt();
        mLikeStatus = (pParcel.readByte() == 1);
        mDeletionFlag = (pParcel.readByte() == 1);
        mLatitude = pParcel.readDouble();
        mLongitude = pParcel.readDouble();
        mLocationAddress = pParcel.readString();
        mSharedUrl = pParcel.readString();
        mSharedUrlFbIdEntity = pParcel.readString();
        mSharedUrlTypeFbEntity = pParcel.readString();
        mSharedUrlFbIdOwnerEntity = pParcel.readString();
        mSharedUrlDescription = pParcel.readString();
        mPrizeInstructions = pParcel.readString();
        mPrizeLeft = pParcel.readInt();
        mPrizeTitle = pParcel.readString();
        mPrizeDescription = pParcel.readString();
        mPrizeWonActionId = pParcel.readInt();
        mMessage = pParcel.readString();
        mName = pParcel.readString();
        mCommentsCount = pParcel.readInt();
        isChallengeContext = (pParcel.readByte() == 1);
        isOfficialContext = (pParcel.readByte() == 1);
        mChallengeId = pParcel.readInt();
        mOriginalPhotoUrl = pParcel.readString();
        mOriginalPhotoWidth = pParcel.readInt();
        mOriginalPhotoHeight = pParcel.readInt();
        mBigPhotoUrl = pParcel.readString();
        mBigPhotoWidth = pParcel.readInt();
        mBigPhotoHeight = pParcel.readInt();
        mSmallPhotoUrl = pParcel.readString();
        mSmallPhotoWidth = pParcel.readInt();
        mSmallPhotoHeight = pParcel.readInt();
        mPrice = pParcel.readDouble();
        mShopItemId = pParcel.readInt();
        // Passing each class's loader lets readParcelable resolve the nested struct's creator;
        // with foreign references only the fields those structs parcel come back.
        mUser = pParcel.readParcelable(UserStruct.class.getClassLoader());
        mEvent = pParcel.readParcelable(EventStruct.class.getClassLoader());
        mVideoTitle = pParcel.readString();
        mVideoDescription = pParcel.readString();
        mVideoState = pParcel.readString();
        mVideoSproutvideoId = pParcel.readString();
        mVideoSecurityToken = pParcel.readString();
        mVideoPosterFrameUrl = pParcel.readString();
        mVideoWidth = pParcel.readInt();
        mVideoHeight = pParcel.readInt();
        mVideoDuration = pParcel.readDouble();
        mVideoEmbedCode = pParcel.readString();
        mSdVideoUrl = pParcel.readString();
        mHdVideoUrl = pParcel.readString();
        mVideoLocalPath = pParcel.readString();
        // A fresh list is needed because readTypedList fills an existing list instead of returning
        // a new one.
        mListActions = new ArrayList<>();
        // Each nested action is rebuilt through CREATOR and so through this same constructor,
        // which reads its own child list in turn, however deep the nesting goes.
        pParcel.readTypedList(mListActions, CREATOR);
        mInstagramUserId = pParcel.readString();
        mInstagramUserName = pParcel.readString();
        mInstagramPhotoLink = pParcel.readString();
        mInstagramUserAvatar = pParcel.readString();
        mTwitterUserId = pParcel.readString();
        mTwitterUserName = pParcel.readString();
        mTwitterUserAvatar = pParcel.readString();
        // Last value read, matching the last value written; any trailing data in the parcel
        // belongs to whoever wrote after this action.
        mTweetId = pParcel.readString();
    }

}
