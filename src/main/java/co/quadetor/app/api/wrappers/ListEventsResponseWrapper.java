/*
 * Holds a list of events with a current event and pagination details, on top of the base wrapper's
 * fields, and parcels them. A new instance starts with an empty list and empty current-event and
 * pagination objects. The Parcel constructor reads base fields, list, current event and pagination
 * in the order writeToParcel writes them.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.structs.PaginationStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Class hold information about list of events
 */

public class ListEventsResponseWrapper extends BaseResponseWrapper implements Parcelable{

  private List<EventStruct> mListEvent;
  private EventStruct mCurrentEvent;
  private PaginationStruct mPagination;

  public ListEventsResponseWrapper(){
    mListEvent = new ArrayList<>();
    mCurrentEvent = new EventStruct();
    mPagination = new PaginationStruct();
  }

  public ListEventsResponseWrapper(Parcel in){
    super(in);
    mListEvent = new ArrayList<>();
    // The list is filled through EventStruct.CREATOR, while the two single objects below are read
    // with their class loaders. This matches writeTypedList and writeParcelable on the write side.
    in.readTypedList(mListEvent, EventStruct.CREATOR);
    mCurrentEvent = in.readParcelable(EventStruct.class.getClassLoader());
    mPagination = in.readParcelable(PaginationStruct.class.getClassLoader());
  }

  /**
   * The stored list itself is returned, so callers fill it by changing the returned object.
   */
  public List<EventStruct> getListEvent(){
    return mListEvent;
  }

  public void setCurrentEvent(EventStruct currentEvent){
    mCurrentEvent = currentEvent;
  }

  public EventStruct getCurrentEvent(){
    return mCurrentEvent;
  }

  /**
   * The stored pagination object is returned, so changes made through it show in this wrapper.
   */
  public PaginationStruct getPagination(){
    return mPagination;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(mListEvent);
    dest.writeParcelable(mCurrentEvent,flags);
    dest.writeParcelable(mPagination,flags);
  }

  public static final Parcelable.Creator<ListEventsResponseWrapper> CREATOR
      = new Parcelable.Creator<ListEventsResponseWrapper>(){
    public ListEventsResponseWrapper createFromParcel(Parcel in){
      return new ListEventsResponseWrapper(in);
    }

    public ListEventsResponseWrapper[] newArray(int size){
      return new ListEventsResponseWrapper[size];
    }
  };
}
