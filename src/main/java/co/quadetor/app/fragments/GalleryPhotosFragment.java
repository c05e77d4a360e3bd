/*
 * Lists image files found under the external storage's DCIM and Pictures folders in a three-column
 * grid, where taps and two buttons change which images are checked. Once the host activity exists,
 * a background task walks those folders and hands each matching file to the adapter on the UI
 * thread, behind a progress dialog that can be cancelled; destroying the fragment cancels the
 * walk. After every change to the selection, the activity's extra title is rewritten as the
 * checked count over the total. getLinksAtImages returns the checked links as the activity result
 * and finishes the activity, or shows a toast when nothing is checked.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.GalleryPhotosActivity;
import co.quadetor.app.adapters.GalleryPhotosAdapter;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;
import co.quadetor.app.utils.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * Photo gallery fragment .
 * This fragment show list of photos from SD card .
 * Equipped with two buttons for control the selection of images .
 * 
 */
public class GalleryPhotosFragment extends Fragment {

  public static final String TAG = "GalleryPhotosFragment";

  private LinearLayout llRoot;
  private GridView gvGallery;
  private GalleryPhotosAdapter mGalleryPhotosAdapter;

  private Button btnSelectAllImages;
  private Button btnDeselectAllImages;

  /**
   * Null until onActivityCreated starts the scan, then kept so onDestroy can cancel it and close
   * its dialog.
   */
  private LoadImagesFromSDCard mLoadImagesTask;

  public static GalleryPhotosFragment newInstance() {
    return new GalleryPhotosFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created once per fragment instance, so a view rebuilt by onCreateView reattaches to this
    // same adapter and its checked state.
    mGalleryPhotosAdapter = new GalleryPhotosAdapter(getParentActivity(), Tools.getLayoutInflater(getParentActivity()));
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inflated without a parent; the fragment framework attaches the returned view to the
    // container itself.
    llRoot = (LinearLayout) inflater.inflate(R.layout.multiple_pictures, null);
    gvGallery = (GridView) llRoot.findViewById(R.id.gv_gallery);
    gvGallery.setNumColumns(3);
    gvGallery.setAdapter(mGalleryPhotosAdapter);
    gvGallery.setOnItemClickListener(mClickOnGalleryItem);

    btnSelectAllImages = (Button) llRoot.findViewById(R.id.btn_select_all_images);
    btnSelectAllImages.setOnClickListener(mSelectAllImagesListener);

    btnDeselectAllImages = (Button) llRoot.findViewById(R.id.btn_deselect_all_images);
    btnDeselectAllImages.setOnClickListener(mDeselectAllImagesListener);
    
    return llRoot;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A new task is made on each call because an AsyncTask can be executed only once; onPreExecute
    // needs the attached activity for its dialog and strings.
    mLoadImagesTask = new LoadImagesFromSDCard();
    mLoadImagesTask.execute();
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
    if (mLoadImagesTask != null) {
      // Passing false lets the walk run on to its next isCancelled check instead of interrupting
      // it, and a cancelled AsyncTask skips onPostExecute, so the dialog has to be closed here.
      mLoadImagesTask.cancel(false);
      if (mLoadImagesTask.mProgressDialog != null) {
        mLoadImagesTask.mProgressDialog.dismiss();
        mLoadImagesTask.mProgressDialog = null;
      }
    }
    super.onDestroy();
  }

  /**
   * Returns null when the fragment is not attached; the cast throws ClassCastException if the host
   * is not a GalleryPhotosActivity.
   */
  private GalleryPhotosActivity getParentActivity() {
    GalleryPhotosActivity activity = null;
    if (getActivity() != null) {
      activity = (GalleryPhotosActivity) getActivity();
    }
    return activity;
  }

  @Override
  public String toString() {
    return TAG;
  }

  /**
  * Method gets links of checked images . If images were not chosen shows toast .
  */
  public void getLinksAtImages() {
    // The checked count, not the list, chooses between result and toast; on success the list goes
    // back with RESULT_OK under "uri_images", where the caller reads it in onActivityResult.
    int countCheckedElements = mGalleryPhotosAdapter.getCountCheckedElements();
    ArrayList<String> listLinks = mGalleryPhotosAdapter.getLinksOfCheckedElements();

    if (countCheckedElements > 0) {
      Intent intent = new Intent();
      Bundle data = new Bundle();
      data.putStringArrayList("uri_images", listLinks);
      intent.putExtras(data);
      getParentActivity().setResult(Activity.RESULT_OK, intent);
      getParentActivity().finish();
    } else {
      Tools.showToast(getParentActivity(), getString(R.string.error_images_werent_selected), Toast.LENGTH_SHORT);
    }
  }

  /**
   * For example, 2 checked out of 15 listed gives "2/15", and none checked passes null; the total
   * is the adapter's current count, which still grows while the scan is adding files.
   */
  public void updateTitleOnActionBar() {
    int countCheckedElements = mGalleryPhotosAdapter.getCountCheckedElements();
    if (countCheckedElements > 0) {
      getParentActivity().setExtraTitleActionBar(String.valueOf(countCheckedElements) 
        + "/" + String.valueOf(mGalleryPhotosAdapter.getCount()));
    } else {
      getParentActivity().setExtraTitleActionBar(null);
    }
  }

  //Get pictures from SD card.
  private class LoadImagesFromSDCard extends AsyncTask<Object, GalleryItemWrapper, Object> {

    /**
     * Cleared by whichever of onPostExecute or the fragment's onDestroy closes it first, so the
     * other one skips the dismiss.
     */
    private ProgressDialog mProgressDialog;

    private final String[] IMAGE_EXT = {"jpg", "jpeg", "png"};

    //State of the SD card.
    private String mStateExternalStorage;

    @Override
    protected void onPreExecute() {
      // Backing out of the dialog cancels the scan, unless it is already cancelled or finished.
      mProgressDialog = Tools.getProgressDialog(getParentActivity(), getString(R.string.label_loading_images), true,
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
        // DCIM is walked fully before Pictures, so its files are published first.
        searchingFiles(new File(rootDirectory + "/DCIM"));
        searchingFiles(new File(rootDirectory + "/Pictures"));
      } else {
        Tools.logD(TAG, "External storage unaccessible: " + mStateExternalStorage);
      }
      return null;
    }

    @Override
    public void onProgressUpdate(GalleryItemWrapper... value) {
      // Runs on the UI thread once per published file, so the grid fills in while the walk
      // continues; AsyncTask delivers no more updates once the task is cancelled.
      mGalleryPhotosAdapter.addItem(value[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
      // The null check covers a dialog that onDestroy has already closed.
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    }

    //Search for pictures on the SD card.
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
              // Takes the text after the last dot, e.g. "IMG_01.jpg" gives "jpg"; a name with no
              // dot gives the whole name, since lastIndexOf returns -1 and substring(0) keeps it
              // all.
              String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
              if (Tools.isPictureExtension(extension)) {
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
      mGalleryPhotosAdapter.checkItem(position);
      updateTitleOnActionBar();
    }
  };

  private OnClickListener mSelectAllImagesListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      mGalleryPhotosAdapter.selectAllImages();
      updateTitleOnActionBar();
    }
  };

  private OnClickListener mDeselectAllImagesListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      mGalleryPhotosAdapter.deselectAllImages();
      updateTitleOnActionBar();
    }
  };

}
