/*
 * Stand-in for the TwoWayView library (not served by any registry): a small replacement that shows
 * all of its adapter's views in one horizontally scrolling row, rebuilt whenever the adapter's data
 * changes, and reports a click on an item to the item click listener (with a null parent, as this
 * is no AdapterView).
 */
package org.lucasr.twowayview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayView extends HorizontalScrollView {

    private final LinearLayout mItems;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    // The adapter is observed only while attached, so a view dropped with its screen does not
    // stay registered on an adapter that outlives it.
    private boolean mAttached;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        // Always horizontal, whatever the layout attributes say, unlike the real TwoWayView, whose
        // orientation can be set from them.
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && mAttached) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null && mAttached) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            fill();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }

    private void fill() {
        mItems.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // No view is recycled: each item's view is made anew with a null convertView on every
            // refill, where the real view reuses views.
            View view = mAdapter.getView(position, null, mItems);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            mItems.addView(view);
        }
    }
}
