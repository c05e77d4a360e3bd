/*
 * Maps one menu entry that carries an event id onto a row of the common_menu_items table via
 * ORMLite, and makes it Parcelable. The event id's column name is exposed as FIELD_EVENT_ID for
 * queries. The seven fields cross a Parcel in one fixed order, shared by writeToParcel and the
 * Parcel constructor.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "common_menu_items")
public class CommonMenuItem implements Parcelable {
    /**
     * Column name of mEventId; it is the same string as the field name and is meant for queries
     * that select items by event.
     */
    public static final String FIELD_EVENT_ID = "mEventId";

    /**
     * mId is the primary key as supplied rather than generated, so ids must be unique per row.
     */
    @DatabaseField(id = true)
    private int mId;

    @DatabaseField
    private String mTitle;

    @DatabaseField
    private int mSourceId;

    @DatabaseField
    private String mCustomType;

    @DatabaseField
    private String mAdditionalType;

    @DatabaseField
    private String mImageUrl;

    @DatabaseField(columnName = FIELD_EVENT_ID)
    private int mEventId;

    /**
     * ORMLite calls this no-arg constructor when it reads rows, then fills the annotated fields by
     * name.
     */
    public CommonMenuItem(){
        // empty constructor
    }

    /**
     * Reads the seven fields in the same order writeToParcel writes them; the int and String
     * positions must line up exactly.
     */
    public CommonMenuItem(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mSourceId = in.readInt();
        mCustomType = in.readString();
        mAdditionalType = in.readString();
        mImageUrl = in.readString();
        mEventId = in.readInt();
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

    public void setSourceId(int sourceId) {
        mSourceId = sourceId;
    }

    public int getSourceId() {
        return mSourceId;
    }

    public void setCustomType(String customType) {
        mCustomType = customType;
    }

    public String getCustomType() {
        return mCustomType;
    }

    public void setAdditionalType(String additionalType) {
        mAdditionalType = additionalType;
    }

    public String getAdditionalType() {
        return mAdditionalType;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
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
        dest.writeInt(mSourceId);
        dest.writeString(mCustomType);
        dest.writeString(mAdditionalType);
        dest.writeString(mImageUrl);
        dest.writeInt(mEventId);
    }

    /**
     * Rebuilds items through the Parcel constructor; newArray returns a null-filled array of the
     * given size.
     */
    public static final Parcelable.Creator<CommonMenuItem> CREATOR
            = new Parcelable.Creator<CommonMenuItem>() {
        public CommonMenuItem createFromParcel(Parcel in) {
            return new CommonMenuItem(in);
        }

        public CommonMenuItem[] newArray(int size) {
            return new CommonMenuItem[size];
        }
    };
}
