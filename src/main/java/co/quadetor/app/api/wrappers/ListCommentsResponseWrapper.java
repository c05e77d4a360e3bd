/*
 * Holds a list of comments from an API reply along with the base wrapper's fields and moves it
 * through a Parcel. A new instance starts with an empty list. Reading takes the base fields and
 * then the typed comment list, mirroring writeToParcel.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.CommentStruct;

import java.util.ArrayList;
import java.util.List;

public class ListCommentsResponseWrapper extends BaseResponseWrapper implements Parcelable {

  private List<CommentStruct> mListComments;

  public ListCommentsResponseWrapper(){
    mListComments = new ArrayList<>();
  }

  public ListCommentsResponseWrapper(Parcel in){
    super(in);
    mListComments = new ArrayList<>();
    // The list is filled through CommentStruct.CREATOR after the base fields.
    in.readTypedList(mListComments,CommentStruct.CREATOR);
  }

  /**
   * The stored list itself is returned, so callers add comments through it.
   */
  public List<CommentStruct> getListComments(){
    return mListComments;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeTypedList(mListComments);
  }

  public static final Parcelable.Creator<ListCommentsResponseWrapper> CREATOR
      = new Parcelable.Creator<ListCommentsResponseWrapper>(){
    public ListCommentsResponseWrapper createFromParcel(Parcel in){
      return new ListCommentsResponseWrapper(in);
    }

    public ListCommentsResponseWrapper[] newArray(int size){
      return new ListCommentsResponseWrapper[size];
    }
  };
}
