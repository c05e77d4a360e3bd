/*
 * Shows shop items as rows of image, name and price, each with a details button. All buttons share
 * one click listener. getView stores the row position in the button's tag on every bind. The
 * listener reads that position back and passes it to the ListenerShopItems the caller registered,
 * if any.
 */
package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.ShopItemWrapper;
import co.quadetor.app.views.AspectRatioImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterShopItems extends BaseAdapter {

    private List<ShopItemWrapper> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Optional receiver of details clicks; while it is null, clicks are ignored.
     */
    private ListenerShopItems mListenerShopItems;

    public AdapterShopItems(Context context, LayoutInflater layoutInflater) {
        mContext = context;
        mInflater = layoutInflater;
        mData = new ArrayList<>();
    }

    /**
     * Appends without notifying; call notifyDataSetChanged after adding.
     */
    public void addItem(ShopItemWrapper shopItem) {
        mData.add(shopItem);
    }

    public void setListenerShopItems(ListenerShopItems listenerShopItems) {
        mListenerShopItems = listenerShopItems;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShopItemWrapper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int size() {
        return mData.size();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public interface ListenerShopItems {
        /**
         * Receives the adapter position of the row whose details button was tapped.
         */
        public void onShowDetails(int position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopItemWrapper item = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_shop, null);
            holder.ivImageShopAction = (AspectRatioImageView) convertView.findViewById(R.id.iv_image_shop_action);
            holder.tvNameGoodShopAction = (TextView) convertView.findViewById(R.id.tv_name_good_shop_action);
            holder.tvPriceShopAction = (TextView) convertView.findViewById(R.id.tv_price_shop_action);
            holder.btnDetails = (Button) convertView.findViewById(R.id.btn_details);
            // The listener is attached once at inflation, because the position it reports comes
            // from the tag set at bind time.
            holder.btnDetails.setOnClickListener(mClickOnDetails);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvNameGoodShopAction.setText(item.getTitle());
        holder.tvPriceShopAction.setText(item.getPrice());
        // The image shows the shop stub while loading and when the load fails.
        Picasso.with(mContext)
                .load(item.getImageUrl())
                .placeholder(R.drawable.stub_photo_shop)
                .error(R.drawable.stub_photo_shop)
                .into(holder.ivImageShopAction);
        // the button's tag carries the row position for the click listener
        holder.btnDetails.setTag(position);
        return convertView;
    }

    /**
     * Checks the listener at click time, so a listener set after the rows exist still receives
     * clicks.
     */
    private View.OnClickListener mClickOnDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListenerShopItems != null) {
                // The tag is the boxed position written in getView; for example, a tap on row 4
                // delivers 4 to onShowDetails.
                Integer position = (Integer)v.getTag();
                mListenerShopItems.onShowDetails(position);
            }
        }
    };

    public class ViewHolder {
        public AspectRatioImageView ivImageShopAction;
        public TextView tvNameGoodShopAction;
        public TextView tvPriceShopAction;
        public Button btnDetails;
    }
}
