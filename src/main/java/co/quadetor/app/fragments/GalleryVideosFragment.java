/*
 * Lists video files found under the external storage's DCIM, Video and Videos folders in a
 * three-column grid, where taps and two buttons change which videos are checked. Once the host
 * activity exists, a background task walks those folders and passes each matching file to the
 * adapter on the UI thread, behind a progress dialog that can be cancelled; destroying the
 * fragment cancels the walk. The grid's scroll state is forwarded to the adapter, and the visible
 * cells are rebound when scrolling stops. getLinksAtVideos returns the checked links as the
 * activity result, or shows a toast when none are checked.
 */
package co.quadetor.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.GalleryVideosActivity;
import co.quadetor.app.adapters.GalleryVideosAdapter;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;
import co.quadetor.app.utils.ImagesGetter;
import co.quadetor.app.utils.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Video gallery fragment .
 * This fragment show list of videos from SD card .
 * Equipped with two buttons for control the selection of videos .
 * 
 */
public class GalleryVideosFragment extends Fragment {

  public static final String TAG = "GalleryVideosAdapter";

  /**
   * The single instance from ImagesGetter.getInstance, passed to the adapter when it is built in
   * onCreate.
   */
  private ImagesGetter mImagesGetter;
  private LinearLayout llRoot;
  private GridView gvGallery;
  private GalleryVideosAdapter mGalleryVideosAdapter;

  private Button btnSelectAllVideos;
  private Button btnDeselectAllVideos;

  /**
   * Null until onActivityCreated starts the scan, then kept so onDestroy can cancel it and close
   * its dialog.
   */
  private LoadVideosFromSDCard mLoadVideosTask;

  /**
   * Last scroll state reported by the grid: true while it is moving, false once it is idle.
   */
  private boolean isFling; 

  public static Fragment newInstance() {
    return new GalleryVideosFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mImagesGetter = ImagesGetter.getInstance();
    // Created once per fragment instance, so a view rebuilt by onCreateView reattaches to this
    // same adapter and its checked state.
    mGalleryVideosAdapter = new GalleryVideosAdapter(getParentActivity(), Tools.getLayoutInflater(getParentActivity()), mImagesGetter);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inflated without a parent; the fragment framework attaches the returned view to the
    // container itself.
    llRoot = (LinearLayout) inflater.inflate(R.layout.multiple_videos, null);
    gvGallery = (GridView) llRoot.findViewById(R.id.gv_gallery);
    gvGallery.setNumColumns(3);
    gvGallery.setAdapter(mGalleryVideosAdapter);
    gvGallery.setOnItemClickListener(mClickOnGalleryItem);
    // Without this listener the adapter would never be told when the grid starts or stops moving.
    gvGallery.setOnScrollListener(mScrollListener);

    btnSelectAllVideos = (Button) llRoot.findViewById(R.id.btn_select_all_videos);
    btnSelectAllVideos.setOnClickListener(mSelectAllImagesListener);

    btnDeselectAllVideos = (Button) llRoot.findViewById(R.id.btn_deselect_all_videos);
    btnDeselectAllVideos.setOnClickListener(mDeselectAllImagesListener);

    return llRoot;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A new task is made on each call because an AsyncTask can be executed only once; onPreExecute
    // needs the attached activity for its dialog and strings.
    mLoadVideosTask = new LoadVideosFromSDCard();
    mLoadVideosTask.execute();
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    Tools.logD(TAG, "onDestroy");
    // A scan still running ends with the screen, and its dialog is closed with it.
    if (mLoadVideosTask != null) {
      // Passing false lets the walk run on to its next isCancelled check instead of interrupting
      // it, and a cancelled AsyncTask skips onPostExecute, so the dialog has to be closed here.
      mLoadVideosTask.cancel(false);
      if (mLoadVideosTask.mProgressDialog != null) {
        mLoadVideosTask.mProgressDialog.dismiss();
        mLoadVideosTask.mProgressDialog = null;
      }
    }
    super.onDestroy();
  }

  /**
   * Returns null when the fragment is not attached; the cast throws ClassCastException if the host
   * is not a GalleryVideosActivity.
   */
  private GalleryVideosActivity getParentActivity() {
    GalleryVideosActivity activity = null;
    if (getActivity() != null) {
      activity = (GalleryVideosActivity) getActivity();
    }
    return activity;
  }

  @Override
  public String toString() {
    return TAG;
  }

    /**
    * Method gets links of checked videos . If videos were not chosen shows toast . 
    */
  public void getLinksAtVideos() {
    // The checked count, not the list, chooses between result and toast; on success the list goes
    // back with RESULT_OK under "uri_videos" for the caller's onActivityResult.
    int countCheckedElements = mGalleryVideosAdapter.getCountCheckedElements();
    ArrayList<String> listLinks = mGalleryVideosAdapter.getLinksOfCheckedElements();

    if (countCheckedElements > 0) {
      Intent intent = new Intent();
      Bundle data = new Bundle();
      data.putStringArrayList("uri_videos", listLinks);
      intent.putExtras(data);
      getParentActivity().setResult(Activity.RESULT_OK, intent);
      getParentActivity().finish();
    } else {
      Tools.showToast(getParentActivity(), getString(R.string.error_videos_werent_selected), Toast.LENGTH_SHORT);
    }
  }

