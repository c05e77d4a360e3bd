/*
 * Represents an owner as a row of the owners table and as a Parcelable that EventStruct nests
 * inside its own Parcel. The Parcel constructor reads the fields in the exact order writeToParcel
 * writes them, so the two must change together.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "owners")
public class OwnerStruct extends BaseStruct implements Parcelable {

	/**
	 * Primary key of the owners table and the value an event's foreign owner column stores, so an
	 * owner loaded through an event may carry only this id.
	 */
	@DatabaseField(id = true)
	private int mId;
	@DatabaseField
	private String mEmail;
	@DatabaseField
	private String mName;
	@DatabaseField
	private String mPhoto;
	@DatabaseField
	private String mLastCheckin;
	@DatabaseField
	private int mPointBalance;
	@DatabaseField
	private boolean mCrosspostToFb;
	@DatabaseField
	private String mLinkProfile;

	/**
	 * ORMLite needs this empty constructor to build rows; all fields stay at Java defaults, with
	 * strings null.
	 */
	public OwnerStruct() {
		
	}

	public OwnerStruct(Parcel in) {
		mId = in.readInt();
		mEmail = in.readString();
		mName = in.readString();
		mPhoto = in.readString();
		mLastCheckin = in.readString();
		mPointBalance = in.readInt();

		// The boolean travels as one byte: 1 reads back as true, and anything else as false.
		mCrosspostToFb = in.readByte() == 1 ? true : false;

		mLinkProfile = in.readString();
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String photo) {
		this.mPhoto = photo;
	}

	public String getLastCheckin() {
		return mLastCheckin;
	}

	public void setLastCheckin(String lastCheckin) {
		this.mLastCheckin = lastCheckin;
	}

	public int getPointBalance() {
		return mPointBalance;
	}

	public void setPointBalance(int pointBalance) {
		this.mPointBalance = pointBalance;
	}

	public boolean isCrosspostToFb() {
		return mCrosspostToFb;
	}

	public void setCrosspostToFb(boolean crosspostToFb) {
		this.mCrosspostToFb = crosspostToFb;
	}

	public String getLinkProfile() {
		return mLinkProfile;
	}

	public void setLinkProfile(String linkProfile) {
		this.mLinkProfile = linkProfile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, email, name, photo, last check-in, point balance, the flag as a byte, then the
	 * profile link, matching the read order of the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mEmail);
		dest.writeString(mName);
		dest.writeString(mPhoto);
		dest.writeString(mLastCheckin);
		dest.writeInt(mPointBalance);
		dest.writeByte((byte) (mCrosspostToFb ? 1 : 0));
		dest.writeString(mLinkProfile);

	}

	public static final Parcelable.Creator<OwnerStruct> CREATOR = new Parcelable.Creator<OwnerStruct>() {
		public OwnerStruct createFromParcel(Parcel in) {
			return new OwnerStruct(in);
		}

		public OwnerStruct[] newArray(int size) {
			return new OwnerStruct[size];
		}
	};
}
