/*
 * Shows the shop items for one event in a single pane, taking the event id from the launching
 * intent. A PackApi is created and started in onCreate, released in onDestroy, and handed out
 * through getPackApi while the screen is alive.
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
import co.quadetor.app.fragments.ListShopItemsFragment;
import co.quadetor.app.utils.Tools;

/**
 * Активити со списком товаров
 */
public class ListShopItemsActivity extends SinglePaneActivity {

    public static final String TAG = "ListShopItemsActivity";

    private int mEventId;
    private PackApi mPackApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event id is read before super.onCreate, so it is available if the pane is created
        // inside that call.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.shop));

        // Given the application context instead of the activity; this onCreate pairs with the
        // onDestroy call at teardown.
        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();

        Tools.setLastOpenedScreen(this, "ListShopItems");
    }

    @Override
    protected Fragment onCreatePane() {
        // Passes the event id from the intent to the list fragment.
        return ListShopItemsFragment.newInstance(mEventId);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the screen adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Released only after super.onDestroy has run.
        mPackApi.onDestroy();
    }

    /**
     * Метод получения класса для работы с сервером
     * @return возвращаем класс для работы с сервером
     */
    public PackApi getPackApi(){
        return this.mPackApi;
    }

    private void handleIntent (Intent intent){
        mEventId = Tools.getIntFromIntent(intent, "event_id");
    }

}
