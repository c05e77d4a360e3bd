/*
 * Keeps a list of actions and an int filter type and passes them through a Parcel as a typed list
 * followed by the int. A new instance starts with an empty list and filter type 0.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.ActionStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of actions together with
 * information about the filter applied
 * to them
 */

public class ListActionsResponseWrapper extends BaseResponseWrapper implements Parcelable{

  private List<ActionStruct> mListActions;
  private int mTypeFilterActions;

  public ListActionsResponseWrapper(){
    mListActions = new ArrayList<>();
  }

  public ListActionsResponseWrapper(Parcel in){
    mListActions = new ArrayList<>();
    // Fills the list created just above, using the action CREATOR. It must come before readInt
    // because writeToParcel writes the list first.
    in.readTypedList(mListActions, ActionStruct.CREATOR);
    mTypeFilterActions = in.readInt();
  }

  public List<ActionStruct> getActionList(){
    return mListActions;
  }

  /**
   * The given list is stored, not copied, so later changes by the caller show through
   * getActionList.
   */
  public void setActionList(List<ActionStruct> listActions){
    mListActions = listActions;
  }

  public void setTypeFilterActions(int typeFilterActions){
    mTypeFilterActions = typeFilterActions;
  }

  public int getTypeFilterActions(){
    return mTypeFilterActions;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The typed list goes first and the filter int second; the Parcel constructor depends on this
    // order.
    dest.writeTypedList(mListActions);
    dest.writeInt(mTypeFilterActions);
  }

  public static final Parcelable.Creator<ListActionsResponseWrapper> CREATOR
      = new Parcelable.Creator<ListActionsResponseWrapper>(){
    public ListActionsResponseWrapper createFromParcel(Parcel in){
      return new ListActionsResponseWrapper(in);
    }

    public ListActionsResponseWrapper[] newArray(int size){
      return new ListActionsResponseWrapper[size];
    }
  };
}
