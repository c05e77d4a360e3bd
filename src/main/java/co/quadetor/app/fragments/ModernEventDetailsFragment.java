/*
 * Shows one event's detail screen: a background logo above a paged grid of menu entries whose taps
 * open a content page, a timeline or a shop screen. The event id comes from the fragment
 * arguments. onActivityCreated asks PackApi for two menu lists and reads the event from the local
 * ORM store, fetching it from the server only when no stored copy exists. All results come back
 * through one PackApi listener, switched on integer codes, which fills the grid, refreshes the
 * logo and may open an intro content page on first run. Loading flags, shared between the listener
 * and the tap handler, decide what a tap or a late result may do.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.CMSActivity;
import co.quadetor.app.activity.EventDetailsActivity;
import co.quadetor.app.activity.ListShopItemsActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.adapters.wrappers.MenuItemEventDetails;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.CMSMenuItemResponseWrapper;
import co.quadetor.app.api.wrappers.EventResponseWrapper;
import co.quadetor.app.api.wrappers.ListMenuItemsResponseWrapper;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.utils.ModernGridMenuWrapper;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.GridMenu;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class ModernEventDetailsFragment extends Fragment {

    /**
     * Passed with every request this fragment makes and compared in onFinish, so finished results
     * tagged otherwise are ignored.
     */
    public static final String TAG = "EventDetailsFragment";
    private static final String EVENT_ID = "event_id";

    /**
     * Taken from the arguments and 0 when none were given. It is used for every request and for
     * the timeline and shop intents instead of mEvent's id.
     */
    private int mEventId;
    /**
     * Must be above 0 before finish code 10 or 18 will request an intro page.
     */
    private int mIntroCmsId;
    /**
     * Set by start code 13 and cleared by finish code 10. While set, taps on content entries only
     * show a hint, and finish code 18 leaves the intro request to finish code 10.
     */
    private boolean isLoadingCMSMenuItems;
    /**
     * Set by start code 23 and cleared by finish code 18. While set, updateData returns without
     * touching the logo.
     */
    private boolean isLoadingEventDetails;
    /**
     * True between onStart and onStop. A finished intro page opens only while this is true.
     */
    private boolean isVisible;
    /**
     * Created by start code 14 and kept so that finish code 11 can dismiss it and clear the field.
     */
    private ProgressDialog mProgressDialog;

    private FrameLayout flProgress;
    private RelativeLayout rlRoot;
    private RelativeLayout rlContent;
    private ImageView ivBackgroundLogo;

    private GridMenu mGridMenu;
    private ModernGridMenuWrapper mGridMenuWrapper;
    private CirclePageIndicator mCirclePageIndicator;

    private ORMUtilDB mOrmDB;

    private EventStruct mEvent;

    public ModernEventDetailsFragment() {}

    public static ModernEventDetailsFragment newInstance(int eventId) {
        ModernEventDetailsFragment fragment = new ModernEventDetailsFragment();
        Bundle data = new Bundle();
        data.putInt(EVENT_ID, eventId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getArguments() != null) {
            // A missing key also falls back to 0.
            mEventId = getArguments().getInt(EVENT_ID, 0);
        }
        mOrmDB = ORMUtilDB.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rlRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modern_event_details, null);
        flProgress = (FrameLayout) rlRoot.findViewById(R.id.loading_data);
        rlContent = (RelativeLayout) rlRoot.findViewById(R.id.rl_content);
        ivBackgroundLogo = (ImageView) rlRoot.findViewById(R.id.iv_background_logo);
        mGridMenu = (GridMenu) rlRoot.findViewById(R.id.grid_menu);
        mCirclePageIndicator = (CirclePageIndicator) rlRoot.findViewById(R.id.circle_page_indicator);
        // The indicator draws white filled and outlined dots, and the page colour's alpha is 0, so
        // the other pages show no fill.
        mCirclePageIndicator.setRadius(6f);
        mCirclePageIndicator.setFillColor(Color.parseColor("#ffffff"));
        mCirclePageIndicator.setStrokeColor(Color.parseColor("#ffffff"));
        mCirclePageIndicator.setPageColor(Color.parseColor("#00000000"));
        // The wrapper owns the grid's entries. The menu result fills it, and taps come back
        // through mClickOnItemMenu as grid positions.
        mGridMenuWrapper = new ModernGridMenuWrapper(getParentActivity());
        mGridMenuWrapper.setGridMenu(mGridMenu);
        mGridMenuWrapper.setOnItemClickListener(mClickOnItemMenu);
        return rlRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // After recreation onAttach runs before the new activity has its PackApi, so the listener
        // is added here as well.
        getApiHelper().addListener(mListenerApi);
        // Both list requests are sent on every onActivityCreated, whether or not the event is
        // already stored.
        getApiHelper().getListMenuItems(mEventId, TAG);
        getApiHelper().getListCMSMenuItems(mEventId, TAG);

        // An event that is not stored comes back with id 0, and the check below relies on that.
        mEvent = mOrmDB.getEventById(mEventId);
        // Read from the cached copy, and again by finish code 18 for an event fetched below. The
        // CMS-list result later uses it to decide whether to fetch an intro page.
        mIntroCmsId = mEvent.getIntroCmsId();
        // With a stored copy the content shows at once. Otherwise the server fetch shows the
        // progress view through start code 23, and finish code 18 hides it.
        if (mEvent.getId() > 0) {
            showProgressAnimation(false);
            updateData();
        } else {
            getApiHelper().getEvent(mEventId, TAG);
        }
    }

    /**
     * Rereads the event from the store instead of taking it from a response, so it shows whatever
     * the fetch saved. It does nothing while the id is 0 or the event fetch is running. A blank
     * logo URL hides the image instead of loading it.
     */
    public void updateData() {
        mEvent = mOrmDB.getEventById(mEventId);
        if (mEvent.getId() == 0 || isLoadingEventDetails) return;
        if (!TextUtils.isEmpty(mEvent.getEventBackgroundLogoUrl())) {
            ivBackgroundLogo.setVisibility(View.VISIBLE);
            Picasso.with(getParentActivity()).load(mEvent.getEventBackgroundLogoUrl())
                    .into(ivBackgroundLogo);
        } else {
            ivBackgroundLogo.setVisibility(View.GONE);
        }
    }

    /**
     * true hides the content and shows the progress frame; false does the reverse.
     */
    private void showProgressAnimation(boolean show) {
        if (show) {
            rlContent.setVisibility(View.GONE);
            flProgress.setVisibility(View.VISIBLE);
        } else {
            rlContent.setVisibility(View.VISIBLE);
            flProgress.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        rlContent.setVisibility(View.VISIBLE);
        flProgress.setVisibility(View.GONE);
    }

    /**
     * The listener is registered on attach and removed on detach, so results arrive only while
     * attached. Since the instance is retained, it registers again with each new host's PackApi,
     * from onActivityCreated when that PackApi did not exist yet at attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getApiHelper() != null) {
            getApiHelper().addListener(mListenerApi);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getApiHelper() != null) {
            getApiHelper().removeListener(mListenerApi);
        }
    }

    /**
     * Goes through the host, so it needs an attached EventDetailsActivity. The host's PackApi may
     * be null, which is why onAttach and onDetach check for it.
     */
    private PackApi getApiHelper() {
        return getParentActivity().getPackApi();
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
     * Returns null when detached. The cast requires the host to be an EventDetailsActivity.
     */
    private EventDetailsActivity getParentActivity() {
        EventDetailsActivity activity = null;
        if (getActivity() != null) {
            activity = (EventDetailsActivity) getActivity();
        }
        return activity;
    }

    /**
     * Adds one entry with its title in upper case, then rebuilds the pages and rebinds the
     * indicator. The item needs a non-null title and custom type.
     */
    private void addMenuItem(CommonMenuItem commonMenuItem) {
        mGridMenuWrapper.addItem(new MenuItemEventDetails(
                commonMenuItem.getId(),
                commonMenuItem.getSourceId(),
                commonMenuItem.getTitle().toUpperCase(),
                commonMenuItem.getCustomType(),
                0,
                commonMenuItem.getImageUrl()
        ));
        mGridMenuWrapper.populate();
        mGridMenuWrapper.setPageIndicator(mCirclePageIndicator);
    }

    /**
     * Appends the entries in list order after any already present, then rebuilds the pages once.
     */
    private void addMenuItems(List<CommonMenuItem> listCommonMenuItems) {
        for (CommonMenuItem item : listCommonMenuItems) {
            mGridMenuWrapper.addItem(new MenuItemEventDetails(
                    item.getId(),
                    item.getSourceId(),
                    item.getTitle().toUpperCase(),
                    item.getCustomType(),
                    0,
                    item.getImageUrl()
            ));
        }
        mGridMenuWrapper.populate();
        mGridMenuWrapper.setPageIndicator(mCirclePageIndicator);
    }

    /**
     * Chooses a screen by the entry's custom type. cms_item opens CMSActivity with the entry's
     * source id and title unless the content list is still loading. timeline and shop pass
     * mEventId. Any other type only shows a toast.
     */
    private void openItemCMSMenu(MenuItemEventDetails menuItem) {
        String typeMenuItem = menuItem.getCustomType();
        if (typeMenuItem.equals("cms_item")) {
            if (isLoadingCMSMenuItems) {
                Tools.showToast(getParentActivity(), getString(R.string.hint_downloading_cms_menu_items), Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(getParentActivity(), CMSActivity.class);
                intent.putExtra("cms_id", menuItem.getSourceId());
                intent.putExtra("cms_title", menuItem.getTitle());
                getParentActivity().startActivity(intent);
            }
        } else if (typeMenuItem.equals("timeline")) {
            Intent intent = new Intent(getParentActivity(), TimelineActivity.class);
            // mEventId, because the loaded event's id is 0 while the event is not stored yet.
            intent.putExtra("event_id", mEventId);
            // mEvent was read in onActivityCreated, before any tap can reach this point.
            intent.putExtra("event_name", mEvent.getTitle());
            getParentActivity().startActivity(intent);
        } else if (typeMenuItem.equals("shop")) {
            Intent intent = new Intent(getParentActivity(), ListShopItemsActivity.class);
            intent.putExtra("event_id", mEventId);
            getParentActivity().startActivity(intent);
        } else {
            Tools.showToast(getParentActivity(), "No actions", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Maps a grid position back to its entry and opens it.
     */
    private ModernGridMenuWrapper.OnItemClickListener mClickOnItemMenu =
            new ModernGridMenuWrapper.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openItemCMSMenu(mGridMenuWrapper.getItem(position));
                }
            };

    /**
     * onStart switches on the code alone, while onFinish first drops results whose tag is not TAG.
     */
    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
        @Override
        public void onStart(int code, String tag) {
            switch (code) {
                case 23:
                    isLoadingEventDetails = true;
                    showProgressAnimation(true);
                    break;
                case 14:
                    mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
                    break;
                case 13:
                    isLoadingCMSMenuItems = true;
                    break;
            }
        }

        @Override
        public void onFinish(int code, BaseResponseWrapper struct, String tag) {
            if (tag.equals(TAG)) {
                switch (code) {
                    case 9:
                        ListMenuItemsResponseWrapper listMenuItemsResponse = (ListMenuItemsResponseWrapper) struct;
                        // Cleared first so that a repeated result replaces the grid instead of
                        // appending to it.
                        mGridMenuWrapper.clear();
                        // Fall back to the cached menu when the request failed
                        List<CommonMenuItem> listCommonMenuItems;
                        if (listMenuItemsResponse.getStatus() == 200) {
                            listCommonMenuItems = listMenuItemsResponse.getListMenuItems();
                        } else {
                            listCommonMenuItems = mOrmDB.getCommonMenuItemsByEventId(mEventId);
                        }
                        // A timeline entry is always shown, added first if the server sent none
                        boolean isTimelineItem = false;
                        for (CommonMenuItem item : listCommonMenuItems) {
                            if (item.getCustomType().equals("timeline")) {
                                isTimelineItem = true;
                                break;
                            }
                        }
                        // The timeline is added before addMenuItems, so it takes the first slot.
                        // For example, a server list of [A, B] becomes [TIMELINE, A, B], while a
                        // list that already holds a timeline keeps its own order.
                        if (!isTimelineItem) {
                            CommonMenuItem commonMenuItem = new CommonMenuItem();
                            commonMenuItem.setTitle("Timeline");
                            commonMenuItem.setCustomType("timeline");
                            addMenuItem(commonMenuItem);
                        }
                        addMenuItems(listCommonMenuItems);
                        // A grid with one entry is skipped and that entry opens at once. Traced:
                        // an empty list gives only the added timeline, so the count is 1 and the
                        // timeline opens. A one-item list without a timeline gives 2 entries, and
                        // nothing opens.
                        if (mGridMenuWrapper.getCountItems() == 1) {
                            openItemCMSMenu(mGridMenuWrapper.getItem(0));
                        }
                        break;
                    case 11:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        updateData();
                        break;
                    case 10:
                        isLoadingCMSMenuItems = false;
                        // The intro is requested only after the content list has finished loading,
                        // the event has an intro id, and Tools reports a first run.
                        if (getApiHelper() != null && mIntroCmsId > 0 && Tools.isFirstRun(getParentActivity())) {
                            getApiHelper().getCMSMenuItem(mEventId, mIntroCmsId, TAG);
                        }
                        break;
                    case 18:
                        isLoadingEventDetails = false;
                        // The progress view is hidden before the status is checked, so it goes
                        // away on success and on failure.
                        showProgressAnimation(false);
                        EventResponseWrapper eventResponse = (EventResponseWrapper) struct;
                        if (eventResponse.getStatus() == 200) {
                            updateData();
                            // The intro id of an event stored only now: when finish code 10 came
                            // first, it saw none and asked for no intro.
                            mIntroCmsId = mEvent.getIntroCmsId();
                            // If this result arrives while the content list is still loading, the
                            // request is skipped here, and finish code 10 makes it later using the
                            // id just set. Either way, whichever of the two results arrives second
                            // asks for the intro.
                            if (!isLoadingCMSMenuItems && mIntroCmsId > 0 && Tools.isFirstRun(getParentActivity())) {
                                getApiHelper().getCMSMenuItem(mEventId, mIntroCmsId, TAG);
                            }
                        } else {
                            showContent();
                            Tools.showToast(getParentActivity(), getString(R.string.error_network_connection), Toast.LENGTH_LONG);
                        }
                        break;
                    case 21:
                        CMSMenuItemResponseWrapper cmsMenuItemResponse = (CMSMenuItemResponseWrapper) struct;
                        // Tools.setFirstRun is called only on this path, that is, when a 200
                        // result arrives while the fragment is started. A result arriving while
                        // stopped opens nothing and leaves the first-run state alone.
                        if (cmsMenuItemResponse.getStatus() == 200 && isVisible) {
                            Tools.setFirstRun(getParentActivity());
                            Intent intent = new Intent(getParentActivity(), CMSActivity.class);
                            intent.putExtra("cms_id", cmsMenuItemResponse.getCMSMenuItem().getId());
                            intent.putExtra("cms_title", cmsMenuItemResponse.getCMSMenuItem().getTitle());
                            getParentActivity().startActivity(intent);
                        }
                        break;
                }
            }
        }
    };
}