  /**
   * For example, 3 checked out of 40 listed gives "3/40", and none checked passes null; the total
   * is the adapter's current count, which still grows while the scan runs.
   */
  public void updateTitleOnActionBar() {
    int countCheckedElements = mGalleryVideosAdapter.getCountCheckedElements();
    if (countCheckedElements > 0) {
      getParentActivity().setExtraTitleActionBar(String.valueOf(countCheckedElements) 
        + "/" + String.valueOf(mGalleryVideosAdapter.getCount()));
    } else {
      getParentActivity().setExtraTitleActionBar(null);
    }
  }

  //Get videos from SD card.
  private class LoadVideosFromSDCard extends AsyncTask<Object, GalleryItemWrapper, Object> {

    /**
     * Cleared by whichever of onPostExecute or the fragment's onDestroy closes it first, so the
     * other one skips the dismiss.
     */
    private ProgressDialog mProgressDialog;

    //State of the SD card.
    private String mStateExternalStorage;

    @Override
    protected void onPreExecute() {
      // Backing out of the dialog cancels the scan, unless it is already cancelled or finished.
      mProgressDialog = Tools.getProgressDialog(getParentActivity(), getString(R.string.label_loading_videos), true,
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            Status threadStatus = getStatus();
            if (!isCancelled() && threadStatus != Status.FINISHED) {
              cancel(false);
            }
          }
        });
      // Read on the UI thread before the background work starts; doInBackground only reads it.
      mStateExternalStorage = Environment.getExternalStorageState();
    }

    @Override
    protected Object doInBackground(Object ... params) {
      String rootDirectory;
      // Read-only media can still be listed, so both states are scanned; any other state leaves
      // the grid empty and only logs the state.
      if (mStateExternalStorage.contentEquals(Environment.MEDIA_MOUNTED)
        || mStateExternalStorage.contentEquals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
        rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The three folders are walked in turn, each fully before the next; a folder that is
        // missing is skipped because listFiles gives null for it.
        searchingFiles(new File(rootDirectory + "/DCIM"));
        searchingFiles(new File(rootDirectory + "/Video"));
        searchingFiles(new File(rootDirectory + "/Videos"));
      } else {
        Tools.logD(TAG, "External storage unaccessible: " + mStateExternalStorage);
      }
      return null;
    }

    @Override
    public void onProgressUpdate(GalleryItemWrapper... value) {
      // Runs on the UI thread once per published file, so the grid fills in while the walk
      // continues; AsyncTask delivers no more updates once the task is cancelled.
      mGalleryVideosAdapter.addItem(value[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
      // The null check covers a dialog that onDestroy has already closed.
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    }

    //Search for videos on the SD card.
    private void searchingFiles(File root) {
      // listFiles gives null for a missing or unreadable folder, which ends that branch quietly;
      // because the cancel check is here, a cancelled walk ends the current listing without
      // descending further.
      File[] list = root.listFiles();
      if (list != null && !isCancelled()) {
        for (File file : list) {
          // Hidden folders are skipped, but hidden files are still tested by extension.
          if (file.isDirectory() && !file.isHidden()) {
            searchingFiles(file);
          } else {
            try {
              // Takes the text after the last dot, e.g. "clip.mp4" gives "mp4"; a name with no dot
              // gives the whole name, since lastIndexOf returns -1 and substring(0) keeps it all.
              String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
              if (Tools.isVideoExtension(extension)) {
                publishProgress(new GalleryItemWrapper(file));
              }
            } catch (StringIndexOutOfBoundsException e) {

            }
          }
        }
      }
    }
  };

  /**
   * Each tap and each of the two buttons refreshes the title afterwards, so the count shown stays
   * in step with the adapter.
   */
  private OnItemClickListener mClickOnGalleryItem = new OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      mGalleryVideosAdapter.checkItem(position);
      updateTitleOnActionBar();
    }
  };

  private OnClickListener mSelectAllImagesListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      mGalleryVideosAdapter.selectAllImages();
      updateTitleOnActionBar();
    }
  };

  private OnClickListener mDeselectAllImagesListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      mGalleryVideosAdapter.deselectAllImages();
      updateTitleOnActionBar();
    }
  };

  private OnScrollListener mScrollListener = new OnScrollListener() {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Any state but idle sets the flag, so both touch scrolling and flinging do.
      isFling = scrollState != OnScrollListener.SCROLL_STATE_IDLE ;
      // The adapter gets the flag on every state change, so it always knows whether the grid is
      // currently moving.
      mGalleryVideosAdapter.setFling(isFling);

      if (!isFling) {
        // When the grid comes to rest, notifyDataSetChanged makes it rebind its visible cells,
        // this time with the flag cleared.
        mGalleryVideosAdapter.notifyDataSetChanged();
      }

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
  };

}
