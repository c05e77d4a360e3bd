/*
 * Shows square thumbnails of shop images, with one image marked as selected. selectItem clears the
 * selected flag on every wrapper before setting it on the chosen one. getView draws the selected
 * or unselected frame from that flag. Picasso loads each small image resized to a fixed square
 * taken from a dimension resource.
 */
package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.ShopImageWrapper;
import co.quadetor.app.views.AspectRatioImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewShopImagesAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Side length of each thumbnail in pixels, read from the dimension resource and cast to int.
     */
    private int mSizeImage;
    private ArrayList<ShopImageWrapper> mData;

    public PreviewShopImagesAdapter(Context context, LayoutInflater layoutInflater) {
        mContext = context;
        mInflater = layoutInflater;
        mData = new ArrayList<>();
        mSizeImage = (int)context.getResources().getDimension(R.dimen.shop_image_preview);
    }

    /**
     * Notifies on each add, so adding many items redraws the list once per item.
     */
    public void addItem(ShopImageWrapper item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        for(ShopImageWrapper image : mData) {
            image.setSelected(false);
        }
        // Throws if the position is outside the list, by which point the loop above has already
        // cleared every flag.
        mData.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the list keeps drawing old rows until the next notification.
     */
    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShopImageWrapper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopImageWrapper item = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_shop_preview, null);
            holder.ivPreviewItem = (AspectRatioImageView)convertView.findViewById(R.id.iv_preview_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The frame drawable reflects selection and is redrawn after selectItem notifies.
        holder.ivPreviewItem.setBackgroundResource(item.isSelected() ? R.drawable.shop_item_selected_shape : R.drawable.shop_item_unselected_shape);
        // Resizing both sides to mSizeImage gives every thumbnail the same square size, with the
        // stub shown while loading or on error.
        Picasso.with(mContext)
                .load(item.getSmall())
                .resize(mSizeImage, mSizeImage)
                .placeholder(R.drawable.stub_photo)
                .error(R.drawable.stub_photo)
                .into(holder.ivPreviewItem);
        return convertView;
    }

    public class ViewHolder {
        public AspectRatioImageView ivPreviewItem;
    }
}
