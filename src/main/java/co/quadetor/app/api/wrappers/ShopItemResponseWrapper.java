/*
 * Wraps a single shop item from a response and parcels it as a nested Parcelable, written after
 * the base wrapper's fields and read back in that order.
 */
package co.quadetor.app.api.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import co.quadetor.app.structs.ShopItemStruct;

public class ShopItemResponseWrapper extends BaseResponseWrapper
        implements Parcelable {
    private ShopItemStruct mShopItem;

    /**
     * Starts with an empty item, so getShopItem returns an object rather than null unless a setter
     * or a parcel supplies something else.
     */
    public ShopItemResponseWrapper() {
        mShopItem = new ShopItemStruct();
    }

    public ShopItemStruct getShopItem() {
        return mShopItem;
    }

    public void setShopItem(ShopItemStruct shopItem) {
        mShopItem = shopItem;
    }

    public ShopItemResponseWrapper(Parcel in) {
        super(in);
        // writeParcelable stores the item's class name, and this class loader lets readParcelable
        // resolve it. A null item written on one side comes back as null here.
        mShopItem = in.readParcelable(ShopItemStruct.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mShopItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopItemResponseWrapper> CREATOR =
            new Creator<ShopItemResponseWrapper>() {
        @Override
        public ShopItemResponseWrapper createFromParcel(Parcel source) {
            return new ShopItemResponseWrapper(source);
        }

        @Override
        public ShopItemResponseWrapper[] newArray(int size) {
            return new ShopItemResponseWrapper[size];
        }
    };
}
