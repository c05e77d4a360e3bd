package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;
import co.quadetor.app.utils.ImagesGetter;

/**
 * Grid of video files found on the device, each with a check mark. While the grid flings no
 * thumbnails are decoded.
 */
public class GalleryVideosAdapter extends GalleryAdapter {

    private ImagesGetter mImagesGetter;
    private boolean isFling;

    public GalleryVideosAdapter(Context context, LayoutInflater inflater, ImagesGetter imagesGetter) {
        super(inflater);
        mImagesGetter = imagesGetter;
    }

    /**
     * The caller rebinds the grid when the fling ends, so skipped thumbnails are loaded then.
     */
    public void setFling(boolean fling) {
        isFling = fling;
    }

    @Override
    protected void loadThumbnail(GalleryItemWrapper item, ImageView imageView) {
        if (!isFling) {
            mImagesGetter.loadVideoThumbnail(item.getPath(), imageView, R.drawable.stub_photo);
        } else {
            // A recycled cell must not keep another video's thumbnail.
            mImagesGetter.loadBlankVideoThumbnail(imageView, R.drawable.stub_photo);
        }
    }
}
