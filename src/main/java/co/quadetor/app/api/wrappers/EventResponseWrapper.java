/*
 * Carries one event from an API reply with the base wrapper's fields so it can be passed in a
 * Parcel or Bundle. A new instance starts with an empty event. The Parcel constructor reads the
 * base fields and then the event, matching writeToParcel.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.EventStruct;

public class EventResponseWrapper extends BaseResponseWrapper implements Parcelable {
  private EventStruct mEvent;

  public EventResponseWrapper(){
    mEvent = new EventStruct();
  }

  public EventResponseWrapper(Parcel in){
    super(in);
    // The event class loader is required to rebuild the nested Parcelable.
    mEvent = in.readParcelable(EventStruct.class.getClassLoader());
  }

  public EventStruct getEvent(){
    return mEvent;
  }

  public void setEvent(EventStruct event){
    mEvent = event;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeParcelable(mEvent,flags);
  }

  public static final Parcelable.Creator<EventResponseWrapper> CREATOR
      = new Parcelable.Creator<EventResponseWrapper>(){
    public EventResponseWrapper createFromParcel(Parcel in){
      return new EventResponseWrapper(in);
    }

    public EventResponseWrapper[] newArray(int size){
      return new EventResponseWrapper[size];
    }
  };
}
