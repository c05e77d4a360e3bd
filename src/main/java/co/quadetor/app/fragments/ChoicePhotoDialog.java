/*
 * Shows a dialog asking where a photo should come from and reports the choice to a listener. The
 * options come from one of two string arrays, chosen by whether Tools reports a camera. The tapped
 * index is stored, and OK maps index 0 to the album and any other index to the camera. The
 * listener is a plain field set after newInstance, so an instance re-created by the system without
 * the setter being called again ignores OK.
 */
package co.quadetor.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.quadetor.app.R;
import co.quadetor.app.utils.Tools;

/** Class dialog for choice photo from album, or from camera */
public class ChoicePhotoDialog extends DialogFragment {

    public static final String TAG = "ChoicePhotoDialog";

    /**
     * May be null; every call through it is guarded.
     */
    private ListenerChoicePhoto mListenerChoicePhoto;

    /** Number of choice photo in the dialog options menu */
    private int mChoicePhoto;


    public interface ListenerChoicePhoto {
        void getPhotoFromAlbum();
        void getPhotoFromCamera();
    }


    public static ChoicePhotoDialog newInstance() {
        return new ChoicePhotoDialog();
    }


    public void setListenerChoicePhoto(final ListenerChoicePhoto listener) {
        mListenerChoicePhoto = listener;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Starts with the camera-less list and switches only when Tools.isCamera is true.
        int typesChoice = R.array.types_choice_without_camera;
        if (Tools.isCamera(getActivity())) {
            typesChoice = R.array.types_choice_normal;
        }

        builder.setTitle(R.string.get_photo_dialog_title)
                .setSingleChoiceItems(typesChoice, 0, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Stored only; nothing happens until OK is pressed. The field starts at 0,
                        // matching the preselected item, so OK without a tap means album.
                        mChoicePhoto = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The chosen array must put the album option at index 0, since only that
                        // index means album.
                        if (mChoicePhoto == 0) {
                            if (mListenerChoicePhoto != null) {
                                mListenerChoicePhoto.getPhotoFromAlbum();
                            }
                        } else {
                            if (mListenerChoicePhoto != null) {
                                mListenerChoicePhoto.getPhotoFromCamera();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Only dismisses the dialog, which the builder does by default.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        return builder.create();
    }

}
