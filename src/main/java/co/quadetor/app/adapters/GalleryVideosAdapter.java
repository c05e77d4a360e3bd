package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;
import co.quadetor.app.utils.ImagesGetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of video files found on the device, each with a check mark. Every change notifies the grid
 * by itself, because the scan adds items one by one. While the grid flings no thumbnails are
 * decoded.
 */
public class GalleryVideosAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ImagesGetter mImagesGetter;
    private List<GalleryItemWrapper> mData;
    private boolean isFling;

    public GalleryVideosAdapter(Context context, LayoutInflater inflater, ImagesGetter imagesGetter) {
        mInflater = inflater;
        mImagesGetter = imagesGetter;
        mData = new ArrayList<>();
    }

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

    /**
     * The caller rebinds the grid when the fling ends, so skipped thumbnails are loaded then.
     */
    public void setFling(boolean fling) {
        isFling = fling;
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
            convertView = mInflater.inflate(R.layout.item_gallery_video, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_gallery_video);
            holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_gallery_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GalleryItemWrapper item = mData.get(position);
        holder.cbChecked.setChecked(item.isChecked());
        if (!isFling) {
            mImagesGetter.loadVideoThumbnail(item.getPath(), holder.ivImage, R.drawable.stub_photo);
        } else {
            // A recycled cell must not keep another video's thumbnail.
            mImagesGetter.loadBlankVideoThumbnail(holder.ivImage, R.drawable.stub_photo);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivImage;
        CheckBox cbChecked;
    }
}
