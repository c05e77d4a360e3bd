/*
 * Holds the result of an authorization request, on top of the base wrapper's fields: a token, a
 * user, an authorization record and a bundle of errors. It moves them through a Parcel. The
 * no-argument constructor fills the user, authorization and errors with empty objects, while the
 * token starts null.
 */
package co.quadetor.app.api.wrappers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.AuthorizationStruct;
import co.quadetor.app.structs.UserStruct;

public class AuthResponseWrapper extends BaseResponseWrapper implements Parcelable {

  private String mToken;
  private UserStruct mUser;
  private AuthorizationStruct mAuthorization;
  private Bundle mErrors;

  public AuthResponseWrapper(){
    mUser = new UserStruct();
    mAuthorization = new AuthorizationStruct();
    mErrors = new Bundle();
  }

  public AuthResponseWrapper(Parcel in){
    super(in);
    // Reads fields in exactly the order writeToParcel writes them: base fields, token, user,
    // authorization, then errors. Changing one side without the other misreads every later field.
    mToken = in.readString();
    mUser = in.readParcelable(UserStruct.class.getClassLoader());
    mAuthorization = in.readParcelable(AuthorizationStruct.class.getClassLoader());
    mErrors = in.readBundle();
  }

  public void setToken(String token){
    mToken = token;
  }

  public String getToken(){
    return mToken;
  }

  public UserStruct getUser(){
    return mUser;
  }

  public AuthorizationStruct getAuthorization(){
    return mAuthorization;
  }

  public void setAuthorization(AuthorizationStruct authorization){
    mAuthorization = authorization;
  }

  /**
   * The bundle is stored as given, so later changes by the caller show through getErrors and in
   * what gets parceled.
   */
  public void setErrors(Bundle errors){
    mErrors = errors;
  }

  public Bundle getErrors(){
    return mErrors;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest,flags);
    dest.writeString(mToken);
    dest.writeParcelable(mUser,flags);
    dest.writeParcelable(mAuthorization,flags);
    dest.writeBundle(mErrors);
  }

  public static final Parcelable.Creator<AuthResponseWrapper> CREATOR
      = new Parcelable.Creator<AuthResponseWrapper>(){
    public AuthResponseWrapper createFromParcel(Parcel in){
      return new AuthResponseWrapper(in);
    }

    public AuthResponseWrapper[] newArray(int size){
      return new AuthResponseWrapper[size];
    }
  };
}
