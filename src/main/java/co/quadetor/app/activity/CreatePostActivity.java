/*
 * Hosts a CreatePostFragment for writing a post in an event, possibly tied to a challenge, and
 * gives the fragment helpers to pick or capture photos and videos. Each helper starts an activity
 * for result with one of four request codes. onActivityResult forwards every result to the
 * fragment, which can tell the sources apart by those codes. The choice dialogs for photo and
 * video sources are shown with listeners the caller passes in. After recreation, the fragment
 * reference is recovered in onResumeFragments by its tag.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.fragments.ChoicePhotoDialog;
import co.quadetor.app.fragments.ChoiceVideoDialog;
import co.quadetor.app.fragments.CreatePostFragment;
import co.quadetor.app.utils.Tools;

import java.io.File;

public class CreatePostActivity extends SinglePaneActivity {
    private String mTitle;

    private CreatePostFragment mCreatePostFragment;

    private int mEventId;

    /**
     * Read from "challenge_id" and passed with the event id to the fragment.
     */
    private int mChallengeId;

    public static final String TAG = "CreatePostActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(mTitle);
        Tools.setLastOpenedScreen(this, "CreatePost");
    }

    @Override
    protected Fragment onCreatePane() {
        mCreatePostFragment = CreatePostFragment.newInstance(mEventId, mChallengeId);
        return mCreatePostFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // After the activity is recreated this field starts out null. The lookup finds the
        // fragment only if it was added with the tag "CreatePostFragment".
        if (mCreatePostFragment == null) {
            mCreatePostFragment = (CreatePostFragment) getSupportFragmentManager().findFragmentByTag("CreatePostFragment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller's listener is attached before show, so the dialog can report the choice back to
     * it.
     */
    public void showChoicePhotoDialog(ChoicePhotoDialog.ListenerChoicePhoto listenerChoicePhoto) {
        ChoicePhotoDialog choicePhoto = ChoicePhotoDialog.newInstance();
        choicePhoto.setListenerChoicePhoto(listenerChoicePhoto);
        choicePhoto.show(getSupportFragmentManager(), "ChoicePhotoDialog");
    }

    public void showChoiceVideoDialog(ChoiceVideoDialog.ListenerChoiceVideo listenerChoiceVideo) {
        ChoiceVideoDialog choiceVideo = ChoiceVideoDialog.newInstance();
        choiceVideo.setListenerChoiceVideo(listenerChoiceVideo);
        choiceVideo.show(getSupportFragmentManager(), "ChoiceVideoDialog");
    }

    /**
     * super is not called, so results go only to the fragment. They are dropped if no fragment
     * reference has been set yet.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCreatePostFragment != null) {
            mCreatePostFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The four request codes are distinct (1 to 4), so the fragment can tell album from camera and
     * photo from video.
     */
    public static final int SELECT_IMAGES_FROM_ALBUM = 1;

    public static final int SELECT_IMAGES_FROM_CAMERA = 2;

    public static final int SELECT_VIDEOS_FROM_ALBUM = 3;

    public static final int SELECT_VIDEOS_FROM_CAMERA = 4;

    public void openGalleryPhotos() {
        Intent intent = new Intent(this, GalleryPhotosActivity.class);
        startActivityForResult(intent, SELECT_IMAGES_FROM_ALBUM);
    }

    public void openCameraForPhotos(File photoFile) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null && photoFile != null) {
            // With EXTRA_OUTPUT the camera writes the image to photoFile rather than returning it
            // in the result intent.
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePhotoIntent, SELECT_IMAGES_FROM_CAMERA);
        }
    }

    public void openCameraForVideos() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no app can record video, nothing starts and no result comes back.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, SELECT_VIDEOS_FROM_CAMERA);
        }
    }

    public void openGalleryVideos() {
        Intent intent = new Intent(this, GalleryVideosActivity.class);
        startActivityForResult(intent, SELECT_VIDEOS_FROM_ALBUM);
    }

    private void handleIntent(Intent intent) {
        // The event name from the intent becomes the action bar title.
        mTitle = Tools.getStringFromIntent(intent, "event_name");
        mEventId = Tools.getIntFromIntent(intent, "event_id");
        mChallengeId = Tools.getIntFromIntent(intent, "challenge_id");
    }
}
