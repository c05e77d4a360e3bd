/*
 * Describes a shop item with two prices, a quantity and a list of ImageStruct entries, and moves
 * it through a Parcel. Scalars are written first and the image list last. Each image is flattened
 * by its own writeToParcel and rebuilt through ImageStruct.CREATOR.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShopItemStruct implements Parcelable {

	private int mId;
	private String mTitle;
	private String mDescription;
	private String mContentType;
	private double mPrice;
	private double mEndUserPrice;
	private int mQuantity;
	/**
	 * Both constructors start this as an empty list, so getImages returns a non-null list unless
	 * setImages is given null.
	 */
	private List<ImageStruct> mImages;

	public ShopItemStruct() {
		mImages = new ArrayList<ImageStruct>();
	}

	/**
	 * Creates a fresh list first, because readTypedList fills an existing list rather than
	 * creating one.
	 */
	public ShopItemStruct(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
		mDescription = in.readString();
		mContentType = in.readString();
		mPrice = in.readDouble();
		mEndUserPrice = in.readDouble();
		mQuantity = in.readInt();
		mImages = new ArrayList<ImageStruct>();
		in.readTypedList(mImages, ImageStruct.CREATOR);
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

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setPrice(double price) {
		this.mPrice = price;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setEndUserPrice(double endUserPrice) {
		this.mEndUserPrice = endUserPrice;
	}

	public double getEndUserPrice() {
		return mEndUserPrice;
	}

	public void setQuantity(int quantity) {
		this.mQuantity = quantity;
	}

	public int getQuantity() {
		return mQuantity;
	}

	/**
	 * Stores the caller's list by reference, so later changes the caller makes to it show up in
	 * this item and in what gets parcelled.
	 */
	public void setImages(List<ImageStruct> listImages) {
		this.mImages = listImages;
	}

	public List<ImageStruct> getImages() {
		return mImages;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mContentType);
		dest.writeDouble(mPrice);
		dest.writeDouble(mEndUserPrice);
		dest.writeInt(mQuantity);
		dest.writeTypedList(mImages);
	}

	public static final Parcelable.Creator<ShopItemStruct> CREATOR = new Parcelable.Creator<ShopItemStruct>() {
		public ShopItemStruct createFromParcel(Parcel in) {
			return new ShopItemStruct(in);
		}

		public ShopItemStruct[] newArray(int size) {
			return new ShopItemStruct[size];
		}
	};
}
