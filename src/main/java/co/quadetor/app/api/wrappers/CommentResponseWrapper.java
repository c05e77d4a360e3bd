/*
 * Wraps a single comment from an API reply together with the base wrapper's fields and makes it
 * parcelable. A new instance holds an empty comment. Reading from a Parcel takes the base fields
 * and then the comment, the same order writeToParcel uses.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.CommentStruct;

public class CommentResponseWrapper extends BaseResponseWrapper implements Parcelable {

  private CommentStruct mComment;

  public CommentResponseWrapper(){
    mComment = new CommentStruct();
  }

  public CommentResponseWrapper(Parcel in){
    super(in);
    // The comment class loader lets the nested Parcelable be recreated.
    mComment = in.readParcelable(CommentStruct.class.getClassLoader());
  }

  public CommentStruct getComment(){
    return mComment;
  }

  public void setComment(CommentStruct comment){
    mComment = comment;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeParcelable(mComment,flags);
  }

  public static final Parcelable.Creator<CommentResponseWrapper> CREATOR
      = new Parcelable.Creator<CommentResponseWrapper>(){
    public CommentResponseWrapper createFromParcel(Parcel in){
      return new CommentResponseWrapper(in);
    }

    public CommentResponseWrapper[] newArray(int size){
      return new CommentResponseWrapper[size];
    }
  };
}
