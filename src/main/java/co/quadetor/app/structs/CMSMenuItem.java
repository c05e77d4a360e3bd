/*
 * Maps one menu entry to a row of the cms_menu_items table through ORMLite annotations, and also
 * lets it cross Android components as a Parcel. Each annotated field becomes a column named after
 * the field, and the parent id's column name is exposed as FIELD_PARENT_ID for queries. The image
 * getters resolve a fallback chain from middle to large to original to a fixed placeholder.
 * Parcelling copies the raw stored values, so the fallbacks are recomputed after unparceling.
 * Parcel reads and writes follow one fixed order of eighteen fields.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cms_menu_items")
public class CMSMenuItem implements Parcelable {
    /**
     * Column name of mParentId. It equals the field name, which is the string ORMLite uses by
     * default, so query builders can use this constant instead of a literal.
     */
    public static final String FIELD_PARENT_ID = "mParentId";

    /**
     * id = true makes mId the primary key, taken as supplied rather than generated, so two items
     * with the same id map to one row.
     */
    @DatabaseField(id = true)
    private int mId;

    @DatabaseField
    private String mTitle;

    @DatabaseField
    private int mUserId;

    @DatabaseField
    private String mAnnotation;

    @DatabaseField
    private String mUrl;

    @DatabaseField
    private String mDescription;

    @DatabaseField
    private String mFile;

    @DatabaseField
    private String mBody;

    @DatabaseField
    private String mOriginalImage;

    @DatabaseField
    private String mMiddleImage;

    @DatabaseField
    private String mLargeImage;

    @DatabaseField
    private String mHdVideoUrl;

    @DatabaseField
    private String mSdVideoUrl;

    @DatabaseField
    private int mVideoWidth;

    @DatabaseField
    private int mVideoHeight;

    @DatabaseField
    private String mVideoState;

    @DatabaseField
    private String mType;

    @DatabaseField(columnName = FIELD_PARENT_ID)
    private int mParentId;

    /**
     * ORMLite needs a no-arg constructor to build objects when reading rows; it leaves every field
     * at null or 0.
     */
    public CMSMenuItem(){
        // empty constructor
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch would shift every later field
     * into the wrong slot.
     */
    public CMSMenuItem(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mUserId = in.readInt();
        mAnnotation = in.readString();
        mUrl = in.readString();
        mDescription = in.readString();
        mFile = in.readString();
        mBody = in.readString();
        mOriginalImage = in.readString();
        mMiddleImage = in.readString();
        mLargeImage = in.readString();
        mHdVideoUrl = in.readString();
        mSdVideoUrl = in.readString();
        mVideoWidth = in.readInt();
        mVideoHeight = in.readInt();
        mVideoState = in.readString();
        mType = in.readString();
        mParentId = in.readInt();
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setAnnotation(String annotation) {
        mAnnotation = annotation;
    }

    public String getAnnotation() {
        return mAnnotation;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setFile(String file) {
        mFile = file;
    }

    public String getFile() {
        return mFile;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public void setOriginalImage(String originalImage) {
        mOriginalImage = originalImage;
    }

    public String getOriginalImage() {
        // TextUtils.isEmpty treats null and the empty string alike. Either one yields the fixed
        // placeholder string, so this getter never returns null or empty.
        return TextUtils.isEmpty(mOriginalImage) ? "http://localhost/blank.png" : mOriginalImage;
    }

    public void setMiddleImage(String middleImage) {
        mMiddleImage = middleImage;
    }

    public String getMiddleImage() {
        // Falls back through getLargeImage and then getOriginalImage. With middle empty and large
        // set, the large value is returned; with all three empty, the placeholder is returned.
        return TextUtils.isEmpty(mMiddleImage) ? getLargeImage() : mMiddleImage;
    }

    public void setLargeImage(String largeImage) {
        mLargeImage = largeImage;
    }

    public String getLargeImage() {
        return TextUtils.isEmpty(mLargeImage) ? getOriginalImage() : mLargeImage;
    }

    public void setHdVideoUrl(String hdVideoUrl) {
        mHdVideoUrl = hdVideoUrl;
    }

    public String getHdVideoUrl() {
        return mHdVideoUrl;
    }

    public void setSdVideoUrl(String sdVideoUrl) {
        mSdVideoUrl = sdVideoUrl;
    }

    public String getSdVideoUrl() {
        return mSdVideoUrl;
    }

    public void setVideoState(String videoState) {
        mVideoState = videoState;
    }

    public String getVideoState() {
        return mVideoState;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setParentId(int parentId) {
        mParentId = parentId;
    }

    public int getParentId() {
        return mParentId;
    }

    // --------------------------------------------------------
    //
    // Parcelable methods
    //
    // --------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeInt(mUserId);
        dest.writeString(mAnnotation);
        dest.writeString(mUrl);
        dest.writeString(mDescription);
        dest.writeString(mFile);
        dest.writeString(mBody);
        // Raw fields are written here, not the getter fallbacks, so an empty middle image stays
        // empty in the Parcel.
        dest.writeString(mOriginalImage);
        dest.writeString(mMiddleImage);
        dest.writeString(mLargeImage);
        dest.writeString(mHdVideoUrl);
        dest.writeString(mSdVideoUrl);
        dest.writeInt(mVideoWidth);
        dest.writeInt(mVideoHeight);
        dest.writeString(mVideoState);
        dest.writeString(mType);
        dest.writeInt(mParentId);
    }

    /**
     * Rebuilds items through the Parcel constructor; newArray returns a null-filled array of the
     * given size.
     */
    public static final Parcelable.Creator<CMSMenuItem> CREATOR
            = new Parcelable.Creator<CMSMenuItem>() {
        public CMSMenuItem createFromParcel(Parcel in) {
            return new CMSMenuItem(in);
        }

        public CMSMenuItem[] newArray(int size) {
            return new CMSMenuItem[size];
        }
    };
}
