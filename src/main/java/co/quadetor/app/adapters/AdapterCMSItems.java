package co.quadetor.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.CMSItemWrapper;
import co.quadetor.app.structs.StackCMSHierarchy;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * CMS items of one folder. Below a starting level an "Up to <parent>" row comes first; it handles
 * its own click through ListenerUpToParent, so item clicks only ever reach CMS rows.
 */
public class AdapterCMSItems extends BaseAdapter {

    private static final int TYPE_UP_TO_PARENT = 0;
    private static final int TYPE_CMS_ITEM = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<CMSItemWrapper> mData;
    /**
     * Shared with CMSFragment, which pushes and pops it.
     */
    private Stack<StackCMSHierarchy> mStackCMSHierarchy;
    /**
     * Whether the "Up to" row is shown. The fragment changes the stack before it reloads the
     * folder, so this is taken from the stack only when the list is notified; the row count then
     * never changes without a notification.
     */
    private boolean isVisibleUpToParent;
    private String mTitleUpToParent;
    private ListenerUpToParent mListenerUpToParent;

    private View.OnClickListener mClickOnUpToParent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListenerUpToParent != null) {
                mListenerUpToParent.onUpToParent();
            }
        }
    };

    public interface ListenerUpToParent {
        void onUpToParent();
    }

    public AdapterCMSItems(Context context, LayoutInflater inflater, Stack<StackCMSHierarchy> stackCMSHierarchy) {
        mContext = context;
        mInflater = inflater;
        mStackCMSHierarchy = stackCMSHierarchy;
        mData = new ArrayList<>();
    }

    public void setListenerUpToParent(ListenerUpToParent listener) {
        mListenerUpToParent = listener;
    }

    /**
     * Does not notify; the caller notifies once the folder is filled.
     */
    public void clear() {
        mData.clear();
    }

    /**
     * Does not notify; the caller notifies once the folder is filled.
     */
    public void addItem(CMSItemWrapper item) {
        mData.add(item);
    }

    public void setTitleUpToParent(String title) {
        mTitleUpToParent = title;
    }

    @Override
    public void notifyDataSetChanged() {
        isVisibleUpToParent = !mStackCMSHierarchy.isEmpty();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size() + (isVisibleUpToParent ? 1 : 0);
    }

    /**
     * Null for the "Up to" row.
     */
    @Override
    public CMSItemWrapper getItem(int position) {
        if (isVisibleUpToParent) {
            return position == 0 ? null : mData.get(position - 1);
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isVisibleUpToParent && position == 0 ? TYPE_UP_TO_PARENT : TYPE_CMS_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_UP_TO_PARENT) {
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                convertView.setOnClickListener(mClickOnUpToParent);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(mTitleUpToParent);
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cms, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image_cms);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_cms);
            holder.tvAnnotation = (TextView) convertView.findViewById(R.id.tv_annotation_cms);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CMSItemWrapper item = getItem(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvAnnotation.setText(item.getAnnotation());
        Picasso.with(mContext).load(item.getImage())
                .placeholder(R.drawable.stub_photo)
                .error(R.drawable.stub_photo)
                .into(holder.ivImage);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvAnnotation;
    }
}
