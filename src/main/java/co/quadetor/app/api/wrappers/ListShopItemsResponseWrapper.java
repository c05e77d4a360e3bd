/*
 * Carries a list of shop items from a response and parcels it as a typed list written after the
 * base wrapper's fields. The parcel constructor reads in that same order, so any new field must be
 * added at the same position in both writeToParcel and the constructor.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.ShopItemStruct;

import java.util.ArrayList;
import java.util.List;

public class ListShopItemsResponseWrapper extends BaseResponseWrapper
        implements Parcelable {
    /**
     * Starts as an empty list, so either constructor leaves the getter returning a list until a
     * setter replaces it. The parcel constructor fills this same instance.
     */
    private List<ShopItemStruct> mListShopItems = new ArrayList<>();

    public ListShopItemsResponseWrapper() {

    }

    public void setListShopItems(List<ShopItemStruct> listShopItems) {
        mListShopItems = listShopItems;
    }

    public List<ShopItemStruct> getListShopItems() {
        return mListShopItems;
    }

    public ListShopItemsResponseWrapper(Parcel in) {
        super(in);
        // Runs after super(in) has consumed the base fields, matching the order in writeToParcel.
        // ShopItemStruct.CREATOR rebuilds each element.
        in.readTypedList(mListShopItems, ShopItemStruct.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mListShopItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListShopItemsResponseWrapper> CREATOR =
            new Creator<ListShopItemsResponseWrapper>() {
        @Override
        public ListShopItemsResponseWrapper createFromParcel(Parcel source) {
            return new ListShopItemsResponseWrapper(source);
        }

        @Override
        public ListShopItemsResponseWrapper[] newArray(int size) {
            return new ListShopItemsResponseWrapper[size];
        }
    };
}
