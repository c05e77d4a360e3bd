/*
 * Holds one comment on an action and makes it Parcelable, with its author as a nested UserStruct,
 * two timestamps, and two permission flags. The no-arg constructor fills the author and both
 * dates, which writeToParcel reads through getTime. The Parcel constructor and writeToParcel share
 * one field order, in which the dates come before the comment text.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class CommentStruct extends BaseStruct implements Parcelable {
    private int mId;
    private int mActionId;
    private String mComment;
    private Date mCreatedAt;
    private Date mUpdatedAt;
    private UserStruct mUser;
    private boolean isCanUpdate;
    private boolean isCanDelete;

    public CommentStruct() {
        mUser = new UserStruct();
        mCreatedAt = new Date();
        mUpdatedAt = new Date();
    }

    public CommentStruct(Parcel in) {
        mId = in.readInt();
        mActionId = in.readInt();
        // Dates arrive as epoch milliseconds, in the same position writeToParcel puts them: after
        // the two ids and ahead of the comment text.
        mCreatedAt = new Date(in.readLong());
        mUpdatedAt = new Date(in.readLong());
        mComment = in.readString();
        // The nested author is rebuilt with UserStruct's class loader, which lets the framework
        // locate UserStruct's CREATOR while unparceling.
        mUser = in.readParcelable(UserStruct.class.getClassLoader());
        // Each permission flag is one byte and reads as true only when it equals 1.
        isCanUpdate = in.readByte() == 1;
        isCanDelete = in.readByte() == 1;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setActionId(int actionId) {
        mActionId = actionId;
    }

    public int getActionId() {
        return mActionId;
    }

    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getComment() {
        return mComment;
    }

    public void setUser(UserStruct user) {
        mUser = user;
    }

    public UserStruct getUser() {
        return mUser;
    }

    public void setCanUpdate(boolean canUpdate) {
        isCanUpdate = canUpdate;
    }

    public boolean isCanUpdate() {
        return isCanUpdate;
    }

    public void setCanDelete(boolean canDelete) {
        isCanDelete = canDelete;
    }

    public boolean isCanDelete() {
        return isCanDelete;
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
        dest.writeInt(mActionId);
        // Both dates must be non-null here, since getTime is called on each.
        dest.writeLong(mCreatedAt.getTime());
        dest.writeLong(mUpdatedAt.getTime());
        dest.writeString(mComment);
        // Writes the author as a nested Parcelable and passes the same flags on.
        dest.writeParcelable(mUser, flags);
        dest.writeByte((byte) (isCanUpdate ? 1 : 0));
        dest.writeByte((byte) (isCanDelete ? 1 : 0));
    }

    /**
     * Rebuilds comments through the Parcel constructor; newArray gives a null-filled array of the
     * given size.
     */
    public static final Parcelable.Creator<CommentStruct> CREATOR
            = new Parcelable.Creator<CommentStruct>() {
        public CommentStruct createFromParcel(Parcel in) {
            return new CommentStruct(in);
        }

        public CommentStruct[] newArray(int size) {
            return new CommentStruct[size];
        }
    };
}
