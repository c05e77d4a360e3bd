/*
 * Shows one event's details and a sliding drawer menu for it, driven by PackApi requests whose
 * results come back through mListenerApi. onActivityCreated registers that listener and asks for
 * the menu items and the CMS menu items. It then either renders the event already stored in
 * ORMUtilDB, or requests it while a spinner replaces the content. Finish results are handled only
 * when their tag is this fragment's TAG, and each view refresh rereads the event from the database
 * through updateData. The flags isLoadingEventDetails and isLoadingCMSMenuItems, plus mIntroCmsId,
 * decide when the view may render, when CMS entries may open, and which finish code asks for the
 * intro CMS page.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import co.quadetor.app.components.SlidingMenuEventDetails;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.utils.GridMenuWrapper;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.views.CustomImageView;
import co.quadetor.app.views.CustomSlidingDrawer;
import co.quadetor.app.views.Switch;

import com.squareup.picasso.Picasso;

import java.util.List;

public class EventDetailsFragment extends Fragment {
    /**
     * Also sent as the request tag to PackApi. onFinish ignores any result carrying another tag,
     * so requests made elsewhere on the same PackApi are not handled here.
     */
    public static final String TAG = "EventDetailsFragment";
    /**
     * Bundle key for the event id. newInstance writes it and onCreate reads it back, falling back
     * to 0.
     */
    private static final String EVENT_ID = "event_id";

    private RelativeLayout rlRoot;
    private ScrollView svContent;
    private FrameLayout flProgress;

    private TextView tvTitleEventDetails;
    private TextView tvTimeEventDetails;
    private TextView tvLocationEventDetails;
    private Switch sSubscribeEventDetails;
    private TextView tvDetailsEvent;
    private LinearLayout llLocationContainer;
    private CustomImageView ivEventLogo;

    private ProgressDialog mProgressDialog;

    private CustomSlidingDrawer mSlidingDrawer;
    private SlidingMenuEventDetails mSlidingMenuEventDetails;

    /**
     * Taken from the arguments in onCreate, and 0 when none were given. Every request and database
     * lookup uses it, even before the event is stored.
     */
    private int mEventId;
    private EventStruct mEvent;
    /**
     * Id of the intro CMS page. A value of 0 or below means there is none, and no intro request is
     * made.
     */
    private int mIntroCmsId;
    /**
     * True from start code 23 until finish code 18. While it is set, updateData leaves the views
     * untouched.
     */
    private boolean isLoadingEventDetails;

    private ORMUtilDB mOrmDB;

    /**
     * True between onStart and onStop. Finish code 21 opens the intro page only while this holds.
     */
    private boolean isVisible;
    /**
     * True from start code 13 until finish code 10. While it is set, CMS entries in the drawer
     * show a hint instead of opening, and finish code 18 leaves the intro request to finish code
     * 10.
     */
    private boolean isLoadingCMSMenuItems;

    /**
     * The id goes into the arguments bundle so that onCreate can read it back after the system
     * recreates the fragment.
     */
    public static EventDetailsFragment newInstance(int eventId) {

        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle data = new Bundle();
        data.putInt(EVENT_ID, eventId);
        fragment.setArguments(data);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There are no options entries: onCreateOptionsMenu and onOptionsItemSelected below only
        // defer to the base class.
        setHasOptionsMenu(false);

        if (getArguments() != null) {
            mEventId = getArguments().getInt(EVENT_ID, 0);
        }

        mOrmDB = ORMUtilDB.getInstance();
        // Built once here. Because the instance is retained, later onCreateView calls hand this
        // same menu a fresh root view rather than creating a new menu.
        mSlidingMenuEventDetails = new SlidingMenuEventDetails(getParentActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rlRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_event_details, null);

        flProgress = (FrameLayout) rlRoot.findViewById(R.id.loading_data);

        svContent = (ScrollView) rlRoot.findViewById(R.id.sv_content);
        tvTitleEventDetails = (TextView) svContent.findViewById(R.id.tv_title_event_details);
        tvTimeEventDetails = (TextView) svContent.findViewById(R.id.tv_time_event_details);
        tvLocationEventDetails = (TextView) svContent.findViewById(R.id.tv_location_event_details);
        sSubscribeEventDetails = (Switch) svContent.findViewById(R.id.s_subscribe_event_details);
        // Every tap sends a subscribe request with the switch's new state; see mClickOnSubscribe.
        sSubscribeEventDetails.setOnClickListener(mClickOnSubscribe);
        tvDetailsEvent = (TextView) svContent.findViewById(R.id.tv_details_event);
        llLocationContainer = (LinearLayout) svContent.findViewById(R.id.ll_location_container);
        ivEventLogo = (CustomImageView) svContent.findViewById(R.id.iv_event_logo);

        mSlidingDrawer = (CustomSlidingDrawer) rlRoot.findViewById(R.id.sliding_drawer);
        // The drawer starts open, but showProgressAnimation can still hide it while the event is
        // being fetched.
        mSlidingDrawer.open();
        // The menu draws its entries into this drawer, and drawer taps reach mClickOnItemMenu.
        mSlidingMenuEventDetails.setRootView(mSlidingDrawer);
        mSlidingMenuEventDetails.setListenerClickOnItem(mClickOnItemMenu);


        return rlRoot;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The instance and its fields survive activity recreation. This method still runs again
        // for the new activity, so the requests below are sent again each time.
        setRetainInstance(true);

        // After recreation onAttach runs before the new activity has its PackApi, so the listener
        // is added here as well.
        getApiHelper().addListener(mListenerApi);

        // Both results are handled in mListenerApi: finish code 9 fills the drawer, and finish
        // code 10 marks the CMS list as loaded. Neither waits for the event lookup below.
        getApiHelper().getListMenuItems(mEventId, TAG);
        getApiHelper().getListCMSMenuItems(mEventId, TAG);

        // mIntroCmsId is read from this first lookup, and again by finish code 18 when the event
        // is fetched below. updateData reloads mEvent but does not refresh it.
        mEvent = mOrmDB.getEventById(mEventId);
        mIntroCmsId = mEvent.getIntroCmsId();

        // An id above 0 means the event is already stored, so it is shown at once and no event
        // request is sent. Otherwise the event is requested, and the view fills when finish code
        // 18 renders it.
        if (mEvent.getId() > 0) {
            showProgressAnimation(false);
            updateData();
        } else {
            getApiHelper().getEvent(mEventId, TAG);
        }

    }

    /**
     * Rereads the event from the database on each call, so it shows whatever is stored at that
     * moment. Finish codes 11 and 18 call it after their requests end.
     */
    public void updateData() {
        mEvent = mOrmDB.getEventById(mEventId);

        // Nothing is drawn for an unstored event (id 0) or while the event request is running.
        // Finish code 18 clears the flag before calling here so that its own call gets through.
        if (mEvent.getId() == 0 || isLoadingEventDetails) {
            return;
        }

        tvTitleEventDetails.setText(mEvent.getTitle());
        tvTimeEventDetails.setText(Tools.formatDateForEventDetails(mEvent.getStartAt()));

        // A null address hides the whole location row, and nothing here shows it again, so it
        // stays hidden for this view even if a later refresh has an address. An empty address
        // still keeps the row.
        if (mEvent.getLocationAddress() != null) {
            tvLocationEventDetails.setText(mEvent.getLocationAddress());
        } else {
            llLocationContainer.setVisibility(View.GONE);
        }

        tvDetailsEvent.setText(mEvent.getDescription());
        // The unread count goes to the drawer menu. Finish code 9 sets it again after rebuilding
        // the entries.
        mSlidingMenuEventDetails.setAmountActions(mEvent.getUnreadActionsCount());
        // Brings the switch back in line with the stored state, which may differ from what the
        // user last tapped.
        sSubscribeEventDetails.setChecked(mEvent.isSubscribed());

        // A null or empty URL hides the logo. Otherwise the view is sized from the stored width
        // and height before loading, so its space is fixed while the stub image shows. The stub
        // also stays if loading fails.
        if (!TextUtils.isEmpty(mEvent.getEventLogoUrl())) {
            ivEventLogo.setVisibility(View.VISIBLE);
            ivEventLogo.setSize(mEvent.getEventLogoWidth(), mEvent.getEventLogoHeight());
            Picasso.with(getParentActivity())
                    .load(mEvent.getEventLogoUrl())
                    .placeholder(R.drawable.stub_photo)
                    .error(R.drawable.stub_photo)
                    .into(ivEventLogo);
        } else {
            ivEventLogo.setVisibility(View.GONE);
        }
    }

    /**
     * true shows only the progress frame; false shows the content and the drawer and hides the
     * frame. A failed event load uses hideProgressAndDrawer instead.
     */
    private void showProgressAnimation(boolean show) {

        if (show) {
            svContent.setVisibility(View.GONE);
            flProgress.setVisibility(View.VISIBLE);
            mSlidingDrawer.setVisibility(View.GONE);
        } else {
            svContent.setVisibility(View.VISIBLE);
            flProgress.setVisibility(View.GONE);
            mSlidingDrawer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The scroll content stays visible. Only the spinner and the drawer are hidden.
     */
    private void hideProgressAndDrawer() {
        svContent.setVisibility(View.VISIBLE);
        flProgress.setVisibility(View.GONE);
        mSlidingDrawer.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // PackApi comes from the host activity and may not exist yet. In that case
        // onActivityCreated adds the listener.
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

        // Stops callbacks once the fragment has no activity. onAttach or onActivityCreated adds
        // the listener back.
        if (getApiHelper() != null) {
            getApiHelper().removeListener(mListenerApi);
        }
    }

    // Codes are the request codes reported by PackApi
    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
        @Override
        public void onStart(int apiType, String tag) {
            // Unlike onFinish, start callbacks are not filtered by tag, so any request reporting
            // these codes changes the state here. The dialog created for code 14 is dismissed by
            // finish code 11.
            switch (apiType) {
                case 12:
                    mSlidingMenuEventDetails.showLoadingAnimation(true);
                    break;
                case 13:
                    isLoadingCMSMenuItems = true;
                    break;
                case 14:
                    mProgressDialog = Tools.getIndeterminateProgressDialog(getParentActivity());
                    break;
                case 23:
                    isLoadingEventDetails = true;
                    showProgressAnimation(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFinish(int apiType, BaseResponseWrapper struct, String tag) {
            if (tag.equals(TAG)) {
                switch (apiType) {
                    case 9:
                        ListMenuItemsResponseWrapper listMenuItemsResponse = (ListMenuItemsResponseWrapper) struct;

                        // Emptied first so that a repeated response, such as after recreation
                        // resends the request, does not duplicate entries.
                        mSlidingMenuEventDetails.clear();

                        List<CommonMenuItem> listCommonMenuItems;

                        // Any status other than 200 falls back to the menu items stored for this
                        // event.
                        if (listMenuItemsResponse.getStatus() == 200) {
                            listCommonMenuItems = listMenuItemsResponse.getListMenuItems();
                        } else {
                            listCommonMenuItems = mOrmDB.getCommonMenuItemsByEventId(mEventId);
                        }

                        boolean isTimelineItem = false;
                        for (CommonMenuItem item : listCommonMenuItems) {
                            if (item.getCustomType().equals("timeline")) {
                                isTimelineItem = true;
                                break;
                            }
                        }

                        // When none of the items has the timeline type, a Timeline entry is added
                        // ahead of the list, so the drawer always offers the timeline.
                        if (!isTimelineItem) {
                            CommonMenuItem commonMenuItem = new CommonMenuItem();
                            commonMenuItem.setTitle("Timeline");
                            commonMenuItem.setCustomType("timeline");
                            mSlidingMenuEventDetails.addMenuItem(commonMenuItem);
                        }

                        mSlidingMenuEventDetails.addMenuItems(listCommonMenuItems);

                        mSlidingMenuEventDetails.setAmountActions(mEvent.getUnreadActionsCount());
                        mSlidingMenuEventDetails.showLoadingAnimation(false);

                        // A lone entry opens without waiting for a tap. Example: an empty list
                        // leaves only the added Timeline entry, so TimelineActivity starts
                        // directly.
                        if (mSlidingMenuEventDetails.getCountMenuItems() == 1) {
                            openItemCMSMenu(mSlidingMenuEventDetails.getMenuItem(0));
                        }

                        break;
                    case 10:

                        // The flag is cleared first, so CMS entries can open even when the intro
                        // step below is skipped. A missing PackApi means the activity is gone, and
                        // nothing more is done.
                        isLoadingCMSMenuItems = false;

                        if (getApiHelper() == null) {
                            break;
                        }

                        // The intro is requested only with a known intro id and while Tools
                        // reports a first run. For an event that was unstored at
                        // onActivityCreated, finish code 18 reads the id again.
                        if (mIntroCmsId > 0 && Tools.isFirstRun(getParentActivity())) {

                            getApiHelper().getCMSMenuItem(mEventId, mIntroCmsId, TAG);

                        }
                        break;
                    case 11:

                        // Dismisses the dialog opened by start code 14, if any. It then redraws
                        // from the database so the switch and the other fields match what is
                        // stored.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        updateData();

                        break;
                    case 18:

                        // The flag must be cleared before updateData runs; otherwise updateData
                        // returns without drawing.
                        isLoadingEventDetails = false;

                        showProgressAnimation(false);

                        EventResponseWrapper eventResponse = (EventResponseWrapper) struct;

                        // On failure the content stays visible but the drawer is hidden. The
                        // method returns before updateData and the intro check.
                        if (eventResponse.getStatus() != 200) {
                            hideProgressAndDrawer();
                            Tools.showToast(getParentActivity(), getString(R.string.error_network_connection), Toast.LENGTH_LONG);
                            return;
                        }

                        updateData();

                        // The intro id of an event stored only now: when finish code 10 came
                        // first, it saw none and asked for no intro.
                        mIntroCmsId = mEvent.getIntroCmsId();
                        // The intro is requested here only when the CMS list has already finished.
                        // If the list is still loading, finish code 10 makes the request instead,
                        // reading the id set just above.
                        if (!isLoadingCMSMenuItems && mIntroCmsId > 0 && Tools.isFirstRun(getParentActivity())) {
                            getApiHelper().getCMSMenuItem(mEventId, mIntroCmsId, TAG);
                        }

                        break;
                    case 21:

                        CMSMenuItemResponseWrapper cmsMenuItemResponse = (CMSMenuItemResponseWrapper) struct;

                        // The intro opens only on success and while the fragment is started. The
                        // first run is marked done only then, so when the intro is not shown,
                        // Tools.isFirstRun is left as it was.
                        if (cmsMenuItemResponse.getStatus() == 200 && isVisible) {

                            Tools.setFirstRun(getParentActivity());

                            Intent intent = new Intent(getParentActivity(), CMSActivity.class);
                            intent.putExtra("cms_id", cmsMenuItemResponse.getCMSMenuItem().getId());
                            intent.putExtra("cms_title", cmsMenuItemResponse.getCMSMenuItem().getTitle());
                            getParentActivity().startActivity(intent);

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * PackApi belongs to the host activity. getParentActivity returns null once the fragment is
     * detached, so this is for use while attached.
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

        boolean result;

        switch (item.getItemId()) {

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The host must be an EventDetailsActivity, since any other host fails the cast. Returns null
     * while the fragment is detached.
     */
    private EventDetailsActivity getParentActivity() {
        EventDetailsActivity activity = null;

        if (getActivity() != null) {
            activity = (EventDetailsActivity) getActivity();
        }

        return activity;
    }

    /**
     * Drawer taps are routed by position to the same dispatch that finish code 9 uses for a lone
     * entry.
     */
    private GridMenuWrapper.OnItemClickListener mClickOnItemMenu = new GridMenuWrapper.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            openItemCMSMenu(mSlidingMenuEventDetails.getMenuItem(position));
        }
    };

    private View.OnClickListener mClickOnSubscribe = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read after the click, so it holds the state the user just chose. The switch is reset
            // from storage whenever updateData runs again.
            boolean isChecked = ((Switch)v).isChecked();
            getApiHelper().subscribe(mEventId, isChecked, TAG);
        }
    };

    private void openItemCMSMenu(MenuItemEventDetails menuItem) {

        // Dispatches on the entry's custom type. Any type other than the three below only shows a
        // toast.
        String typeMenuItem = menuItem.getCustomType();

        if (typeMenuItem.equals("cms_item")) {
            // CMS pages are held back while the CMS list is still loading, from start code 13
            // until finish code 10.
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
            // mEventId rather than mEvent.getId(), which is 0 while the event is still unstored.
            intent.putExtra("event_id", mEventId);
            intent.putExtra("event_name", mEvent.getTitle());
            getParentActivity().startActivity(intent);

        } else if (typeMenuItem.equals("shop")) {

            // The shop screen needs only the event id.
            Intent intent = new Intent(getParentActivity(), ListShopItemsActivity.class);
            intent.putExtra("event_id", mEventId);
            getParentActivity().startActivity(intent);

        } else {
            Tools.showToast(getParentActivity(), "No actions", Toast.LENGTH_SHORT);
        }

    }

}
