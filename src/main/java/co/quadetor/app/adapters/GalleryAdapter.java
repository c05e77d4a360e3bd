package co.quadetor.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media files found on the device, each with a check mark; the photo and video galleries
 * differ only in how a cell's thumbnail is loaded. Unlike most adapters here, every change
 * notifies the grid by itself, because the scan adds items one by one.
 */
public abstract class GalleryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GalleryItemWrapper> mData;

    protected GalleryAdapter(LayoutInflater inflater) {
        mInflater = inflater;
        mData = new ArrayList<>();
    }

    /**
     * Shows the thumbnail of the item's file in the cell's image view.
     */
    protected abstract void loadThumbnail(GalleryItemWrapper item, ImageView imageView);

    public void addItem(GalleryItemWrapper item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Toggles the check mark of the item.
     */
    public void checkItem(int position) {
        GalleryItemWrapper item = mData.get(position);
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    public void selectAllImages() {
        setCheckedAll(true);
    }

    public void deselectAllImages() {
        setCheckedAll(false);
    }

    private void setCheckedAll(boolean isChecked) {
        for (GalleryItemWrapper item : mData) {
            item.setChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    public int getCountCheckedElements() {
        int count = 0;
        for (GalleryItemWrapper item : mData) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Absolute paths of the checked files, in grid order.
     */
    public ArrayList<String> getLinksOfCheckedElements() {
        ArrayList<String> links = new ArrayList<>();
        for (GalleryItemWrapper item : mData) {
            if (item.isChecked()) {
                links.add(item.getPath());
            }
        }
        return links;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public GalleryItemWrapper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gallery, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_gallery);
            holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_gallery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GalleryItemWrapper item = mData.get(position);
        holder.cbChecked.setChecked(item.isChecked());
        loadThumbnail(item, holder.ivImage);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivImage;
        CheckBox cbChecked;
    }
}
