/*
 * Holds a list of common menu items from an API reply, together with the base wrapper's fields,
 * and moves it through a Parcel. A new instance starts with an empty list. The Parcel constructor
 * reads the base fields and then the typed list, the same order writeToParcel uses.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.CommonMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ListMenuItemsResponseWrapper extends BaseResponseWrapper
    implements Parcelable {

  private List<CommonMenuItem> mListCommonMenuItems;

  public ListMenuItemsResponseWrapper() {
    mListCommonMenuItems = new ArrayList<>();
  }

  public ListMenuItemsResponseWrapper(Parcel in){
    super(in);
    mListCommonMenuItems = new ArrayList<>();
    // Fills the list created just above through CommonMenuItem.CREATOR, so elements must have been
    // written with writeTypedList.
    in.readTypedList(mListCommonMenuItems, CommonMenuItem.CREATOR);
  }

  /**
   * The given list is stored, not copied, so later changes by the caller show through
   * getListMenuItems.
   */
  public void setListMenuItems(List<CommonMenuItem> listCommonMenuItems){
    mListCommonMenuItems = listCommonMenuItems;
  }

  public List<CommonMenuItem> getListMenuItems(){
    return mListCommonMenuItems;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeTypedList(mListCommonMenuItems);
  }

  public static final Parcelable.Creator<ListMenuItemsResponseWrapper> CREATOR
      = new Parcelable.Creator<ListMenuItemsResponseWrapper>(){
    public ListMenuItemsResponseWrapper createFromParcel(Parcel in){
      return new ListMenuItemsResponseWrapper(in);
    }

    public ListMenuItemsResponseWrapper[] newArray(int size){
      return new ListMenuItemsResponseWrapper[size];
    }
  };
}
