/*
 * Shows one shop item, chosen by event id and item id: title, description, price, a large image
 * and a horizontal strip of thumbnails. The API listener is added on attach and again in
 * onActivityCreated, and removed on detach. onActivityCreated also starts the fetch. A type 12
 * reply fills the text views and the thumbnail adapter and loads the first big image. Tapping a
 * thumbnail selects it and shows its big image.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.ShopItemDetailsActivity;
import co.quadetor.app.adapters.PreviewShopImagesAdapter;
import co.quadetor.app.adapters.wrappers.ShopImageWrapper;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.ShopItemResponseWrapper;
import co.quadetor.app.structs.ImageStruct;
import co.quadetor.app.structs.ShopItemStruct;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.AspectRatioImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class ShopItemDetailsFragment extends Fragment {

	public static final String TAG = "ShopItemDetailsFragment";

	/**
	 * Argument keys written by newInstance and read in onCreate; a missing key reads as 0.
	 */
	private static final String EVENT_ID = "event_id";
	private static final String SHOP_ITEM_ID = "shop_item_id";

	private FrameLayout flRoot;

	private LinearLayout llShopItemDetails;
	private AspectRatioImageView ivImageShopAction;
	private TwoWayView twvPreviewItemsShopAction;
	private TextView tvDescriptionShopAction;
	private TextView tvPriceShopAction;

	private int mEventId;
	private int mShopItemId;

	private ProgressDialog mProgressDialog;

	private PreviewShopImagesAdapter mPreviewShopImagesAdapter;

	public static ShopItemDetailsFragment newInstance(int eventId, int shopItemId) {
		ShopItemDetailsFragment fragment = new ShopItemDetailsFragment();
		Bundle data = new Bundle();
		data.putInt(EVENT_ID, eventId);
		data.putInt(SHOP_ITEM_ID, shopItemId);
		fragment.setArguments(data);
		return fragment;
	}

	@SuppressWarnings("UnusedParameters")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No menu is added; the two menu overrides below only call super.
		setHasOptionsMenu(false);
		if(getArguments() != null) {
			mEventId = getArguments().getInt(EVENT_ID, 0);
			mShopItemId = getArguments().getInt(SHOP_ITEM_ID, 0);
		}
		// The adapter is made once per instance; each new view gets it attached in
		// onActivityCreated.
		mPreviewShopImagesAdapter = new PreviewShopImagesAdapter(getParentActivity(), Tools.getLayoutInflater(getParentActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		flRoot = (FrameLayout) inflater.inflate(R.layout.fragment_shop_item_details, null);
		llShopItemDetails = (LinearLayout) flRoot.findViewById(R.id.ll_shop_item_details);
		ivImageShopAction = (AspectRatioImageView) flRoot.findViewById(R.id.iv_image_shop_action);
		twvPreviewItemsShopAction = (TwoWayView) flRoot.findViewById(R.id.twv_preview_items_shop_action);
		twvPreviewItemsShopAction.setOnItemClickListener(mClickOnImage);
		tvDescriptionShopAction = (TextView) flRoot.findViewById(R.id.tv_description_shop_action);
		tvPriceShopAction = (TextView) flRoot.findViewById(R.id.tv_price_shop_action);
		return flRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance keeps its fields across configuration changes and onCreate does not
		// run again, but onActivityCreated does, so the item is fetched again for each new
		// activity.
		setRetainInstance(true);
		twvPreviewItemsShopAction.setAdapter(mPreviewShopImagesAdapter);
		// After recreation onAttach runs before the new activity has its PackApi, so the listener
		// is added here as well.
		getApiHelper().addListener(mListenerApi);
		getApiHelper().getShopItem(mEventId, mShopItemId, TAG);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns null when detached; getApiHelper and setTitle depend on this.
	 */
	private ShopItemDetailsActivity getParentActivity() {
		ShopItemDetailsActivity activity = null;
		if(getActivity() != null) activity = (ShopItemDetailsActivity) getActivity();
		return activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The null check covers an activity whose PackApi does not exist yet; the listener is
		// added again in onActivityCreated.
		if(getApiHelper() != null) getApiHelper().addListener(mListenerApi);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removing the listener before the fragment leaves its activity stops replies from
		// reaching views that belong to the old activity.
		if(getApiHelper() != null) getApiHelper().removeListener(mListenerApi);
		// The dialog belongs to the activity being left; the next activity fetches the item again
		// and shows its own.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private PackApi getApiHelper() {
		return getParentActivity().getPackApi();
	}

	private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
		@Override
		public void onStart(int type, String tag) {
			// Unlike the registration screen, neither callback checks the tag. Any type 15 start
			// on this PackApi opens the dialog, and any type 12 finish fills this screen.
			switch (type) {
				case 15:
					if(mProgressDialog == null)
						mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
					break;
			}
		}

		@Override
		public void onFinish(int type, BaseResponseWrapper response, String tag) {
			switch (type) {
				case 12: // shop item loaded
					if(mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					ShopItemResponseWrapper result = (ShopItemResponseWrapper)response;
					if(result.getStatus() == 200) {
						ShopItemStruct shopItem = result.getShopItem();
						List<ImageStruct> listImages = shopItem.getImages();
						setTitle(shopItem.getTitle());
						tvDescriptionShopAction.setText(shopItem.getDescription());
						// Uses the default locale, so 12.5 shows as "$ 12.50", or "$ 12,50" where
						// a comma is the decimal mark.
						tvPriceShopAction.setText(String.format("$ %.2f", shopItem.getPrice()));
						// Clearing first keeps a repeat fetch from doubling the thumbnails. With
						// no images, the large image keeps whatever it showed before.
						mPreviewShopImagesAdapter.clear();
						for (ImageStruct image : listImages) {
							mPreviewShopImagesAdapter.addItem(new ShopImageWrapper(image.getBig(), image.getSmall()));
						}
						mPreviewShopImagesAdapter.notifyDataSetChanged();
						if(listImages.size() > 0) {
							Picasso.with(getParentActivity())
									.load(listImages.get(0).getBig())
									.placeholder(R.drawable.stub_photo)
									.error(R.drawable.stub_photo)
									.into(ivImageShopAction);
							mPreviewShopImagesAdapter.selectItem(0);
						}
					} else {
						// Any status other than 200 hides the whole details block and shows a
						// network error toast.
						hideAllViews();
						Tools.showToast(getParentActivity(), getString(R.string.error_network_connection), Toast.LENGTH_LONG);
					}
					break;
			}
		}
	};

	private void setTitle(String title) {
		// Skipped when detached; the title goes on the activity's support action bar.
		if(getParentActivity() != null) getParentActivity().getSupportActionBar().setTitle(title);
	}

	private void hideAllViews() {
		llShopItemDetails.setVisibility(View.GONE);
	}

	private AdapterView.OnItemClickListener mClickOnImage = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter. The tapped thumbnail is marked selected, and the
			// stub photo shows while its big image loads and if loading fails.
			ShopImageWrapper item = mPreviewShopImagesAdapter.getItem(position);
			mPreviewShopImagesAdapter.selectItem(position);
			Picasso.with(getParentActivity())
					.load(item.getBig())
					.placeholder(R.drawable.stub_photo)
					.error(R.drawable.stub_photo)
					.into(ivImageShopAction);
		}
	};

}
