/*
 * Carries paging state through a Parcel: the total page count, the current page, and the next page
 * as a string.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class PaginationStruct extends BaseStruct implements Parcelable {

	/**
	 * Both page numbers stay 0 until set, and nothing ties the current page to the total.
	 */
	private int mTotalPage;

	private int mCurrentPage;

	private String mNextPage;

	public PaginationStruct() {
		
	}

	/**
	 * Reads total, current and next in that order, mirroring writeToParcel; a null mNextPage is
	 * carried through as null by writeString and readString.
	 */
	public PaginationStruct(Parcel in) {
		mTotalPage = in.readInt();
		mCurrentPage = in.readInt();
		mNextPage = in.readString();
	}

	public void setTotalPage(int totalPage) {
		this.mTotalPage = totalPage;
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public void setCurrentPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setNextPage(String nextPage) {
		this.mNextPage = nextPage;
	}

	public String getNextPage() {
		return mNextPage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTotalPage);
		dest.writeInt(mCurrentPage);
		dest.writeString(mNextPage);
	}

	public static final Parcelable.Creator<PaginationStruct> CREATOR = new Parcelable.Creator<PaginationStruct>() {
		public PaginationStruct createFromParcel(Parcel in) {
			return new PaginationStruct(in);
		}

		public PaginationStruct[] newArray(int size) {
			return new PaginationStruct[size];
		}
	};
}
