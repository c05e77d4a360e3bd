/*
 * Shows the shop items for one event id, loaded through the PackApi owned by the hosting
 * ListShopItemsActivity. newInstance puts the event id in the arguments and onCreate reads it
 * back, building an adapter that has a data-set observer and a row-details callback.
 * onActivityCreated binds the list, registers the API listener and requests the items. The
 * listener shows a progress layout and a refresh spinner while loading, and fills the adapter when
 * the request finishes. notifyDataSetChanged then fires the observer, which picks either the list
 * or the empty-list text. Tapping a row, or using the adapter's details callback, opens
 * ShopItemDetailsActivity with the event id and the item id.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.activity.ListShopItemsActivity;
import co.quadetor.app.activity.ShopItemDetailsActivity;
import co.quadetor.app.adapters.AdapterShopItems;
import co.quadetor.app.adapters.wrappers.ShopItemWrapper;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.ListShopItemsResponseWrapper;
import co.quadetor.app.structs.ShopItemStruct;
import co.quadetor.app.utils.Tools;

public class ListShopItemsFragment extends Fragment {
	
	public static final String TAG = "ListShopItemsFragment";
	
	private static final String EVENT_ID = "event_id";
	
	/**
	 * Set true when a load starts and false after the results are copied into the adapter; it
	 * drives the refresh menu item's spinner.
	 */
	private boolean isLoadingShopItems;
	
	private AdapterShopItems mAdapterShopItems;
	/**
	 * Saved in onCreateOptionsMenu so the refresh item can be swapped later; it is null until the
	 * menu is created, and setRefreshMenuItem checks for that.
	 */
	private Menu mOptionsMenu;
	
	/**
	 * Stays 0 when the fragment has no arguments; it is sent with every items request and passed
	 * on to the details screen.
	 */
	private int mEventId;
	
	private LinearLayout llRoot;
	private ListView lvListShopItems;
	private TextView tvEmptyList;
	private FrameLayout flProgressLayout;
	
	/**
	 * Both this callback and the row click listener resolve the wrapper at the position and open
	 * the details screen by its id.
	 */
	private AdapterShopItems.ListenerShopItems mListenerShopItems = new AdapterShopItems.ListenerShopItems() {
		
		@Override
		public void onShowDetails(int position) {
			ShopItemWrapper shopItemWrapper = mAdapterShopItems.getItem(position);
			showDetails(shopItemWrapper.getId());
		}
	};
	
	/**
	 * Fires after the adapter is refilled, replacing the progress layout with the list or with the
	 * empty text, depending on the item count.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		
		public void onChanged() {
			super.onChanged();
			setStateEmptyList();
		}
	};
	
	private AdapterView.OnItemClickListener mClickOnItemListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShopItemWrapper shopItemWrapper = mAdapterShopItems.getItem(position);
			showDetails(shopItemWrapper.getId());
		}
	};
	
	/**
	 * Only method code 17 in onStart and 14 in onFinish are handled; any other code falls through
	 * to the empty default branch.
	 */
	private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
		
		@Override
		public void onStart(int method, String tag) {
			switch (method) {
			case 17:
				isLoadingShopItems = true;
				setRefreshMenuItem(isLoadingShopItems);
				setListShownNoAnimation(false);
				break;

			default:
				break;
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onFinish(int method, BaseResponseWrapper responseStruct, String tag) {
			switch (method) {
			case 14:
				ListShopItemsResponseWrapper wrapper = (ListShopItemsResponseWrapper) responseStruct;
				// Cleared first so that a refresh replaces the old rows rather than appending to
				// them.
				mAdapterShopItems.clear();
				for (ShopItemStruct shopItemStruct : wrapper.getListShopItems()) {
					ShopItemWrapper shopItemWrapper = new ShopItemWrapper();
					shopItemWrapper.setId(shopItemStruct.getId());
					shopItemWrapper.setTitle(shopItemStruct.getTitle());
					// Two decimals are kept, so 12.5 becomes "$ 12.50"; String.format uses the
					// default locale, so the decimal separator can differ.
					shopItemWrapper.setPrice(String.format("$ %.2f", shopItemStruct.getPrice()));
					// Only the first image's small URL is used; an item without images keeps no
					// image URL.
					if (shopItemStruct.getImages().size() > 0) {
						shopItemWrapper.setImageUrl(shopItemStruct.getImages().get(0).getSmall());
					}
					mAdapterShopItems.addItem(shopItemWrapper);
				}
				isLoadingShopItems = false;
				// The list is shown first, then notifyDataSetChanged runs the observer, which
				// hides the list again and shows the empty text when there are zero items.
				setListShownNoAnimation(true);
				setRefreshMenuItem(isLoadingShopItems);
				mAdapterShopItems.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The event id goes into the arguments bundle so that onCreate can read it back after the
	 * fragment is recreated.
	 */
	public static ListShopItemsFragment newInstance(int eventId) {
		ListShopItemsFragment fragment = new ListShopItemsFragment();
		Bundle args = new Bundle();
		args.putInt(EVENT_ID, eventId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		if (getArguments() != null) {
			mEventId = getArguments().getInt(EVENT_ID, 0);
		}
		
		LayoutInflater layoutInflater = Tools.getLayoutInflater(getParentActivity());
		mAdapterShopItems = new AdapterShopItems(getParentActivity(), layoutInflater);
		mAdapterShopItems.registerDataSetObserver(mDataSetObserver);
		mAdapterShopItems.setListenerShopItems(mListenerShopItems);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_shop_items, null);
		lvListShopItems = (ListView) llRoot.findViewById(R.id.lv_list_shop_items);
		tvEmptyList = (TextView) llRoot.findViewById(R.id.tv_empty_list);
		flProgressLayout = (FrameLayout) llRoot.findViewById(R.id.loading_data);
		return llRoot;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance keeps the adapter and event id across configuration changes, and
		// onCreate is skipped for it.
		setRetainInstance(true);
		
		lvListShopItems.setAdapter(mAdapterShopItems);
		lvListShopItems.setOnItemClickListener(mClickOnItemListener);
		
		// After recreation onAttach runs before the new activity has its PackApi, so the listener
		// is added here as well.
		getApiHelper().addListener(mListenerApi);
		// A fresh request is issued each time the activity is created, including after recreation.
		getApiHelper().getShopItems(mEventId, TAG);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host's PackApi may not exist yet at this point, so the listener is only added when
		// it does.
		if (getApiHelper() != null) {
			getApiHelper().addListener(mListenerApi);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (getApiHelper() != null) {
			getApiHelper().removeListener(mListenerApi);
		}
	}
	
	/**
	 * Returns null when the fragment is detached; the cast requires the host to be a
	 * ListShopItemsActivity.
	 */
	private ListShopItemsActivity getParentActivity() {
		ListShopItemsActivity parentActivity = null;
		if (getActivity() != null) {
			parentActivity = (ListShopItemsActivity) getActivity();
		}
		return parentActivity;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mOptionsMenu = menu;
		inflater.inflate(R.menu.menu_shop_items, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.ic_action_refresh:
			// Refresh re-requests the same event's items; the API listener then drives the spinner
			// and the list again.
			getApiHelper().getShopItems(mEventId, TAG);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	// Set refresh menu item - on(true) and off(false)
	private void setRefreshMenuItem(boolean refreshing) {
		if (mOptionsMenu != null) {
			MenuItem refreshItem = mOptionsMenu.findItem(R.id.ic_action_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
				} else {
					MenuItemCompat.setActionView(refreshItem, null);
				}
			}
		}
	}
	
	/**
	 * Needs the fragment to be attached, because the parent activity is dereferenced without a
	 * null check.
	 */
	private PackApi getApiHelper() {
		return getParentActivity().getPackApi();
	}
	
	/**
	 * The empty text is hidden in both states; passing false shows only the progress layout.
	 */
	private void setListShownNoAnimation(boolean shown) {
		tvEmptyList.setVisibility(View.GONE);
		if (shown) {
			lvListShopItems.setVisibility(View.VISIBLE);
			flProgressLayout.setVisibility(View.GONE);
		} else {
			lvListShopItems.setVisibility(View.GONE);
			flProgressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The progress layout is always hidden here, because the observer only runs after a load.
	 */
	private void setStateEmptyList() {
		flProgressLayout.setVisibility(View.GONE);
		if (mAdapterShopItems.getCount() == 0) {
			tvEmptyList.setVisibility(View.VISIBLE);
			lvListShopItems.setVisibility(View.GONE);
		} else {
			tvEmptyList.setVisibility(View.GONE);
			lvListShopItems.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The details intent carries the event id under the same key as the arguments bundle, plus the
	 * item id under "shop_item_id".
	 */
	private void showDetails(int shopItemId) {
		Intent intent = new Intent(getParentActivity(), ShopItemDetailsActivity.class)
			.putExtra(EVENT_ID, mEventId)
			.putExtra("shop_item_id", shopItemId);
		getParentActivity().startActivity(intent);
	}
}
