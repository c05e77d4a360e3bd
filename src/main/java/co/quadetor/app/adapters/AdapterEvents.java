/*
 * Binds a list of event wrappers to list rows, with an optional loading footer after the last
 * event. Callers fill it with addItem, then turn the footer on or off with setVisibleFooter.
 * getCount and getItemViewType both read the data size and the footer flag, so any position at or
 * past the data size is treated as the footer. Every row inflates the same layout, which holds
 * both an event block and a progress block. getView shows one block and hides the other by view
 * type, so a recycled row can serve either type.
 */
package co.quadetor.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.EventWrapper;
import co.quadetor.app.views.CustomImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterEvents extends BaseAdapter {

    /**
     * Events in display order; positions below its size map one-to-one onto event rows.
     */
    private List<EventWrapper> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Whether the footer row is counted; it adds a row only when mData is not empty.
     */
    private boolean isVisibleFooter;

    private final static int TYPE_MAX_COUNT = 2;
    private final static int TYPE_EVENT = 0;
    private final static int TYPE_LOADING_MESSAGE = 1;

    public AdapterEvents(Context context, LayoutInflater layoutInflater) {
        mContext = context;
        mInflater = layoutInflater;
        mData = new ArrayList<>();
    }

    /**
     * Does not notify the list, so after adding items the caller must call notifyDataSetChanged
     * for the rows to appear.
     */
    public void addItem(EventWrapper eventWrapper) {
        mData.add(eventWrapper);
    }

    public int size() {
        return mData.size();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setVisibleFooter(boolean visibleFooter) {
        this.isVisibleFooter = visibleFooter;
        notifyDataSetChanged();
    }

    /**
     * For example, 10 events with the footer visible give 11 rows, and position 10 is the footer;
     * with no events the count is 0 even when the footer is visible.
     */
    @Override
    public int getCount() {
        // one extra row for the loading footer when it is shown and there is data
        return mData.size() + ((mData.size() == 0 || !isVisibleFooter) ? 0 : 1);
    }

    @Override
    public EventWrapper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are added or removed before a
        // row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row only shows the spinner and has no item, so it takes no tap.
        return getItemViewType(position) != TYPE_LOADING_MESSAGE;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 events, positions 0 to 9 are events, and position 10, present only when the
        // footer is counted, is the loading row.
        return position < mData.size() ? TYPE_EVENT : TYPE_LOADING_MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int typeItem = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Both view types share one layout, so every converted view carries a holder with both
            // blocks filled in, whichever type first created it.
            convertView = mInflater.inflate(R.layout.item_event, null);
            holder.mViewHolderEvent.llEvent = (LinearLayout) convertView.findViewById(R.id.ll_event);
            holder.mViewHolderEvent.tvTime = (TextView) holder.mViewHolderEvent.llEvent.findViewById(R.id.tv_time);
            holder.mViewHolderEvent.tvTitleEvent = (TextView) holder.mViewHolderEvent.llEvent.findViewById(R.id.tv_title_event);
            holder.mViewHolderEvent.tvLocation = (TextView) holder.mViewHolderEvent.llEvent.findViewById(R.id.tv_location);
            holder.mViewHolderEvent.tvCountUnreadMessages = (TextView) holder.mViewHolderEvent.llEvent.findViewById(R.id.tv_count_unread_messages);
            holder.mViewHolderEvent.ivLocationIcon = (ImageView) holder.mViewHolderEvent.llEvent.findViewById(R.id.location_icon);
            holder.mViewHolderEvent.ivEventLogo = (CustomImageView) holder.mViewHolderEvent.llEvent.findViewById(R.id.iv_event_logo);

            holder.mViewHolderProgress.rlProgress = (RelativeLayout) convertView.findViewById(R.id.rl_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (typeItem) {
            case TYPE_EVENT:
                // Reached only for positions below the data size, so the index is in range.
                EventWrapper item = mData.get(position);
                // Visibility is reset on every bind because a recycled row may last have shown the
                // footer.
                holder.mViewHolderEvent.llEvent.setVisibility(View.VISIBLE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.GONE);

                holder.mViewHolderEvent.tvTime.setText(item.getTime());
                holder.mViewHolderEvent.tvTitleEvent.setText(item.getTitle());
                holder.mViewHolderEvent.tvLocation.setText(item.getLocationAddress());
                holder.mViewHolderEvent.tvCountUnreadMessages.setText(item.getUnreadedActionsCountAsString());
                // A count of zero picks the no-unread background; any other count picks the unread
                // one.
                holder.mViewHolderEvent.tvCountUnreadMessages.setBackgroundResource(item.getUnreadedActionsCount() == 0 ? R.drawable.no_unread_actions : R.drawable.unread_actions);
                // The icon hides when the address is null or empty, matching a blank location
                // line.
                holder.mViewHolderEvent.ivLocationIcon.setVisibility(TextUtils.isEmpty(item.getLocationAddress()) ? View.GONE : View.VISIBLE);
                // The time colour comes from the time range string: "past" and "today" each get
                // their own colour, and every other value, including unknown ones, gets the future
                // colour.
                if (item.getTimeRange().equals("past")) {
                    holder.mViewHolderEvent.tvTime.setTextColor(mContext.getResources().getColor(R.color.past_events));
                } else if (item.getTimeRange().equals("today")) {
                    holder.mViewHolderEvent.tvTime.setTextColor(mContext.getResources().getColor(R.color.present_events));
                } else {
                    holder.mViewHolderEvent.tvTime.setTextColor(mContext.getResources().getColor(R.color.future_events));
                }
                // A row with no logo URL hides the image; otherwise the view is sized from the
                // wrapper's width and height before Picasso loads into it, showing the stub while
                // loading and on failure.
                if (TextUtils.isEmpty(item.getEventLogoUrl())) {
                    holder.mViewHolderEvent.ivEventLogo.setVisibility(View.GONE);
                } else {
                    holder.mViewHolderEvent.ivEventLogo.setVisibility(View.VISIBLE);
                    holder.mViewHolderEvent.ivEventLogo.setSize(item.getEventLogoWidth(), item.getEventLogoHeight());

                    Picasso.with(mContext)
                            .load(item.getEventLogoUrl())
                            .placeholder(R.drawable.stub_photo)
                            .error(R.drawable.stub_photo)
                            .into(holder.mViewHolderEvent.ivEventLogo);
                }
                break;
            case TYPE_LOADING_MESSAGE:
                // The footer only swaps visibility; the event fields keep whatever an earlier bind
                // left in them, hidden.
                holder.mViewHolderEvent.llEvent.setVisibility(View.GONE);
                holder.mViewHolderProgress.rlProgress.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Holds both row blocks so one tag lookup serves either view type.
     */
    public class ViewHolder {
        public ViewHolderEvent mViewHolderEvent = new ViewHolderEvent();
        public ViewHolderProgress mViewHolderProgress = new ViewHolderProgress();

        public class ViewHolderEvent {
            public LinearLayout llEvent;
            public TextView tvTime;
            public TextView tvTitleEvent;
            public TextView tvLocation;
            public TextView tvCountUnreadMessages;
            public ImageView ivLocationIcon;
            public CustomImageView ivEventLogo;
        }

        public class ViewHolderProgress {
            public RelativeLayout rlProgress;
        }
    }
}
