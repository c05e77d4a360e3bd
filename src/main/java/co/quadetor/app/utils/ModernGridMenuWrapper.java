/*
 * Holds a list of menu items, builds one inflated view per item inside a GridMenu, and keeps a
 * page indicator in step with the menu's paging. Callers add items and then call populate to
 * rebuild the views; a click reports the item's position in the list to the registered listener.
 * The indicator gets its page count from the current list size, through a pager that is never
 * shown. setGridMenu must come before clear, show, hide and populate, and setPageIndicator must
 * come before any paging callback.
 */
package co.quadetor.app.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.MenuItemEventDetails;
import co.quadetor.app.views.GridMenu;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ModernGridMenuWrapper implements GridMenu.GridMenuListener {

	private GridMenu mGridMenu;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MenuItemEventDetails> mData;
	private PageIndicator mPageIndicator;
	private OnItemClickListener mItemClickListener;
	/**
	 * Page index pushed to the indicator; it starts at 0 and moves by one per paging callback,
	 * with no bound applied here.
	 */
	private int mCurrentPage;

	public ModernGridMenuWrapper(Context context) {
		mContext = context;
		mInflater = Tools.getLayoutInflater(context);
		mData = new ArrayList<MenuItemEventDetails>();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setGridMenu(GridMenu gridMenu) {
		mGridMenu = gridMenu;
		mGridMenu.setGridMenuListener(this);
	}

	public void setPageIndicator(PageIndicator pageIndicator) {
		mPageIndicator = pageIndicator;
		// The pager is not added to any view here; it exists only so the indicator can ask its
		// adapter for a page count.
		ViewPager fakeViewPager = new ViewPager(mContext);
		fakeViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return false;
			}

			// The count is computed from the live list with N items per page: 0 items give
			// (-1/N)+1 = 1 page, because integer division truncates toward zero; N items give 1
			// page and N+1 give 2.
			@Override
			public int getCount() {
				// Six menu items per page
				return ((mData.size() - 1) / GridMenu.COUNT_ELEMENTS_PER_PAGE) + 1;
			}
		});
		mPageIndicator.setViewPager(fakeViewPager);
	}

	public void addItem(MenuItemEventDetails item) {
		mData.add(item);
	}

	public MenuItemEventDetails getItem(int index) {
		return mData.get(index);
	}

	public int getCountItems(){
		return mData.size();
	}
	
	public void clear() {
		mData.clear();
		mGridMenu.removeAllViews();
	}

	public void show() {
		mGridMenu.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mGridMenu.setVisibility(View.GONE);
	}

	public void populate() {
		MenuItemEventDetails item;
		// Views are rebuilt from scratch on each call, so items added since the last call appear
		// only after populate runs again.
		mGridMenu.removeAllViews();
		for (int i = 0; i < mData.size(); i++) {
			item = mData.get(i);
			View view = getView(i);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.tvTitleMenuItem.setText(item.getTitle());
			mGridMenu.addView(view);
		}
	}

	private View getView(final int index) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(
				R.layout.modern_item_menu_item_event_details, null);
		holder.tvTitleMenuItem = (TextView) view
				.findViewById(R.id.tv_title_menu_item);
		view.setTag(holder);
		// The listener is read at click time, so one set after populate still gets clicks; index
		// is the item's position in mData.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(index);
				}
			}
		});
		return view;
	}

	public MenuItemEventDetails getMenuItemByCustomType(String customType) {
		MenuItemEventDetails menuItem = null;
		for (MenuItemEventDetails item : mData) {
			if (item.getCustomType().equals(customType)) {
				menuItem = item;
				break;
			}
		}
		return menuItem;
	}

	public class ViewHolder {
		public TextView tvTitleMenuItem;
	}

	public interface OnItemClickListener {
		public void onItemClick(int index);
	}

	@Override
	public void onGoToNextPage() {
		mCurrentPage++;
		mPageIndicator.setCurrentItem(mCurrentPage);
	}

	@Override
	public void onGoToPreviousPage() {
		mCurrentPage--;
		mPageIndicator.setCurrentItem(mCurrentPage);
	}
}
