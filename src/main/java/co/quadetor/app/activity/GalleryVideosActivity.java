/*
 * Hosts GalleryVideosFragment in a single pane with an up arrow and a menu action for finishing
 * the video selection. The fragment reference is looked up by tag whenever fragments resume, so
 * the done action can reach it. Up returns RESULT_CANCELED and closes the screen.
 * setExtraTitleActionBar lets callers add text after the gallery title.
 */
package co.quadetor.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.R;
import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.fragments.GalleryVideosFragment;
import co.quadetor.app.utils.Tools;

public class GalleryVideosActivity extends SinglePaneActivity{

    private static final String TAG = "GalleryVideosActivity";

    private GalleryVideosFragment mGalleryVideosFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        Tools.setLastOpenedScreen(this, "GalleryVideos");
    }

    @Override
    public void onStart(){
        super.onStart();
    }


    @Override
    protected Fragment onCreatePane() {
        // Returns a new fragment without keeping it; the field is filled later by the tag lookup
        // in initFragments.
        return GalleryVideosFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.multiple_videos_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up cancels and finishes, so the caller gets no videos. The done action asks the fragment
        // for the video links, then falls through into the default branch, so the superclass
        // decides the return value.
        switch (item.getItemId()){
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case R.id.action_done:
                mGalleryVideosFragment.getLinksAtVideos();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initFragments(){
        // Если элемент не инициализирован
        if (mGalleryVideosFragment == null){
            // Searched only while the field is null, under the tag GalleryVideosAdapter as
            // written; if no fragment carries that tag the field remains null.
            mGalleryVideosFragment = (GalleryVideosFragment) getSupportFragmentManager().findFragmentByTag("GalleryVideosAdapter");
        }
    }

    @Override
    protected void onResumeFragments(){
        // Called once the fragments have resumed, so a fragment restored by the fragment manager
        // is findable at this point.
        super.onResumeFragments();
        initFragments();
    }

    /**
     * Метод инициализации ActionBar
     */
    private void initActionBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.gallery));
    }

    /**
     * Метод установки названия ActionBar (добавление названия папки)
     * @param extraTitle
     */
    public void setExtraTitleActionBar(String extraTitle){
        // A null extraTitle puts back the bare gallery title; any other text is joined after a
        // single space.
        if (extraTitle != null) getSupportActionBar().setTitle(getString(R.string.gallery) + " " + extraTitle);
        else getSupportActionBar().setTitle(getString(R.string.gallery));
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public String toString(){
        return GalleryVideosActivity.TAG;
    }

}
