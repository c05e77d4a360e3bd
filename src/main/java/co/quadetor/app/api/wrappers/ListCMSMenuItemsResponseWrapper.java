/*
 * Holds a list of CMS menu items from an API reply, on top of the base wrapper's fields, and
 * parcels them. A new instance starts with an empty list. The Parcel constructor reads the base
 * fields and then the typed list, the same order writeToParcel writes them.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.CMSMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ListCMSMenuItemsResponseWrapper extends BaseResponseWrapper
    implements Parcelable{

  private List<CMSMenuItem> mListCMSMenuItems;

  public ListCMSMenuItemsResponseWrapper(){
    mListCMSMenuItems = new ArrayList<>();
  }

  public ListCMSMenuItemsResponseWrapper(Parcel in){
    super(in);
    mListCMSMenuItems = new ArrayList<>();
    // The list is filled through CMSMenuItem.CREATOR, so every element must have been written with
    // writeTypedList.
    in.readTypedList(mListCMSMenuItems,CMSMenuItem.CREATOR);
  }

  /**
   * The list passed in is kept as is, so the caller's later changes show through
   * getListCMSMenuItems.
   */
  public void setListCMSMenuItems(List<CMSMenuItem> listCMSMenuItem){
    mListCMSMenuItems = listCMSMenuItem;
  }

  public List<CMSMenuItem> getListCMSMenuItems(){
    return mListCMSMenuItems;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(mListCMSMenuItems);
  }

  public static final Parcelable.Creator<ListCMSMenuItemsResponseWrapper> CREATOR
      = new Parcelable.Creator<ListCMSMenuItemsResponseWrapper>(){
    public ListCMSMenuItemsResponseWrapper createFromParcel(Parcel in){
      return new ListCMSMenuItemsResponseWrapper(in);
    }

    public ListCMSMenuItemsResponseWrapper[] newArray(int size){
      return new ListCMSMenuItemsResponseWrapper[size];
    }
  };
}
