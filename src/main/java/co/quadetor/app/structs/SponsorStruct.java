/*
 * Represents a sponsor as a row of the sponsors table and as a Parcelable, keeping a title, a link
 * and three logo URL variants. Unlike EventStruct and OwnerStruct, it does not extend BaseStruct.
 * The Parcel constructor reads the int id and then the five strings in exactly the order
 * writeToParcel writes them.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sponsors")
public class SponsorStruct implements Parcelable {

	/**
	 * Primary key of the sponsors table, set by the caller since no generated id is requested.
	 */
	@DatabaseField(id = true)
	private int mId;
	@DatabaseField
	private String mTitle;
	@DatabaseField
	private String mUrl;
	@DatabaseField
	private String mLogoOriginal;
	@DatabaseField
	private String mLogoThumb;
	@DatabaseField
	private String mLogoMedium;
	
	/**
	 * ORMLite needs this empty constructor to instantiate rows before filling the fields.
	 */
	public SponsorStruct() {
		
	}

	public SponsorStruct(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
		mUrl = in.readString();
		mLogoOriginal = in.readString();
		mLogoThumb = in.readString();
		mLogoMedium = in.readString();
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setLogoOriginal(String logoOriginal) {
		this.mLogoOriginal = logoOriginal;
	}

	public String getLogoOriginal() {
		return mLogoOriginal;
	}

	public void setLogoThumb(String logoThumb) {
		this.mLogoThumb = logoThumb;
	}

	public String getLogoThumb() {
		return mLogoThumb;
	}

	public void setLogoMedium(String logoMedium) {
		this.mLogoMedium = logoMedium;
	}

	public String getLogoMedium() {
		return mLogoMedium;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any of the strings may be null; writeString and readString carry null through unchanged.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeString(mUrl);
		dest.writeString(mLogoOriginal);
		dest.writeString(mLogoThumb);
		dest.writeString(mLogoMedium);
	}

	public static final Parcelable.Creator<SponsorStruct> CREATOR = new Parcelable.Creator<SponsorStruct>() {
		public SponsorStruct createFromParcel(Parcel in) {
			return new SponsorStruct(in);
		}

		public SponsorStruct[] newArray(int size) {
			return new SponsorStruct[size];
		}
	};
}
