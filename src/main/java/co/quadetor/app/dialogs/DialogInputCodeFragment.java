/*
 * Builds an alert dialog around one input field and, when OK is pressed, passes the typed text to
 * the listener set on the fragment. There is no negative button, and closing the dialog any other
 * way reports nothing.
 */
package co.quadetor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import co.quadetor.app.R;

/** Dialog asking for the one-time code the server sent after sign in. */
public class DialogInputCodeFragment extends DialogFragment {

    public static final String TAG = "DialogInputCodeFragment";

    /**
     * Set through the setter, not the arguments, so it is null after the dialog is recreated.
     */
    private OnDialogInputCodeListener mListener;

    public interface OnDialogInputCodeListener {
        void enterCode(String code);
    }

    /**
     * No arguments are needed; the listener must be set with setListener after this.
     */
    public static DialogInputCodeFragment newInstance() {
        return new DialogInputCodeFragment();
    }

    public void setListener(OnDialogInputCodeListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog places the view in its own container
        // through setView.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_code, null);
        final EditText etCode = (EditText) view.findViewById(R.id.et_input_code);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_input_code_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The button closes the dialog by itself after this.
                        if (mListener != null) {
                            // The code is passed exactly as typed, including an empty string or
                            // surrounding spaces; checking it is left to the listener.
                            mListener.enterCode(etCode.getText().toString());
                        }
                    }
                });

        return builder.create();
    }
}
