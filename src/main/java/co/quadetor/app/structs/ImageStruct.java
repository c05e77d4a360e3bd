/*
 * Holds the original, small and big URLs of one image and carries them through a Parcel in that
 * order; it has no database mapping.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ImageStruct implements Parcelable {

	private String mOriginal;
	private String mSmall;
	private String mBig;

	public ImageStruct() {
		
	}

	public ImageStruct(Parcel in) {
		mOriginal = in.readString();
		mSmall = in.readString();
		mBig = in.readString();
	}

	public void setOriginal(String original) {
		this.mOriginal = original;
	}

	/**
	 * A null or empty original URL is replaced by a fixed placeholder address. The raw value is
	 * what gets parcelled, though, so an empty one stays empty after a round trip.
	 */
	public String getOriginal() {
		return TextUtils.isEmpty(mOriginal) ? "http://localhost/blank.png" : mOriginal;
	}

	public void setSmall(String small) {
		this.mSmall = small;
	}

	public String getSmall() {
		return mSmall;
	}

	public void setBig(String big) {
		this.mBig = big;
	}

	public String getBig() {
		return mBig;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mOriginal);
		dest.writeString(mSmall);
		dest.writeString(mBig);
	}

	public static final Parcelable.Creator<ImageStruct> CREATOR = new Parcelable.Creator<ImageStruct>() {
		public ImageStruct createFromParcel(Parcel in) {
			return new ImageStruct(in);
		}

		public ImageStruct[] newArray(int size) {
			return new ImageStruct[size];
		}
	};
}
