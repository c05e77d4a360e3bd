/*
 * Lists the children of a CMS menu item by showing a CMSFragment for the parent id and title taken
 * from the intent. If the stored item for that id has a type other than "folder", the screen
 * forwards to CMSDetailsActivity with the item's id and title and finishes itself. onNewIntent
 * refreshes only the stored id and title.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.fragments.CMSFragment;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

public class CMSActivity extends SinglePaneActivity {
    private int mParentId;

    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ORMUtilDB ormDB = ORMUtilDB.getInstance();
        // Looks up the item for the id read from the intent.
        CMSMenuItem cmsMenuItem = ormDB.getCMSMenuItemById(mParentId);
        // Items that are not folders are opened directly in the details screen
        if (cmsMenuItem.getType() != null && !cmsMenuItem.getType().equals("folder")) {
            // An item with a null type is treated like a folder and stays on this list screen.
            Intent intent = new Intent(this, CMSDetailsActivity.class);
            intent.putExtra("cms_id", cmsMenuItem.getId());
            intent.putExtra("cms_title", cmsMenuItem.getTitle());
            startActivity(intent);
            // Finishing keeps this list out of the back stack. onCreate still goes on to record
            // the last opened screen.
            finish();
        }
        Tools.setLastOpenedScreen(this, "CmsList");
    }

    @Override
    protected Fragment onCreatePane() {
        return CMSFragment.newInstance(mParentId, mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the fields change; the fragment that already exists keeps the id it was created
        // with.
        handleIntent(intent);
    }

    /**
     * Get info cms id and title from intent extra
     *
     * @param intent - intent with cms id and title
     */
    private void handleIntent(Intent intent) {
        mParentId = Tools.getIntFromIntent(intent, "cms_id");
        mTitle = Tools.getStringFromIntent(intent, "cms_title");
    }
}
