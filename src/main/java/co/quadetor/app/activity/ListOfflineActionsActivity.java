/*
 * Shows the offline actions for one event in a single pane, taking the event id from the launching
 * intent. It keeps a PackApi for its whole lifetime: the object is created and started in
 * onCreate, released in onDestroy, and handed out through getPackApi. The fragment is kept in a
 * field once it is created.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.R;
import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.fragments.ListOfflineActionsFragment;
import co.quadetor.app.utils.Tools;

/**
 * Активити с офлайн действиями
 */
public class ListOfflineActionsActivity extends SinglePaneActivity {

    public static final String TAG = "ListOfflineActionsActivity";

    private int mEventId;
    private PackApi mPackApi;

    private ListOfflineActionsFragment mListOfflineActionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event id is read before super.onCreate, so it is already set if onCreatePane runs
        // during that call.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.offline));

        // PackApi gets the application context rather than this activity; its onCreate is paired
        // with the onDestroy call when the screen closes.
        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();

        Tools.setLastOpenedScreen(this, "ListOfflineActions");
    }

    @Override
    protected Fragment onCreatePane() {
        // mEventId has already been filled by handleIntent at this point.
        mListOfflineActionsFragment = ListOfflineActionsFragment.newInstance(mEventId);

        return mListOfflineActionsFragment;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu show while this screen adds no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Released after super.onDestroy, balancing the onCreate call that started it.
        mPackApi.onDestroy();
    }

    /**
     * Метод получения класса для работы с сервером
     * @return возвращаем класс для работы с сервером
     */
    public PackApi getPackApi(){
        return this.mPackApi;
    }

    /**
     * Метод получения данных из Intent
     * @param intent
     */
    private void handleIntent (Intent intent){
        mEventId = Tools.getIntFromIntent(intent, "event_id");
    }

}
