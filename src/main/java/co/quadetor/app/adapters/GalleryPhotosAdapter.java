package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;

import com.squareup.picasso.Picasso;

/**
 * Grid of photo files found on the device, each with a check mark.
 */
public class GalleryPhotosAdapter extends GalleryAdapter {

    private Context mContext;
    /**
     * Photos are decoded at cell size, not at full size.
     */
    private int mSizeImage;

    public GalleryPhotosAdapter(Context context, LayoutInflater inflater) {
        super(inflater);
        mContext = context;
        mSizeImage = (int) context.getResources().getDimension(R.dimen.gallery_photos_item);
    }

    @Override
    protected void loadThumbnail(GalleryItemWrapper item, ImageView imageView) {
        Picasso.with(mContext).load(item.getImage())
                .resize(mSizeImage, mSizeImage)
                .centerCrop()
                .placeholder(R.drawable.stub_photo)
                .error(R.drawable.stub_photo)
                .into(imageView);
    }
}
