/*
 * Holds the url, status and api version that every API response wrapper shares, and carries them
 * through a Parcel. Subclasses extend both parcel methods, reading and writing these three fields
 * first, so the base block always leads the parcel in the same order on both sides.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields of the response's "request" block (url, status, api_version) that every wrapper shares.
 * Parcelable because PackApi reads wrappers out of broadcast Bundles as this type.
 */
public class BaseResponseWrapper implements Parcelable {
  private String mUrl;
  /**
   * Stays 0 when the response had no request block or no body at all, so that callers comparing
   * with 200 read it as a failure.
   */
  private int mStatus = 0;
  private String mApiVersion;

  /**
   * Leaves url and api version null and status 0 until the response parser calls the setters.
   */
  public BaseResponseWrapper(){
  }

  /**
   * Reads url, status, api version: the order writeToParcel writes them. Subclasses call this
   * first and read their own fields after it.
   */
  public BaseResponseWrapper(Parcel in){
    mUrl = in.readString();
    mStatus = in.readInt();
    mApiVersion = in.readString();
  }

  public void setUrl(String url){
    mUrl = url;
  }

  public int getStatus(){
    return mStatus;
  }

  public void setStatus(int status){
    mStatus = status;
  }

  public void setApiVersion(String apiVersion){
    mApiVersion = apiVersion;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Subclasses call this first, then write their own fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mUrl);
    dest.writeInt(mStatus);
    dest.writeString(mApiVersion);
  }
}
