/*
 * Carries one CMS menu item from an API reply along with the base wrapper's fields, so it can
 * travel in a Parcel or Bundle. A new instance starts with an empty item. The Parcel constructor
 * reads the base fields first and then the item, mirroring writeToParcel.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.CMSMenuItem;

public class CMSMenuItemResponseWrapper extends BaseResponseWrapper implements Parcelable{
  private CMSMenuItem mCMSMenuItem;

  public CMSMenuItemResponseWrapper(){
    mCMSMenuItem = new CMSMenuItem();
  }

  public CMSMenuItemResponseWrapper(Parcel in){
    super(in);
    // The item's own class loader is needed to rebuild the nested Parcelable.
    mCMSMenuItem = in.readParcelable(CMSMenuItem.class.getClassLoader());
  }

  public void setCMSMenuItem(CMSMenuItem cmsMenuItem){
    mCMSMenuItem = cmsMenuItem;
  }

  public CMSMenuItem getCMSMenuItem(){
    return mCMSMenuItem;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeParcelable(mCMSMenuItem,flags);
  }

  public static final Parcelable.Creator<CMSMenuItemResponseWrapper> CREATOR
      = new Parcelable.Creator<CMSMenuItemResponseWrapper>() {
    public CMSMenuItemResponseWrapper createFromParcel(Parcel in){
      return new CMSMenuItemResponseWrapper(in);
    }

    public CMSMenuItemResponseWrapper[] newArray(int size) {
      return new CMSMenuItemResponseWrapper[size];
    }
  };
}
