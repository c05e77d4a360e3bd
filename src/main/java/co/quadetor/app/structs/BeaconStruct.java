/*
 * Carries a beacon promo between components as a Parcelable. Setters fill it, the Parcel
 * constructor and writeToParcel copy it field by field, and CREATOR rebuilds it on the receiving
 * side.
 */
package co.quadetor.app.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The beacon promo returned for a beacon lookup: whether promos are enabled and the CMS article
 * (title, body, type) to show for it. The constructor taking a Parcel and writeToParcel must
 * handle the same fields in the same order.
 */
public class BeaconStruct extends BaseStruct implements Parcelable {
    private String mName;
    private boolean isBeaconsEnabled;
    private String mTitle;
    private String mBody;
    private String mType;

    /**
     * Empty beacon: strings null and promos disabled until the setters run.
     */
    public BeaconStruct() {
    }

    /**
     * Reads name, enabled flag, title, body, type: the order writeToParcel writes them.
     */
    public BeaconStruct(Parcel in) {
        mName = in.readString();
        // The flag travels as one byte: 1 reads as true and any other value as false.
        isBeaconsEnabled = in.readByte() == 1;
        mTitle = in.readString();
        mBody = in.readString();
        mType = in.readString();
    }

    public void setName(String name) {
        mName = name;
    }

    public void setBeaconsEnabled(boolean beaconsEnabled) {
        isBeaconsEnabled = beaconsEnabled;
    }

    public boolean isBeaconsEnabled() {
        return isBeaconsEnabled;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getBody() {
        return mBody;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        // The boolean goes out as a byte because the constructor reads a byte, so true becomes 1
        // and reads back as true.
        dest.writeByte((byte) (isBeaconsEnabled ? 1 : 0));
        dest.writeString(mTitle);
        dest.writeString(mBody);
        dest.writeString(mType);
    }

    /**
     * Android finds this field by reflection under the name CREATOR to rebuild instances, so it
     * must stay public, static and named this way.
     */
    public static final Parcelable.Creator<BeaconStruct> CREATOR = new Parcelable.Creator<BeaconStruct>() {
        public BeaconStruct createFromParcel(Parcel in) {
            return new BeaconStruct(in);
        }

        // Returns an array of nulls of the given size for Parcel to fill.
        public BeaconStruct[] newArray(int size) {
            return new BeaconStruct[size];
        }
    };
}
