/*
 * Places a DatePicker, themed through a ContextThemeWrapper when a spinner theme is given, as the
 * dialog's content, and uses the dialog itself as the listener for both buttons. Only the positive
 * button acts: it reads the three values from the picker and passes them to the callback. Cancel
 * just lets the dialog close.
 */
package com.ixnobex.developer.idcard.ui.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

/**
 * A dialog holding a spinner DatePicker. "OK" reports the picked date to the OnDateSetListener.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;

    DatePickerDialog(Context context, int theme, int spinnerTheme, OnDateSetListener callBack,
                     Calendar defaultDate, Calendar minDate, Calendar maxDate,
                     boolean isDayShown, boolean isTitleShown, String title) {
        super(context, theme);
        mCallBack = callBack;

        // A spinner theme of 0 means no extra theme, so the picker uses the dialog's own context.
        Context pickerContext = spinnerTheme != 0 ? new ContextThemeWrapper(getContext(), spinnerTheme) : getContext();
        mDatePicker = new DatePicker(pickerContext);
        mDatePicker.init(defaultDate, minDate, maxDate, isDayShown);
        setView(mDatePicker);

        setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);
        // The title is set only when it is both enabled and non-null.
        if (isTitleShown && title != null) {
            setTitle(title);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The month is passed 0-based, as DatePicker keeps it. Without a callback, OK simply
        // closes the dialog.
        if (which == BUTTON_POSITIVE && mCallBack != null) {
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }
}
