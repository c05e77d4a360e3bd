/*
 * Shows a dialog asking where a video should come from and reports the choice to a listener. The
 * options come from one of two string arrays, chosen by whether Tools reports a camera. The tapped
 * index is stored, and OK maps index 0 to the album and any other index to the camera. The
 * listener is a plain field set after newInstance, so a system-re-created instance without it
 * ignores OK.
 */
package co.quadetor.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.quadetor.app.R;
import co.quadetor.app.utils.Tools;

public class ChoiceVideoDialog extends DialogFragment {

    public static final String TAG = "ChoiceVideoDialog";

    /**
     * May be null; every call through it is guarded.
     */
    private ListenerChoiceVideo mListenerChoiceVideo;

    /** Number of choice video in the dialog options menu */
    private int mChoiceVideo;


    public interface ListenerChoiceVideo {
        void getVideoFromAlbum();
        void getVideoFromCamera();
    }


    public static ChoiceVideoDialog newInstance() {
        return new ChoiceVideoDialog();
    }


    public void setListenerChoiceVideo(final ListenerChoiceVideo listener) {
        mListenerChoiceVideo = listener;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Starts with the camera-less list and switches only when Tools.isCamera is true.
        int typesChoice = R.array.types_choice_without_camera;
        if (Tools.isCamera(getActivity())) {
            typesChoice = R.array.types_choice_normal;
        }

        builder.setTitle(R.string.get_video_dialog_title)
                .setSingleChoiceItems(typesChoice, 0, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Stored only; the field starts at 0, matching the preselected item, so OK without
                // a tap means album.
                mChoiceVideo = which;
            }
        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Index 0 must be the album option in both arrays, since only that index
                        // means album.
                        if (mChoiceVideo == 0) {
                            if (mListenerChoiceVideo != null) {
                                mListenerChoiceVideo.getVideoFromAlbum();
                            }
                        } else {
                            if (mListenerChoiceVideo != null) {
                                mListenerChoiceVideo.getVideoFromCamera();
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
