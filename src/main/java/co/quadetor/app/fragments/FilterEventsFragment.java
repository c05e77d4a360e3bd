/*
 * Lets the user pick a date range and a near-me option for filtering events, then hands them to
 * FilterEventsActivity. The range comes from the arguments when both timestamps are nonzero;
 * otherwise it defaults to today 09:00 through the next midnight. Tapping a date row asks the
 * activity for a picker, which reports back through onDateSet. Coordinates come from
 * Tools.getCurrentLocation or from updateLocation. The apply action checks that the start is
 * before the end before calling goToListEvents.
 */
package co.quadetor.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.FilterEventsActivity;
import co.quadetor.app.dialogs.CustomDate;
import co.quadetor.app.dialogs.DatePickerFragment;
import co.quadetor.app.utils.Tools;

import java.util.Calendar;
import java.util.Date;

public class FilterEventsFragment extends Fragment implements
        DatePickerFragment.CustomListenerDatePicker {
    public static final String TAG = "FilterEventsFragment";
    /**
     * A stored value of 0 for either date is read as no date given.
     */
    private static final String PARAM_SINCE_DATE = "param_since_date";
    private static final String PARAM_TO_DATE = "param_to_date";
    private static final String PARAM_LONGITUDE = "param_lng";
    private static final String PARAM_LATITUDE = "param_lat";

    private final String TAG_SINCE_DATE = "since_date";
    private final String TAG_TO_DATE = "to_date";
    /**
     * 60 × 60 × 1000 milliseconds.
     */
    private final long HOUR_IN_MILLISECOND = 3600000;

    private LinearLayout llRoot;

    private LinearLayout llSinceDate;
    private TextView tvSinceDate;
    private CustomDate mSinceDate;

    private LinearLayout llToDate;
    private TextView tvToDate;
    private CustomDate mToDate;

    private CheckBox cbNearMe;

    /**
     * 0 stands for no location. The near-me box starts checked only when both values are nonzero.
     */
    private double mLng = 0;
    private double mLat = 0;

    /**
     * Both dates must be non-null, because their times are read here.
     */
    public static FilterEventsFragment newInstance(Date sinceDate, Date toDate, double currentLng, double currentLat) {

        FilterEventsFragment fragment = new FilterEventsFragment();
        Bundle data = new Bundle();
        data.putLong(PARAM_SINCE_DATE, sinceDate.getTime());
        data.putLong(PARAM_TO_DATE, toDate.getTime());
        data.putDouble(PARAM_LONGITUDE, currentLng);
        data.putDouble(PARAM_LATITUDE, currentLat);
        fragment.setArguments(data);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        if (getArguments() != null) {
            // Both timestamps must be nonzero. If either is 0, both dates fall back to the
            // defaults.
            if (getArguments().getLong(PARAM_SINCE_DATE, 0) != 0
                    && getArguments().getLong(PARAM_TO_DATE, 0) != 0) {
                startDate.setTimeInMillis(getArguments().getLong(PARAM_SINCE_DATE, 0));
                endDate.setTimeInMillis(getArguments().getLong(PARAM_TO_DATE, 0));
                initDate(startDate, endDate);
            } else {
                initDefaultDates(startDate, endDate);
            }
            // Coordinates are read whichever date branch was taken, but only when arguments exist.
            mLng = getArguments().getDouble(PARAM_LONGITUDE, 0);
            mLat = getArguments().getDouble(PARAM_LATITUDE, 0);
        } else {
            initDefaultDates(startDate, endDate);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        llRoot = (LinearLayout) inflater.inflate(R.layout.fragment_filter_events, null);

        llSinceDate = (LinearLayout) llRoot.findViewById(R.id.ll_since_date);
        llSinceDate.setOnClickListener(mClickOnSinceDate);
        tvSinceDate = (TextView) llSinceDate.findViewById(R.id.tv_since_date);

        llToDate = (LinearLayout) llRoot.findViewById(R.id.ll_to_date);
        llToDate.setOnClickListener(mClickOnToDate);
        tvToDate = (TextView) llToDate.findViewById(R.id.tv_to_date);

        cbNearMe = (CheckBox) llRoot.findViewById(R.id.cb_near_me);

        return llRoot;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retained, so the chosen dates and coordinates outlive activity recreation. This method
        // then runs again and resets the texts and the check box from them.
        setRetainInstance(true);

        tvSinceDate.setText(Tools.formatDateForFilter(mSinceDate.getDate()));
        tvToDate.setText(Tools.formatDateForFilter(mToDate.getDate()));

        // Checked only when both coordinates are nonzero. A point with either coordinate exactly 0
        // counts as no location.
        if (mLng != 0 && mLat != 0) {
            cbNearMe.setChecked(true);
        } else {
            cbNearMe.setChecked(false);
        }

        // The callback overwrites the coordinates but leaves the check box as it was.
        Tools.getCurrentLocation(getParentActivity(), getParentActivity().getLocationManager(), mListenerGetCurrentLocation);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter_events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {

            case R.id.ic_action_apply_filter:
                // An invalid range shows a toast and returns false, and no navigation happens.
                result = isValidDates();
                if (!result) {
                    break;
                }
                // Coordinates are passed even when near-me is unchecked; the flag goes alongside
                // them.
                getParentActivity().goToListEvents(mSinceDate.getDate(), mToDate.getDate(), mLng, mLat, cbNearMe.isChecked());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }


    private View.OnClickListener mClickOnSinceDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current date seeds the picker, and TAG_SINCE_DATE comes back as typeDate in
            // onDateSet.
            getParentActivity().showDatePickerDialog(FilterEventsFragment.this, TAG_SINCE_DATE, mSinceDate.getDate());
        }
    };

    private View.OnClickListener mClickOnToDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentActivity().showDatePickerDialog(FilterEventsFragment.this, TAG_TO_DATE, mToDate.getDate());
        }
    };

    private void initDefaultDates(Calendar startDate, Calendar endDate) {

        // The start is set to today at 09:00, whatever the current time.
        mSinceDate = new CustomDate();
        mSinceDate.setYear(startDate.get(Calendar.YEAR));
        mSinceDate.setMonth(startDate.get(Calendar.MONTH));
        mSinceDate.setDay(startDate.get(Calendar.DAY_OF_MONTH));
        mSinceDate.setHourOfDay(9);
        mSinceDate.setMinute(0);

        // The end is the start plus 24 hours minus the current hour, which is read from endDate
        // before it is reset. Example: at 14:30 on day 5, adding 24 hours gives day 6 14:30, and
        // subtracting 14 hours gives day 6 00:30, which is stored as day 6 00:00.
        endDate.setTimeInMillis(
                startDate.getTimeInMillis()
                        + 24 * HOUR_IN_MILLISECOND
                        - HOUR_IN_MILLISECOND * endDate.get(Calendar.HOUR_OF_DAY));

        mToDate = new CustomDate();
        mToDate.setYear(endDate.get(Calendar.YEAR));
        mToDate.setMonth(endDate.get(Calendar.MONTH));
        mToDate.setDay(endDate.get(Calendar.DAY_OF_MONTH));
        mToDate.setHourOfDay(endDate.get(Calendar.HOUR_OF_DAY));
        mToDate.setMinute(0);

    }

    /**
     * The start's hour is forced to 09:00 whatever the passed time. The end keeps its hour but
     * loses its minutes, so 18:45 becomes 18:00.
     */
    private void initDate(Calendar startDate, Calendar endDate) {
        mSinceDate = new CustomDate();
        mSinceDate.setYear(startDate.get(Calendar.YEAR));
        mSinceDate.setMonth(startDate.get(Calendar.MONTH));
        mSinceDate.setDay(startDate.get(Calendar.DAY_OF_MONTH));
        mSinceDate.setHourOfDay(9);
        mSinceDate.setMinute(0);

        mToDate = new CustomDate();
        mToDate.setYear(endDate.get(Calendar.YEAR));
        mToDate.setMonth(endDate.get(Calendar.MONTH));
        mToDate.setDay(endDate.get(Calendar.DAY_OF_MONTH));
        mToDate.setHourOfDay(endDate.get(Calendar.HOUR_OF_DAY));
        mToDate.setMinute(0);
    }

    /**
     * The host must be a FilterEventsActivity. Returns null while the fragment is detached.
     */
    private FilterEventsActivity getParentActivity() {
        FilterEventsActivity activity = null;

        if (getActivity() != null) {
            activity = (FilterEventsActivity) getActivity();
        }

        return activity;
    }

    private boolean isValidDates() {
        boolean result = true;

        // The start must be strictly before the end, so equal times are rejected as well.
        if (mSinceDate.getDate().compareTo(mToDate.getDate()) >= 0) {
            Tools.showToast(getParentActivity(), getString(R.string.error_start_and_end_time), Toast.LENGTH_SHORT);
            result = false;
        }

        return result;

    }

    private ListenerGetCurrentLocation mListenerGetCurrentLocation = new ListenerGetCurrentLocation() {
        @Override
        public void onComplete(double lng, double lat) {
            mLng = lng;
            mLat = lat;
        }
    };

    /**
     * Lets the host push coordinates. Like the location callback, it does not touch the check box.
     */
    public void updateLocation(double lng, double lat) {
        mLng = lng;
        mLat = lat;
    }

    /**
     * Only the date part changes. Hours stay as initDate or initDefaultDates left them, and an
     * unknown typeDate is ignored.
     */
    @Override
    public void onDateSet(String typeDate, int year, int month, int day) {
        Tools.logD(TAG, typeDate + " - Year: " + String.valueOf(year) +
                ", month: " + String.valueOf(month) +
                ", day: " + String.valueOf(day));

        if (typeDate.equals(TAG_SINCE_DATE)) {
            mSinceDate.setYear(year);
            mSinceDate.setMonth(month);
            mSinceDate.setDay(day);
            tvSinceDate.setText(Tools.formatDateForFilter(mSinceDate.getDate()));
        } else if (typeDate.equals(TAG_TO_DATE)) {
            mToDate.setYear(year);
            mToDate.setMonth(month);
            mToDate.setDay(day);
            tvToDate.setText(Tools.formatDateForFilter(mToDate.getDate()));
        }

    }

    /**
     * Callback used by Tools.getCurrentLocation. Longitude comes first, then latitude.
     */
    public interface ListenerGetCurrentLocation {
        void onComplete(double lng, double lat);
    }

}
