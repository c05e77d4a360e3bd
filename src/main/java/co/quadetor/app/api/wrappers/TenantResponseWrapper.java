/*
 * Wraps a single tenant from a response and parcels it as a nested Parcelable, written after the
 * base wrapper's fields and read back in that order.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.TenantStruct;

public class TenantResponseWrapper extends BaseResponseWrapper
        implements Parcelable {
    private TenantStruct mTenant;

    public TenantResponseWrapper() {
        // Starts with an empty tenant, so getTenant returns an object unless a setter or a parcel
        // supplies something else.
        mTenant = new TenantStruct();
    }

    public void setTenant(TenantStruct tenant) {
        mTenant = tenant;
    }

    public TenantStruct getTenant() {
        return mTenant;
    }

    public TenantResponseWrapper(Parcel in) {
        super(in);
        // The class loader lets readParcelable resolve the class name that writeParcelable stored.
        // A null tenant written out is read back as null.
        mTenant = in.readParcelable(TenantStruct.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mTenant, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TenantResponseWrapper> CREATOR =
            new Parcelable.Creator<TenantResponseWrapper>() {
        @Override
        public TenantResponseWrapper createFromParcel(Parcel source) {
            return new TenantResponseWrapper(source);
        }

        @Override
        public TenantResponseWrapper[] newArray(int size) {
            return new TenantResponseWrapper[size];
        }
    };
}
