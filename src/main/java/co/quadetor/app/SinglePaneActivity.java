package co.quadetor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base for screens with one fragment pane in fl_root, like SingleAdsPaneActivity without the ad
 * banner. Subclasses that need intent extras in onCreatePane read them before super.onCreate,
 * because the pane is created inside it.
 */
public abstract class SinglePaneActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pane);
        // After recreation the fragment manager restores the pane, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = onCreatePane();
            // onCreatePane may return null to leave the pane empty.
            if (fragment != null) {
                // The tag is the fragment's toString(), which is how screens find their pane
                // again. commit() runs later, after the subclass finished onCreate (its PackApi
                // exists before the fragment attaches).
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_root, fragment, fragment.toString()).commit();
            }
        }
    }

    protected abstract Fragment onCreatePane();
}
