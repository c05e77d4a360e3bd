/*
 * Lets the user pick a date range and, optionally, a location for filtering events, then hands the
 * choice back to the caller as an activity result. The starting dates and coordinates come from
 * the launching intent and are passed to FilterEventsFragment when the pane is built. While a
 * location provider is on, GPS and network fixes reach the fragment through mLocationListener. If
 * both providers are off, the user is offered the system location settings instead. The fragment
 * calls back into showDatePickerDialog to pick dates and into goToListEvents to return the result
 * and finish.
 */
package co.quadetor.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.R;
import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.dialogs.DatePickerFragment;
import co.quadetor.app.fragments.FilterEventsFragment;
import co.quadetor.app.utils.Tools;

import java.util.Date;

public class FilterEventsActivity extends SinglePaneActivity {

    public static final String TAG = "FilterEventsActivity";

    /**
     * Provider states, read again on every onStart; they decide whether updates are requested or
     * the settings dialog is shown.
     */
    private boolean gpsEnabled;
    private boolean networkEnabled;

    private LocationManager mLocationManager;

    /**
     * Starting filter values, filled by handleIntent before the pane is created; the coordinates
     * stay 0 until then.
     */
    private Date mSinceDate;
    private Date mToDate;
    private double mLng = 0;
    private double mLat = 0;

    /**
     * Kept so location fixes can be forwarded to the fragment; it is null until onCreatePane runs,
     * which onLocationChanged checks for.
     */
    private FilterEventsFragment mFilterEventsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent before super.onCreate, so the fields that onCreatePane passes to the
        // fragment are already set if the pane is built during that call.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.filter_events));

        // onStart and onDestroy use this manager directly, so it has to be assigned here first.
        mLocationManager = Tools.getLocationManager(this);
        Tools.setLastOpenedScreen(this, "EventsFilter");
    }

    @Override
    protected Fragment onCreatePane() {
        mFilterEventsFragment = FilterEventsFragment.newInstance(mSinceDate, mToDate, mLng, mLat);
        return mFilterEventsFragment;
    }

    @Override
    public void onStart(){
        super.onStart();
        gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider enabled no fix can arrive, so the user is asked to open location
        // settings; the negative button only closes the dialog.
        if(!gpsEnabled && !networkEnabled){
            Tools.showOkAndNoDialog(
                this, getString(R.string.confirm_about_location_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enableLocationSettings();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ничего не делаем
                    }
                });
        }
        else{
            // Регистрация на получение обновлений
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10*1000, 10, mLocationListener);
            // Both providers share one listener, so the fragment simply gets whichever fix came
            // last; each provider reports at most once per 10,000 ms (10*1000) and only after a
            // move of at least 10 metres.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10*1000, 10, mLocationListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Отмена регистрации на получении обновлений
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Метод получения LocationManager
     * @return LocationManager
     */
    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    /**
     * Метод выбора даты
     * @param customListenerDatePicker
     * @param tagPicker
     */
    public void showDatePickerDialog(DatePickerFragment.CustomListenerDatePicker customListenerDatePicker, String tagPicker, Date initDate){

        // The picker opens on initDate and reports the chosen date to the caller's listener;
        // tagPicker is the fragment-manager tag it is shown under.
        DatePickerFragment datePicker = DatePickerFragment.newInstance(initDate);
        datePicker.setCustomListenerDatePicker(customListenerDatePicker);
        datePicker.show(getSupportFragmentManager(), tagPicker);
    }

    /**
     * Прослушиватель смены местоположения
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            // Fixes that arrive before the pane exists are dropped; longitude is passed before
            // latitude, the same order newInstance takes.
            if(mFilterEventsFragment != null) mFilterEventsFragment.updateLocation(location.getLongitude(), location.getLatitude());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            Tools.logD(TAG, provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Tools.logD(TAG, provider + " disabled");
        }

    };

    /**
     * Метод запуска настроек
     */
    private void enableLocationSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

    /**
     * Метод ссылки на список событий
     * @param sinceDate
     * @param toDate
     * @param lng
     * @param lat
     * @param isNearMe
     */
    public void goToListEvents(Date sinceDate, Date toDate, double lng, double lat, boolean isNearMe) {
        // Both dates are stored as epoch milliseconds, so sinceDate and toDate must not be null;
        // the coordinates are added only when isNearMe is true, so otherwise the result has no
        // event_lng or event_lat extra at all.
        Intent intent = new Intent();
        intent.putExtra("since_date", sinceDate.getTime());
        intent.putExtra("to_date", toDate.getTime());

        if(isNearMe){
            intent.putExtra("event_lng", lng);
            intent.putExtra("event_lat", lat);
        }

        // RESULT_OK with finish hands these extras to the activity that started this one for a
        // result.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Метод получения данных из Intent
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // Uses the same extra keys that goToListEvents writes, so a previous result's values can
        // be passed straight back in to reopen the filter.
        mSinceDate = new Date(Tools.getLongFromIntent(intent, "since_date"));
        mToDate = new Date(Tools.getLongFromIntent(intent, "to_date"));

        mLng = Tools.getDoubleFromIntent(intent, "event_lng");
        mLat = Tools.getDoubleFromIntent(intent, "event_lat");
    }

}
