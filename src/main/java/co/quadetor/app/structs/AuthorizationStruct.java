/*
 * Holds one authorization record as a mutable bean that Android can pass between components as a
 * Parcel: provider, device, tenant, OAuth token and secret, OTP expiry, and a confirmation flag.
 * writeToParcel and the Parcel constructor encode the nine fields in one fixed order, and CREATOR
 * calls that constructor. Any field that is added or reordered must therefore be changed in both
 * methods together.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AuthorizationStruct extends BaseStruct implements Parcelable {
    private int mId;
    private String mProvider;
    private String mDeviceId;
    private int mTenantId;
    private String mOAuthToken;
    private String mOAuthSecret;
    private Date mOtpKeyExpires;
    private boolean isOtpConfirmed;
    private String mProviderId;

    /**
     * Sets the expiry to the current time, giving writeToParcel a non-null Date to call getTime
     * on; all other fields stay null, 0 or false.
     */
    public AuthorizationStruct() {
        mOtpKeyExpires = new Date();
    }

    public AuthorizationStruct(Parcel in) {
        mId = in.readInt();
        mProvider = in.readString();
        mDeviceId = in.readString();
        mTenantId = in.readInt();
        mOAuthToken = in.readString();
        mOAuthSecret = in.readString();
        // The expiry travels as epoch milliseconds, so a Date written as 1000 comes back as new
        // Date(1000), a separate object with an equal value.
        mOtpKeyExpires = new Date(in.readLong());
        // Booleans travel as a single byte, 1 for true and 0 for false; any other byte value reads
        // back as false.
        isOtpConfirmed = in.readByte() == 1;
        mProviderId = in.readString();
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setTenantId(int tenantId) {
        mTenantId = tenantId;
    }

    public int getTenantId() {
        return mTenantId;
    }

    public void setOAuthToken(String oauthToken) {
        mOAuthToken = oauthToken;
    }

    public String getOAuthToken() {
        return mOAuthToken;
    }

    public void setOAuthSecret(String oauthSecret) {
        mOAuthSecret = oauthSecret;
    }

    public String getOAuthSecret() {
        return mOAuthSecret;
    }

    public void setOtpKeyExpires(Date otpKeyExpires) {
        mOtpKeyExpires = otpKeyExpires;
    }

    public Date getOtpKeyExpires() {
        return mOtpKeyExpires;
    }

    public void setOtpConfirmed(boolean _isOtpConfirmed) {
        isOtpConfirmed = _isOtpConfirmed;
    }

    public boolean isOtpConfirmed() {
        return isOtpConfirmed;
    }

    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    // --------------------------------------------------------
    //
    // Parcelable methods
    //
    // --------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mProvider);
        dest.writeString(mDeviceId);
        dest.writeInt(mTenantId);
        dest.writeString(mOAuthToken);
        dest.writeString(mOAuthSecret);
        // Needs a non-null expiry, since getTime is called on it directly.
        dest.writeLong(mOtpKeyExpires.getTime());
        dest.writeByte((byte) (isOtpConfirmed ? 1 : 0));
        dest.writeString(mProviderId);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<AuthorizationStruct> CREATOR
            = new Parcelable.Creator<AuthorizationStruct>() {
        public AuthorizationStruct createFromParcel(Parcel in) {
            return new AuthorizationStruct(in);
        }

        public AuthorizationStruct[] newArray(int size) {
            return new AuthorizationStruct[size];
        }
    };
}
