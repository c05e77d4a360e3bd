package co.quadetor.app;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import co.quadetor.app.utils.Tools;

/**
 * Base of the app's screens without BaseAdsActivity's banner: the action bar's home icon navigates
 * up to the parent activity declared in the manifest.
 */
public class BaseActivity extends ActionBarActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the home icon makes it reach onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Home goes up as in BaseAdsActivity, so the screen needs a parent activity in the manifest.
     * Subclasses that handle home themselves do not call through for it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Tools.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
