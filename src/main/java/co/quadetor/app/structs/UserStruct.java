/*
 * Maps a user to an ORMLite table and also carries it as a Parcelable, with the same four fields
 * serving both. The database columns come from the annotations, while the Parcel constructor and
 * writeToParcel copy the fields by hand.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows of "users", the authors of actions. The id column is the server's user id and the primary
 * key, so createIfNotExists and refresh find a user by that id.
 */
@DatabaseTable(tableName = "users")
public class UserStruct extends BaseStruct implements Parcelable {

	/**
	 * id = true makes this column the primary key, so two rows can never share a server user id.
	 */
	@DatabaseField(id = true)
	private int mId;
	@DatabaseField
	private String mEmail;
	@DatabaseField
	private String mName;
	@DatabaseField
	private String mPhoto;

	/**
	 * ORMLite creates rows through this no-argument constructor, so it must stay.
	 */
	public UserStruct() {

	}

	/**
	 * The order must match writeToParcel exactly: id, email, name, photo.
	 */
	public UserStruct(Parcel in) {
		// Any change in order shifts values between fields, for example putting the email into the
		// name.
		mId = in.readInt();
		mEmail = in.readString();
		mName = in.readString();
		mPhoto = in.readString();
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mEmail);
		dest.writeString(mName);
		dest.writeString(mPhoto);
	}

	/**
	 * The system rebuilds users from a Parcel through this field, which must keep the name CREATOR
	 * and stay public static.
	 */
	public static final Parcelable.Creator<UserStruct> CREATOR = new Parcelable.Creator<UserStruct>() {
		public UserStruct createFromParcel(Parcel in) {
			return new UserStruct(in);
		}

		public UserStruct[] newArray(int size) {
			return new UserStruct[size];
		}
	};
}
