/*
 * Shows a system date picker opened at a chosen date and passes the picked year, month and day to
 * a caller-supplied callback. setCalendar must come before the dialog is created, since
 * onCreateDialog reads the calendar only then; setListener must come before the user confirms, or
 * the pick is dropped.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public final class DatePickerFragment
        extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Without setCalendar, the picker opens at the moment this fragment object was built.
     */
    private Calendar calendar = Calendar.getInstance();
    private DateSetListener listener;

    public final void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        int yearValue = calendar.get(Calendar.YEAR);
        // Month is zero-based as Calendar keeps it (January is 0), and onDateSet passes that
        // zero-based month back unchanged.
        int monthValue = calendar.get(Calendar.MONTH);
        int dayOfMonthValue = calendar.get(Calendar.DATE);
        return new DatePickerDialog(
                requireActivity(), this, yearValue, monthValue, dayOfMonthValue
        );
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (listener != null) {
            listener.onDateSet(year, month, day);
        }
    }

    public final void setListener(DateSetListener listener) {
        this.listener = listener;
    }

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }
}
