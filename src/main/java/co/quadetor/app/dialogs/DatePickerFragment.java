/*
 * Shows the platform date picker opened on a date passed through newInstance and relays the picked
 * date to a listener set by the caller. The fragment itself is the dialog's OnDateSetListener, and
 * onDateSet adds the fragment's tag before passing year, month and day on, so the caller must show
 * it with a tag that names which date is being picked.
 */
package co.quadetor.app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog. The chosen date goes to the listener together with this fragment's tag, so
 * one listener can tell which date it asked for.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = "DatePickerFragment";

    /**
     * Argument key for the initial date as epoch milliseconds; a value in the arguments survives
     * recreation, unlike the listener.
     */
    private static final String INIT_DATE = "init_date";

    /**
     * Set through the setter, not the arguments, so it is null after the dialog is recreated.
     */
    private CustomListenerDatePicker mCustomListenerDatePicker;

    public interface CustomListenerDatePicker {
        /**
         * @param typeDate the tag the dialog was shown with
         * @param month    0-based, like Calendar.MONTH
         */
        void onDateSet(String typeDate, int year, int month, int day);
    }

    /**
     * The arguments must be set here because onCreateDialog reads them, so a fragment made with
     * the plain constructor has none and fails there. initDate must not be null.
     */
    public static DatePickerFragment newInstance(Date initDate) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong(INIT_DATE, initDate.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    public void setCustomListenerDatePicker(CustomListenerDatePicker listener) {
        mCustomListenerDatePicker = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker opens on the given date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(INIT_DATE));
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // After recreation the listener is gone, so a pick is dropped without error instead of
        // throwing.
        if (mCustomListenerDatePicker != null) {
            mCustomListenerDatePicker.onDateSet(getTag(), year, month, day);
        }
    }
}
