/*
 * Shows a paged list of events fetched through the host activity's PackApi, filtered by an
 * optional date range and by coordinates. Requests start from onActivityCreated, the refresh item,
 * a filter result and scrolling to the end of the list. mListenerApi handles the start and finish
 * of rpc id 2 and sets the loading flag, spinner, footer and rows from them. mCurrentPage is the
 * next page to ask for and grows after each status 200 response, which also sets mMaxPage from its
 * pagination. Any other status except 401 switches to offline mode, which fills the first page
 * from the local database and stops scroll paging.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quadetor.app.R;
import co.quadetor.app.activity.EventDetailsActivity;
import co.quadetor.app.activity.FilterEventsActivity;
import co.quadetor.app.activity.LoginActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.adapters.AdapterEvents;
import co.quadetor.app.adapters.wrappers.EventWrapper;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.ListEventsResponseWrapper;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import java.util.Date;

public class ListEventsFragment extends Fragment {

    /**
     * Passed as the tag of every list request and returned by toString.
     */
    public static final String TAG = "ListEventsFragment";

    private LinearLayout llRoot;
    private ListView lvListEvents;
    private TextView tvEmptyList;

    private FrameLayout flProgressLayout;

    private TextView tvDateRangeFilterEvents;

    /**
     * Date filter; both ends at time 0 means no range was chosen, and onActivityCreated then hides
     * the range label.
     */
    private Date mSinceDate;
    private Date mToDate;

    private AdapterEvents mAdapterEvents;
    /**
     * Next page to request, counted from 1; refresh and a new filter reset it to 1 so that the
     * response replaces the rows instead of appending to them.
     */
    private int mCurrentPage = 1;
    /**
     * Last page as reported by the server; it starts at 1 so the scroll check passes before any
     * response has arrived.
     */
    private int mMaxPage = 1;

    private ORMUtilDB mOrmDB;

    /**
     * True from onStart to onFinish of a list request; while it is set, scrolling starts no
     * request and updateEvent does nothing.
     */
    private boolean isLoadingEvents;
    private Menu mOptionsMenu;


    /**
     * Coordinates sent with every list request and to the filter screen; they stay 0 until a
     * filter result sets them.
     */
    private double mLng;
    private double mLat;


    /**
     * Set when a list response had a status other than 200 and 401; it blocks scroll paging until
     * the next request's onStart clears it.
     */
    private  boolean isOfflineMode;


    public static ListEventsFragment newInstance() {
        ListEventsFragment fragment = new ListEventsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ListEventsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the refresh and filter items appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {

        }
        // Local database, used for the offline rows and by updateEvent.
        mOrmDB = ORMUtilDB.getInstance();
        mSinceDate = new Date( 0);
        mToDate = new Date(  0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the framework attaches the returned root.
        llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_list_events, null);
        lvListEvents = (ListView) llRoot.findViewById(R.id.lv_list_events);

        lvListEvents.setOnItemClickListener(mClickOnEvent);
        lvListEvents.setOnScrollListener(mScrollListener);

        tvEmptyList = (TextView) llRoot.findViewById(R.id.tv_empty_list);
        flProgressLayout = (FrameLayout) llRoot.findViewById(R.id.loading_data);

        tvDateRangeFilterEvents =
                (TextView) llRoot.findViewById(R.id.tv_date_range_filter_events);


        return llRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields such as the filters, page counters and rows survive configuration changes. The
        // request below always uses the current mCurrentPage.
        setRetainInstance(true);
        // The adapter is made with the current activity, as the retained instance outlives the
        // one before; it takes over the rows of the last adapter.
        LayoutInflater layoutInflater = Tools.getLayoutInflater(getParentActivity());
        AdapterEvents adapterEvents = new AdapterEvents(getParentActivity(), layoutInflater);
        // On first creation mAdapterEvents is null, so the loop body never runs and the list
        // starts empty.
        for (int i = 0; mAdapterEvents != null && i < mAdapterEvents.size(); i++) {
            adapterEvents.addItem(mAdapterEvents.getItem(i));
        }
        mAdapterEvents = adapterEvents;
        // From here on every notifyDataSetChanged runs setStateEmptyList, which switches between
        // the empty text and the list.
        mAdapterEvents.registerDataSetObserver(mDataSetObserver);
        lvListEvents.setAdapter(mAdapterEvents);

        if ((mSinceDate.getTime() == 0L) && (mToDate.getTime() == 0L)) {
            tvDateRangeFilterEvents.setVisibility(View.GONE);
        } else {
            // A rebuilt view shows the range of the filter still in use.
            showDateRange();
        }

        // A retained instance is attached again before the new host has made its PackApi, so
        // onAttach could not register there; it is done here, once the host is created.
        getApiHelper().addListener(mListenerApi);
        // After a configuration change this asks for the retained mCurrentPage, which is the page
        // after the last one loaded, not page 1.
        getApiHelper().getListEvents(mCurrentPage, mSinceDate, mToDate, mLng, mLat, true, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host's PackApi can still be null at this point; the listener is then added in
        // onActivityCreated instead.
        if (getApiHelper() != null) {
            getApiHelper().addListener(mListenerApi);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removing the listener stops callbacks that would touch views and a host that are gone.
        if (getApiHelper() != null) {
            getApiHelper().removeListener(mListenerApi);
        }
    }

    /**
     * Returns null when the fragment is not attached; getApiHelper dereferences the result, so
     * every caller needs an attached fragment.
     */
    private MainScreenActivity getParentActivity() {
        MainScreenActivity activity = null;
        if (getActivity() != null) {
            activity = (MainScreenActivity) getActivity();
        }
        return activity;
    }

    /********************************** public methods **********************************/
    public void updateEvent(int eventId) {
        if (!isLoadingEvents) {

            EventStruct event = mOrmDB.getEventById(eventId);

            for (int i = 0; i < mAdapterEvents.getCount(); i++) {
                EventWrapper eventWrapper = mAdapterEvents.getItem(i);

                // Every row with the same id is updated; the logo width and height stay as they
                // were when the row was built.
                if (event.getId() == eventWrapper.getId()) {
                    eventWrapper.setId(event.getId());
                    eventWrapper.setTitle(event.getTitle());
                    eventWrapper.setTime(Tools.formatDateTimeline(event.getStartAt()));
                    eventWrapper.setUnreadedActionsCount(event.getUnreadActionsCount());
                    eventWrapper.setLocationAddress(event.getLocationAddress());
                    eventWrapper.setTimeRange(event.getTimeRange());
                    eventWrapper.setEventLogoUrl(event.getEventLogoUrl());
                }
            }

            // Also runs the data set observer, so the empty-text state is worked out again.
            mAdapterEvents.notifyDataSetChanged();
        }
    }
    //---------------------------------------------------------------------------------

    /**********************************  Menu  **********************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so that setRefreshMenuItem can find the refresh item; until the menu is built it is
        // null and setRefreshMenuItem does nothing.
        mOptionsMenu = menu;
        inflater.inflate(R.menu.menu_list_events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.ic_action_refresh:
                // Going back to page 1 makes the response clear the adapter before it adds rows.
                mCurrentPage = 1;
                getApiHelper().getListEvents(mCurrentPage, mSinceDate, mToDate, mLng, mLat, true, TAG);
                break;
            case R.id.action_filter:
                // The current filter goes to the filter screen as extras, with the dates as
                // milliseconds; request code 1 is the one onActivityResult matches.
                Intent intent = new Intent(getParentActivity(), FilterEventsActivity.class);
                intent.putExtra("since_date", mSinceDate.getTime());
                intent.putExtra("to_date", mToDate.getTime());
                intent.putExtra("event_lng", mLng);
                intent.putExtra("event_lat", mLat);
                getParentActivity().startActivityForResult(intent, 1);
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * While loading, the refresh item shows an indeterminate progress layout in place of its icon;
     * false restores the icon.
     */
    private void setRefreshMenuItem(boolean animate) {
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.ic_action_refresh);
            if (refreshItem != null) {
                if (animate) {
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }
    //---------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or other result leaves the filters unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Dates come back as milliseconds and coordinates as doubles, under the same
                    // keys that onOptionsItemSelected sent.
                    Date sinceDate = new Date(Tools.getLongFromIntent(data, "since_date"));
                    Date toDate = new Date(Tools.getLongFromIntent(data, "to_date"));
                    double lng = Tools.getDoubleFromIntent(data, "event_lng");
                    double lat = Tools.getDoubleFromIntent(data, "event_lat");
                    updateListEventsWithFilters(sinceDate, toDate, lng, lat);
                    break;
            }
        }
    }

    /**
     * Stores the new filter so that later pages, refresh and rebuilt views reuse it, shows the
     * range, then asks for page 1 again.
     */
    private void updateListEventsWithFilters(Date sinceDate, Date toDate, double lng, double lat) {
        mSinceDate = sinceDate;
        mToDate = toDate;
        mLng = lng;
        mLat = lat;

        showDateRange();

        mCurrentPage = 1;
        getApiHelper().getListEvents(mCurrentPage, sinceDate, toDate, lng, lat, false, TAG);

    }

    //------------------------------  Private methods  ------------------------------
    private void showDateRange() {
        // Always shows the label, even for a zero date; the caller decides whether a range exists.
        // Both ends go through Tools.formatDateForFilter into a "Since … to …" text.
        tvDateRangeFilterEvents.setVisibility(View.VISIBLE);

        String dateRangeText = String.format("Since %s to %s",
                Tools.formatDateForFilter(new Date(mSinceDate.getTime())),
                Tools.formatDateForFilter(new Date(mToDate.getTime())));

        tvDateRangeFilterEvents.setText(dateRangeText);
    }

    /**
     * Shows or hides the adapter's footer row, which is used for pages after the first, whose
     * loading keeps the list visible.
     */
    public void setVisibleListFooter(boolean isVisible) {
        mAdapterEvents.setVisibleFooter(isVisible);
    }

    private PackApi getApiHelper() {
        return getParentActivity().getPackApi();
    }

    /**
     * false swaps the list for the progress layout and true swaps it back; the empty text is
     * hidden in both cases until setStateEmptyList runs.
     */
    private void setListShownNoAnimation(boolean shown) {
        tvEmptyList.setVisibility(View.GONE);

        if (shown) {
            lvListEvents.setVisibility(View.VISIBLE);
            flProgressLayout.setVisibility(View.GONE);
        } else {
            lvListEvents.setVisibility(View.GONE);
            flProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setStateEmptyList() {
        // Runs on each data change; the empty text appears only when the adapter holds no rows.
        flProgressLayout.setVisibility(View.GONE);

        if (mAdapterEvents.size() == 0) {
            tvEmptyList.setVisibility(View.VISIBLE);
            lvListEvents.setVisibility(View.GONE);
        } else {
            tvEmptyList.setVisibility(View.GONE);
            lvListEvents.setVisibility(View.VISIBLE);
        }
    }
    //---------------------------------------------------------------------------------

    /********************************* events listeners *********************************/
    private AdapterView.OnItemClickListener mClickOnEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventWrapper event = mAdapterEvents.getItem(position);

            // The details screen gets the row's id and title under "event_id" and "event_name".
            Intent intent = new Intent(getParentActivity(), EventDetailsActivity.class)
                    .putExtra("event_id", event.getId())
                    .putExtra("event_name", event.getTitle());
            getParentActivity().startActivity(intent);
        }
    };

    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            setStateEmptyList();
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Asks for the next page when the scroll state changes while the last visible position
            // is at or past the last adapter row. For example, with mMaxPage 3, loading pages 1, 2
            // and 3 raises mCurrentPage to 4; then 4 <= 3 fails and no further request starts.
            int lastPos = lvListEvents.getLastVisiblePosition();
            if (!isLoadingEvents &&
                    mCurrentPage <= mMaxPage &&
                    !isOfflineMode &&
                    lastPos >= mAdapterEvents.getCount() - 1) {
                Tools.logD(TAG, "Loading a new batch of events...");
                getApiHelper().getListEvents(mCurrentPage, mSinceDate, mToDate, mLng, mLat, false, TAG);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };

    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {
        @Override
        public void onStart(int rpcId, String tag) {
            switch (rpcId) {
                // The first page swaps the list for the progress layout, while later pages keep
                // the list and show the footer.
                case 2:
                    isLoadingEvents = true;
                    // Cleared so that a request after an offline response can page again.
                    isOfflineMode = false;
                    setRefreshMenuItem(isLoadingEvents);
                    if (mCurrentPage == 1) {
                        setListShownNoAnimation(false);
                    } else {
                        setVisibleListFooter(isLoadingEvents);
                    }
                    break;
            }
        }

        @Override
        public void onFinish(int rpcId, BaseResponseWrapper baseResponseWrapper, String tag) {
            switch (rpcId) {

                case 2:
                    // The cast relies on rpc id 2 always delivering this wrapper type.
                    ListEventsResponseWrapper listEventsResponseWrapper = (ListEventsResponseWrapper) baseResponseWrapper;
//If 401
                    if (listEventsResponseWrapper.getStatus() == 401) {
                        // On 401 the stored token is cleared and the login screen is opened; the
                        // rows, the loading flag and the spinner are left as they were.
                        Tools.clearAccessToken(getParentActivity());
                        Tools.navigateUpTo(getParentActivity(),
                                new Intent(getParentActivity(), LoginActivity.class));
                    } else {
                        // Page 1 replaces the rows; later pages append to them.
                        if (mCurrentPage == 1) {
                            mAdapterEvents.clear();
                        }

                        for (EventStruct event : listEventsResponseWrapper.getListEvent()) {

                            mAdapterEvents.addItem(new EventWrapper(
                                    event.getId(),
                                    event.getTitle(),
                                    Tools.formatDateTimeline(event.getStartAt()),
                                    event.getUnreadActionsCount(),
                                    event.getLocationAddress(),
                                    event.getTimeRange(),
                                    event.getEventLogoUrl(),
                                    event.getEventLogoWidth(),
                                    event.getEventLogoHeight()));

                        }

                        // Cleared before the status check, so both the online and the offline path
                        // end with loading off.
                        isLoadingEvents = false;

                        if (mCurrentPage == 1) {
                            setListShownNoAnimation(true);
                        } else {
                            setVisibleListFooter(isLoadingEvents);
                        }

                        if (listEventsResponseWrapper.getStatus() == 200) {
                            // Example: page 1 of a three-page result sets mMaxPage to 3 and
                            // mCurrentPage to 2.
                            mMaxPage = listEventsResponseWrapper.getPagination().getTotalPage();
                            mCurrentPage++;
                        } else {
                            // Offline, page 1 gets every locally stored event after any rows from
                            // the response itself; later pages add nothing more.
                            isOfflineMode = true;
                            if (mCurrentPage == 1) {
                                for (EventStruct event : mOrmDB.getAllEvents()) {

                                    mAdapterEvents.addItem(new EventWrapper(
                                            event.getId(),
                                            event.getTitle(),
                                            Tools.formatDateTimeline(event.getStartAt()),
                                            event.getUnreadActionsCount(),
                                            event.getLocationAddress(),
                                            event.getTimeRange(),
                                            event.getEventLogoUrl(),
                                            event.getEventLogoWidth(),
                                            event.getEventLogoHeight()));

                                }
                            }
                        }

                        // Hides the footer once mCurrentPage reaches mMaxPage; in the three-page
                        // example this happens after page 2, when mCurrentPage becomes 3.
                        if (mCurrentPage >= mMaxPage) {
                            setVisibleListFooter(false);
                        }

                        // isLoadingEvents is false here, so this restores the refresh icon.
                        setRefreshMenuItem(isLoadingEvents);

                        // A list of a single event in all opens its details screen directly
                        if (listEventsResponseWrapper.getListEvent().size() == 1
                                && mAdapterEvents.size() == 1) {
                            EventStruct event = listEventsResponseWrapper.getListEvent().get(0);
                            Intent intent = new Intent(getParentActivity(), EventDetailsActivity.class)
                                    .putExtra("event_id", event.getId())
                                    .putExtra("event_name", event.getTitle());
                            getParentActivity().startActivity(intent);
                            // Finishing the host closes the list behind the details screen.
                            getParentActivity().finish();
                        }

                        // One notify for all the rows added above; through the observer it also
                        // sets the empty-text state.
                        mAdapterEvents.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    //---------------------------------------------------------------------------------

    @Override
    public String toString() {
        return TAG;
    }

}
