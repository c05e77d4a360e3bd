/*
 * Wraps a single beacon from an API reply together with the base wrapper's fields and makes it
 * parcelable. A new instance starts with an empty beacon. A parceled one is rebuilt by reading the
 * base fields and then the beacon, matching the write order.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.BeaconStruct;

public class BeaconResponseWrapper extends BaseResponseWrapper implements Parcelable {
  private BeaconStruct mBeacon;

  public BeaconResponseWrapper(){
    mBeacon = new BeaconStruct();
  }

  public BeaconResponseWrapper(Parcel in){
    super(in);
    // The beacon class loader lets the nested Parcelable be recreated.
    mBeacon = in.readParcelable(BeaconStruct.class.getClassLoader());
  }

  public BeaconStruct getBeacon(){
    return mBeacon;
  }

  public void setBeacon(BeaconStruct beacon){
    mBeacon = beacon;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeParcelable(mBeacon,flags);
  }

  public static final Parcelable.Creator<BeaconResponseWrapper> CREATOR
      = new Parcelable.Creator<BeaconResponseWrapper>(){
    public BeaconResponseWrapper createFromParcel(Parcel in){
      return new BeaconResponseWrapper(in);
    }

    public BeaconResponseWrapper[] newArray(int size){
      return new BeaconResponseWrapper[size];
    }
  };
}
