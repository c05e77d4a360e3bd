/*
 * Acts as the events list screen: it shows ListEventsFragment, sends queued offline actions
 * through its PackApi at creation and starts BeaconService once Bluetooth is on. The extras
 * event_id and changed_data are read at creation and again on each new intent; when changed_data
 * is set, onResumeFragments tells the fragment to refresh that event. Every activity result is
 * forwarded to the fragment, and an accepted Bluetooth prompt starts the beacon service. Logout
 * cancels location alarms, clears stored tokens and tenant settings, then moves to LoginActivity.
 */
package co.quadetor.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.BeaconService;
import co.quadetor.app.R;
import co.quadetor.app.SingleAdsPaneActivity;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.fragments.ListEventsFragment;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.structs.TenantStruct;
import co.quadetor.app.utils.LocationNotifierWakefulReceiver;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import com.estimote.sdk.BeaconManager;

/**
 * Основное активити с которого сразу подхватываются сервисы и оповещения
 */
public class MainScreenActivity extends SingleAdsPaneActivity {

    public static final String TAG = "MainScreenActivity";

    /**
     * Returned by getAdSpace and also stored as the last opened screen in onCreate.
     */
    public static final String AD_SPACE = "EventsList";

    /**
     * Request code that onActivityResult checks to recognise the answer to the Bluetooth enable
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    private ORMUtilDB mOrmDB;
    private PackApi mPackApi;

    private TenantStruct mTenant;
    private BeaconManager mBeaconManager;

    private int mEventId;
    /**
     * Set from the intent; while it is true, every onResumeFragments asks the fragment to update
     * mEventId.
     */
    private boolean isChangedDataInCache;

    private ListEventsFragment mListEventsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before super.onCreate, so the fields are set if the pane is
        // created inside that call.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);

        // Скрываем стрелку возврата
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.list_of_events));

        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();
        // Queued actions are posted only after PackApi.onCreate has set up the API object.
        mPackApi.postUnshippedActions();

        mOrmDB = ORMUtilDB.getInstance();

        mTenant = Tools.getTenant(this);
        // Used in onStart to check for Bluetooth hardware and whether Bluetooth is switched on.
        mBeaconManager = new BeaconManager(this);
        Tools.setLastOpenedScreen(this, getAdSpace());
    }

    @Override
    protected Fragment onCreatePane() {
        mListEventsFragment = ListEventsFragment.newInstance();

        return mListEventsFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_logout:
                // Отмена всех будильников по отслеживанию позиции
                LocationNotifierWakefulReceiver.cancelAlarms(this.getApplicationContext());
                // Очищаем access токен
                Tools.clearAccessToken(this);
                // Очищаем push токен
                Tools.clearPushKey(this);
                // Очищаем настройки тенанта
                Tools.clearTenantSettings(this);

                // Reached only after alarms, access token, push key and tenant settings are
                // cleared; returning true stops the superclass from handling the item too.
                Tools.navigateUpTo(this, new Intent(this, LoginActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Forwards every result to the fragment, whatever its request code; only an accepted Bluetooth
     * prompt (REQUEST_ENABLE_BT with RESULT_OK) starts the service, so a refusal leaves it
     * stopped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Получение результата с активити списка событий
        if(mListEventsFragment != null) mListEventsFragment.onActivityResult(requestCode, resultCode, data);

        // Если запрос на включение bluetooth
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startService(new Intent(this, BeaconService.class));
        }
    }

    @Override
    protected void onResumeFragments(){
        super.onResumeFragments();
        // Если стало null
        if(mListEventsFragment == null){
            // Finds the fragment again by the tag ListEventsFragment when the field is null, for
            // example after the activity is recreated.
            mListEventsFragment = (ListEventsFragment) getSupportFragmentManager().findFragmentByTag("ListEventsFragment");
        }

        // Если данные были изменены
        if(mListEventsFragment != null && isChangedDataInCache){
            // Example: an intent with event_id 5 and changed_data true makes each resume call
            // updateEvent(5).
            mListEventsFragment.updateEvent(mEventId);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Если версия SDK равна или выше 18 и bluetooth работает
        if (Tools.hasJellyBeanMR2() && mBeaconManager.hasBluetooth()){
            if (!mBeaconManager.isBluetoothEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            // Если уже включен
            else {
                startService(new Intent(this, BeaconService.class));
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mPackApi.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        // Only the fields are refreshed from the new intent, and the stored intent is left as it
        // was; the new values are acted on at the next onResumeFragments.
        handleIntent(intent);
    }

    @Override
    public void onBackPressed(){
        // Records that the app is no longer open before the default back handling runs.
        Tools.setOpenApp(this, false);
        super.onBackPressed();
    }

    /**
     * Метод получения данных из Intent
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        this.mEventId = Tools.getIntFromIntent(intent, "event_id");
        this.isChangedDataInCache = Tools.getBooleanFromIntent(intent, "changed_data");
    }

    /**
     * Метод получения класса для работы с сервером
     * @return возвращаем класс для работы с сервером
     */
    public PackApi getPackApi(){
        return this.mPackApi;
    }

    public EventStruct getTenantEvent(){
        // Looks up the tenant's initial event in the local database; mTenant and mOrmDB are both
        // set in onCreate.
        return mOrmDB.getEventById(this.mTenant.getInitialEvent());
    }

    @Override
    public String toString(){
        return MainScreenActivity.TAG;
    }

    @Override
    public String getAdSpace() {
        return AD_SPACE;
    }

}
