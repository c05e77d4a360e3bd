/*
 * Holds a subscribed flag from a response and parcels it as a single byte after the base wrapper's
 * fields, read back in the same order.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeResponseWrapper extends BaseResponseWrapper implements Parcelable {
    private boolean isSubscribed;

    public SubscribeResponseWrapper() {

    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean _isSubscribed) {
        this.isSubscribed = _isSubscribed;
    }

    public SubscribeResponseWrapper(Parcel in) {
        super(in);
        // Decodes the byte written by writeToParcel. A value of 1 means true, and any other value,
        // including 0, means false.
        this.isSubscribed = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Parcel writes the flag as a byte, true as 1 and false as 0, which matches the check in
        // the parcel constructor.
        dest.writeByte((byte) (this.isSubscribed ? 1 : 0));
    }

    public static final Creator<SubscribeResponseWrapper> CREATOR = new Creator<SubscribeResponseWrapper>() {
        @Override
        public SubscribeResponseWrapper createFromParcel(Parcel source) {
            return new SubscribeResponseWrapper(source);
        }

        @Override
        public SubscribeResponseWrapper[] newArray(int size) {
            return new SubscribeResponseWrapper[size];
        }
    };
}
