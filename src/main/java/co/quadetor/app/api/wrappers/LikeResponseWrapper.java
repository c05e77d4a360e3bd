/*
 * Carries the outcome of a like request, with the base wrapper's fields: an id, a like count and a
 * like status. It parcels them as two ints followed by one byte. The default constructor leaves
 * the id and count at zero and the status false.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeResponseWrapper extends BaseResponseWrapper implements Parcelable {
  private int mId;
  private int mLikesCount;
  private boolean mLikeStatus;

  public LikeResponseWrapper(){}

  public LikeResponseWrapper(Parcel in){
    super(in);
    mId = in.readInt();
    mLikesCount = in.readInt();
    // The boolean travels as a single byte, written as 1 for true and 0 for false. Any byte other
    // than 1 reads back as false.
    mLikeStatus = in.readByte() == 1;
  }

  public void setId(int id){
    mId = id;
  }

  public int getId(){
    return mId;
  }

  public void setLikesCount(int likesCount){
    mLikesCount = likesCount;
  }

  public int getLikesCount(){
    return mLikesCount;
  }

  public void setLikeStatus(boolean likeStatus){
    mLikeStatus = likeStatus;
  }

  public boolean getLikeStatus(){
    return mLikeStatus;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order of base fields, id, count and status byte must match the Parcel constructor
    // exactly.
    super.writeToParcel(dest,flags);
    dest.writeInt(mId);
    dest.writeInt(mLikesCount);
    dest.writeByte((byte)(mLikeStatus ? 1:0));
  }

  public static final Parcelable.Creator<LikeResponseWrapper> CREATOR
      = new Parcelable.Creator<LikeResponseWrapper>(){
    public LikeResponseWrapper createFromParcel(Parcel in){
      return new LikeResponseWrapper(in);
    }

    public LikeResponseWrapper[] newArray(int size){
      return new LikeResponseWrapper[size];
    }
  };
}
