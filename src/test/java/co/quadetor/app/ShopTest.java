/*
 * Drives the shop screens. It goes from an event's menu grid to the list of goods and then to one
 * item's details and thumbnails. It also covers an empty shop, an item the back end lacks, and
 * screens recreated while loading. Lists and images load asynchronously, so progress is judged by
 * polling view state with AppHost.runUntil and by finding image GETs in BackendStandIn's log. The
 * log also shows which image size was fetched. Small helpers read a view's text, find a grid entry
 * by its title and check which thumbnail has the selected background.
 */
package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.quadetor.app.activity.EventDetailsActivity;
import co.quadetor.app.activity.ListShopItemsActivity;
import co.quadetor.app.activity.ShopItemDetailsActivity;
import co.quadetor.app.utils.Tools;
import co.quadetor.stubs.BackendStandIn;

/** J22: the event menu's shop entry, the event's goods and one item's details with its images. */
public class ShopTest extends AppTest {

    /**
     * Base of the image URLs as they appear in the log. File names carry the item and image
     * numbers plus a size: 100x100 for list rows and 640x360 for the large image.
     */
    private static final String IMAGES = "http://api.sample-app.example/images/";

    @Test
    public void shopEntryListsTheEventsGoodsAndAnItemsThumbnailsSwapTheBigImage() {
        signedIn(1, "Olena Koval", "olena@example.com");
        // Not the first run, so the event's intro page does not open over the shop.
        Tools.setFirstRun(context());
        // Opens the event screen directly with the two extras it reads.
        Activity event = AppHost.open(new Intent(context(), EventDetailsActivity.class)
                .putExtra("event_id", 1).putExtra("event_name", "ExampleTenant Festival Season"));
        ViewGroup grid = (ViewGroup) event.findViewById(R.id.grid_menu);
        // The entry opens the shop of the loaded event: wait for the screen to show the event's
        // background picture, which it asks for once the event is loaded.
        AppHost.runUntil(() -> menuEntry(grid, "SHOP") != null
                && BackendStandIn.log().contains("GET " + IMAGES + "event-1-background-640x960.png -> 200"));
        // The click only comes after the wait, so the shop opens for the loaded event.
        menuEntry(grid, "SHOP").performClick();

        // openStarted opens whatever activity the event screen just started.
        Activity shop = AppHost.openStarted(event);
        assertTrue(shop instanceof ListShopItemsActivity);
        assertEquals(shop.getString(R.string.shop), title(shop));
        ListView list = (ListView) shop.findViewById(R.id.lv_list_shop_items);
        // The adapter is set once the goods arrive, so this waits for it and for all three rows.
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        // A row's picture is the small version of its item's first image.
        AppHost.runUntil(() -> BackendStandIn.log().contains("GET " + IMAGES + "shop-1-1-100x100.png -> 200"));
        // Expected name and price per row, in list order. Prices show "$ " and two decimals, e.g.
        // 25 becomes "$ 25.00".
        String[][] rows = {{"Festival T-shirt", "$ 25.00"}, {"Season poster", "$ 10.00"}, {"VIP upgrade", "$ 99.00"}};
        for (int i = 0; i < rows.length; i++) {
            // A null convertView makes the adapter build a fresh row, so the check does not depend
            // on rows the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.tv_name_good_shop_action));
            assertEquals(rows[i][1], text(row, R.id.tv_price_shop_action));
        }

        // Clicks row 0, which opens the first item's details.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = AppHost.openStarted(shop);
        assertTrue(details instanceof ShopItemDetailsActivity);
        TextView price = (TextView) details.findViewById(R.id.tv_price_shop_action);
        // The price shows only after the item loads, so it marks the data as present; the title
        // and description are then read without waiting.
        AppHost.runUntil(() -> "$ 25.00".contentEquals(price.getText()));
        assertEquals("Festival T-shirt", title(details));
        assertEquals("Organic cotton, festival logo on the front.",
                text(details.getWindow().getDecorView(), R.id.tv_description_shop_action));
        // The large image starts as the item's first image at 640x360.
        AppHost.runUntil(() -> BackendStandIn.log().contains("GET " + IMAGES + "shop-1-1-640x360.png -> 200"));

        // The preview widget's first child holds one view per thumbnail; two children means the
        // item has two images.
        ViewGroup strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.twv_preview_items_shop_action)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertSelected(strip, 0);
        strip.getChildAt(1).performClick();
        // Reads the strip again from the widget rather than reusing the old reference, so the
        // check sees the children present after the click.
        strip = (ViewGroup) ((ViewGroup) details.findViewById(R.id.twv_preview_items_shop_action)).getChildAt(0);
        assertSelected(strip, 1);
        // Picking thumbnail 1 fetches the item's second image at full size.
        AppHost.runUntil(() -> BackendStandIn.log().contains("GET " + IMAGES + "shop-1-2-640x360.png -> 200"));
    }

    @Test
    public void aShopWithoutGoodsSaysSoAndAnItemTheBackEndLacksGivesAnError() {
        signedIn(1, "Olena Koval", "olena@example.com");
        // Event 3 has no goods: the empty-list text shows and the list is hidden.
        Activity shop = AppHost.open(new Intent(context(), ListShopItemsActivity.class).putExtra("event_id", 3));
        AppHost.runUntil(() -> shop.findViewById(R.id.tv_empty_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shop.findViewById(R.id.lv_list_shop_items).getVisibility());

        // Item 99 is missing from the back end. The screen reports it with the network-error toast
        // and keeps the details layout hidden.
        Activity details = AppHost.open(new Intent(context(), ShopItemDetailsActivity.class)
                .putExtra("event_id", 1).putExtra("shop_item_id", 99));
        AppHost.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(details.getString(R.string.error_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, details.findViewById(R.id.ll_shop_item_details).getVisibility());
    }

    /**
     * Turned while loading, the shop still lists its goods, and an item's details screen drops the
     * first dialog and still shows the item.
     */
    @Test
    public void shopScreensTurnedWhileLoadingShowTheirGoods() {
        signedIn(1, "Olena Koval", "olena@example.com");
        // setup() takes the screen through create, start and resume, and recreate() then rebuilds
        // it as on a rotation while the load may still run. The new instance must still fill its
        // list.
        Activity shop = Robolectric.buildActivity(ListShopItemsActivity.class,
                new Intent(context(), ListShopItemsActivity.class).putExtra("event_id", 1)).setup().recreate().get();
        ListView list = (ListView) shop.findViewById(R.id.lv_list_shop_items);
        AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        ActivityController<ShopItemDetailsActivity> controller = Robolectric.buildActivity(ShopItemDetailsActivity.class,
                new Intent(context(), ShopItemDetailsActivity.class).putExtra("event_id", 1).putExtra("shop_item_id", 1)).setup();
        // Right after setup, the latest dialog is the first instance's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Activity details = controller.recreate().get();
        // Recreating the screen must close the first instance's dialog.
        assertFalse(loading.isShowing());

        TextView price = (TextView) details.findViewById(R.id.tv_price_shop_action);
        AppHost.runUntil(() -> "$ 25.00".contentEquals(price.getText()));
        // Once the data shows, the latest dialog, the one from the new instance, is closed too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String title(Activity screen) {
        // String.valueOf gives "null" for a missing title instead of throwing, so a mismatch fails
        // as an assertion.
        return String.valueOf(((ActionBarActivity) screen).getSupportActionBar().getTitle());
    }

    private static void assertSelected(ViewGroup strip, int selected) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) strip.getChildAt(i).findViewById(R.id.iv_preview_item);
            int expected = i == selected ? R.drawable.shop_item_selected_shape : R.drawable.shop_item_unselected_shape;
            // Compares the resource each thumbnail's background was created from. The selected
            // index should have shop_item_selected_shape and the others the unselected shape, and
            // the message names the failing index.
            assertEquals("thumbnail " + i, expected, shadowOf(thumbnail.getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Returns the first grid child whose title equals title. It returns null while no such entry
     * exists, which lets runUntil poll it.
     */
    private static View menuEntry(ViewGroup grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(text(grid.getChildAt(i), R.id.tv_title_menu_item))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        // Converts the view's CharSequence text to a String so it can be compared with equals.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
