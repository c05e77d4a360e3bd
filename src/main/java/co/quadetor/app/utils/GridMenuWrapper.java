/*
 * Keeps an ordered list of menu items and renders them into a GridMenu, one newly inflated tile
 * per item showing a title, an unread-count badge and an icon. Callers set the GridMenu before
 * clear, show, hide or populate, add items, then call populate, which rebuilds every tile. A tile
 * click reports the item's list index to the listener. Six known custom types take their icon from
 * bundled raw resources, and all others load from the item's URL through Picasso.
 */
package co.quadetor.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.adapters.wrappers.MenuItemEventDetails;
import co.quadetor.app.views.GridMenu;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridMenuWrapper {

	/** Icons of menu item types that are bundled with the app rather than loaded from a server */
	private static final Map<String, Integer> menuTypeIcons = new HashMap<String, Integer>();
	
	private Context mContext;
	private LayoutInflater mInflater;
	private GridMenu mGridMenu;
	private OnItemClickListener mItemClickListener;
	/**
	 * List order is tile order, so the index passed to onItemClick can be used directly with
	 * getItem.
	 */
	private List<MenuItemEventDetails> mData;

	public GridMenuWrapper(Context context) {
		mContext = context;
		mInflater = Tools.getLayoutInflater(context);
		mData = new ArrayList<MenuItemEventDetails>();
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		mItemClickListener = clickListener;
	}

	public void setGridMenu(GridMenu gridMenu) {
		mGridMenu = gridMenu;
	}

	public void addItem(MenuItemEventDetails item) {
		mData.add(item);
	}

	public MenuItemEventDetails getItem(int index) {
		return mData.get(index);
	}

	public int getCountItems() {
		return mData.size();
	}

	/**
	 * Empties both the data and the grid; setGridMenu must have been called, or mGridMenu is null.
	 */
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

	/**
	 * Removes all tiles first, so repeated calls never duplicate views. The badge is hidden for a
	 * value of 0, and a value of 3 shows getValueAsString's text.
	 */
	public void populate() {
		mGridMenu.removeAllViews();
		for (int i = 0; i < mData.size(); i++) {
			MenuItemEventDetails item = mData.get(i);
			View convertView = getView(i);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.tvTitleMenuItem.setText(item.getTitle());
			viewHolder.tvCountUnreadMessages
					.setVisibility((item.getValue() == 0) ? View.GONE
							: View.VISIBLE);
			viewHolder.tvCountUnreadMessages.setText(item.getValueAsString());

			// Types in menuTypeIcons use a bundled raw resource, and the rest load from
			// getUrlIcon. Both show the stub icon while loading and on error.
			if (!hasLocalIcon(item.getCustomType())) {
				Picasso.with(mContext).load(item.getUrlIcon())
						.placeholder(R.drawable.stub_menu_icon)
						.error(R.drawable.stub_menu_icon)
						.into(viewHolder.ivMenuIcon);
			} else {
				Picasso.with(mContext)
						.load(getIconByType(item.getCustomType()))
						.placeholder(R.drawable.stub_menu_icon)
						.error(R.drawable.stub_menu_icon)
						.into(viewHolder.ivMenuIcon);
			}

			mGridMenu.addView(convertView);
		}
	}

	/**
	 * Inflated without a parent, so the GridMenu applies its own layout params on addView. The
	 * listener is read when clicked, so one set after populate still works.
	 */
	private View getView(final int index) {
		ViewHolder viewHolder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.item_menu_item_event_details, null);

		viewHolder.tvTitleMenuItem = (TextView) convertView.findViewById(R.id.tv_title_menu_item);
		viewHolder.tvCountUnreadMessages = (TextView) convertView.findViewById(R.id.tv_count_unread_messages);
		viewHolder.ivMenuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
		convertView.setTag(viewHolder);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(index);
				}
			}
		});
		return convertView;
	}

	/**
	 * Stored as each tile's tag so populate reaches the child views without searching again.
	 */
	public class ViewHolder {
		public TextView tvTitleMenuItem;
		public TextView tvCountUnreadMessages;
		public ImageView ivMenuIcon;
	}

	public interface OnItemClickListener {
		void onItemClick(int index);
	}
	
	/**
	 * Linear scan that returns the first item whose custom type equals customType, or null.
	 */
	public MenuItemEventDetails getMenuItemByCustomType(String customType) {
		for (MenuItemEventDetails item: mData) {
			if (item.getCustomType().equals(customType)) {
				return item;
			}
		}
		return null;
	}
	
	private boolean hasLocalIcon(String itemType) {
		return menuTypeIcons.containsKey(itemType);
	}
	
	/**
	 * Falls back to the stub icon for unknown types, though populate calls it only after
	 * hasLocalIcon returns true.
	 */
	private int getIconByType(String itemType) {
		return (!hasLocalIcon(itemType)) ? R.drawable.stub_menu_icon : menuTypeIcons.get(itemType);
	}
	
	static {
		// Filled once at class load. Keys are case-sensitive and must equal getCustomType exactly,
		// so "Map" would miss and load from the URL.
		menuTypeIcons.put("timeline", R.raw.timeline);
		menuTypeIcons.put("shop", R.raw.shop);
		menuTypeIcons.put("map", R.raw.map);
		menuTypeIcons.put("buy_tickets", R.raw.buy_tickets);
		menuTypeIcons.put("attendees", R.raw.attendees);
		menuTypeIcons.put("invite_friends", R.raw.invite_friends);
	}
}
