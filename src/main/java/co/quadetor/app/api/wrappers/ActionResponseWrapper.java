/*
 * Carries one action parsed from an API reply, together with the base wrapper's fields, and lets
 * it pass through a Parcel or Bundle. A new instance starts with an empty action. The Parcel
 * constructor reads the base fields and then the action, the same order that writeToParcel writes
 * them.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.ActionStruct;

public class ActionResponseWrapper extends BaseResponseWrapper implements Parcelable {

  private ActionStruct mAction;

  public ActionResponseWrapper() {
    mAction = new ActionStruct();
  }

  public ActionResponseWrapper(Parcel in){
    super(in);
    // The action's class loader is passed so the nested Parcelable can be recreated.
    mAction = in.readParcelable(ActionStruct.class.getClassLoader());
  }

  public ActionStruct getAction(){
    return mAction;
  }

  public void setAction(ActionStruct action){
    mAction = action;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeParcelable(mAction,flags);
  }

  public static final Parcelable.Creator<ActionResponseWrapper> CREATOR
      = new Parcelable.Creator<ActionResponseWrapper>(){
    public ActionResponseWrapper createFromParcel(Parcel in){
      return new ActionResponseWrapper(in);
    }

    public ActionResponseWrapper[] newArray(int size){
      return new ActionResponseWrapper[size];
    }
  };
}
