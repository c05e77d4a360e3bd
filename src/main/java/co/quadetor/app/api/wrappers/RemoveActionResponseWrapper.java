/*
 * Holds an integer action id from a response and parcels it as one int, written after the base
 * wrapper's fields and read back in the same order.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoveActionResponseWrapper extends BaseResponseWrapper implements Parcelable {
    private int mActionId;

    public RemoveActionResponseWrapper() {

    }

    public void setActionId(int actionId) {
        mActionId = actionId;
    }

    public int getActionId() {
        return mActionId;
    }

    public RemoveActionResponseWrapper(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the base fields before this int.
        // Swapping either order would misalign every value that follows.
        mActionId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mActionId);
    }

    public static final Creator<RemoveActionResponseWrapper> CREATOR =
            new Creator<RemoveActionResponseWrapper>() {
        @Override
        public RemoveActionResponseWrapper createFromParcel(Parcel source) {
            return new RemoveActionResponseWrapper(source);
        }

        @Override
        public RemoveActionResponseWrapper[] newArray(int size) {
            return new RemoveActionResponseWrapper[size];
        }
    };
}
