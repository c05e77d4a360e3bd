/*
 * Carries a list of sponsors from a response and parcels it as a typed list placed after the base
 * wrapper's fields. Reads and writes must keep the same order.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.SponsorStruct;

import java.util.ArrayList;
import java.util.List;

public class SponsorsResponseWrapper extends BaseResponseWrapper
        implements Parcelable {

    /**
     * Starts as an empty list, so a freshly built wrapper returns a list from getSponsors until a
     * setter replaces it.
     */
    private List<SponsorStruct> mSponsors = new ArrayList<>();

    public SponsorsResponseWrapper() {

    }

    public List<SponsorStruct> getSponsors() {
        return mSponsors;
    }

    public void setSponsors(List<SponsorStruct> sponsors) {
        mSponsors = sponsors;
    }

    public SponsorsResponseWrapper(Parcel in) {
        super(in);
        // The field initializer has already created the list by the time super(in) returns, and
        // readTypedList fills it. SponsorStruct.CREATOR rebuilds each element from the parcel.
        in.readTypedList(mSponsors, SponsorStruct.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mSponsors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SponsorsResponseWrapper> CREATOR =
            new Parcelable.Creator<SponsorsResponseWrapper>() {
        @Override
        public SponsorsResponseWrapper createFromParcel(Parcel source) {
            return new SponsorsResponseWrapper(source);
        }

        @Override
        public SponsorsResponseWrapper[] newArray(int size) {
            return new SponsorsResponseWrapper[size];
        }
    };
}
