/*
 * Shows the details of one shop item in a single pane, taking the event id and the item id from
 * the launching intent. A PackApi is created and started in onCreate, released in onDestroy and
 * made available through getPackApi while the screen is open.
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
import co.quadetor.app.fragments.ShopItemDetailsFragment;
import co.quadetor.app.utils.Tools;

/**
 * Активити описанием товара
 */
public class ShopItemDetailsActivity extends SinglePaneActivity {

    public static final String TAG = "ShopItemDetailsActivity";

    private int mEventId;
    private int mShopItemId;
    private PackApi mPackApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both ids are read before super.onCreate, so they are set if onCreatePane runs inside
        // that call.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.shop));

        // Built with the application context; this onCreate pairs with the onDestroy call at
        // teardown.
        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();

        Tools.setLastOpenedScreen(this, "ShopItemDetails");
    }

    @Override
    protected Fragment onCreatePane() {
        // Passes the event id and the item id to the fragment in that order.
        return ShopItemDetailsFragment.newInstance(mEventId, mShopItemId);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the screen has no menu entries of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Released only after super.onDestroy has finished.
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
        // Reads the extras event_id and shop_item_id, the same values onCreatePane passes on.
        mEventId = Tools.getIntFromIntent(intent, "event_id");
        mShopItemId = Tools.getIntFromIntent(intent, "shop_item_id");
    }

}
