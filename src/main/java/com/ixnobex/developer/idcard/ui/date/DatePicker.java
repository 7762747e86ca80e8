/*
 * A single Calendar, mCurrentDate, holds the chosen date, and the spinners keep no state of their
 * own. Every spinner change reads all three spinners and passes the values to setDate. setDate
 * builds the date, limits the day to the month's length and the whole date to the min and max,
 * then rewrites each spinner's range and value from the result. init must be called before the
 * picker is used, because it copies the bounds and sets the first date.
 */
package com.ixnobex.developer.idcard.ui.date;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Three spinners, day / month / year, kept within a minimum and a maximum date. Months are 0-based.
 */
public class DatePicker extends LinearLayout {

    private final NumberPicker mDaySpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mYearSpinner;
    private final String[] mMonthNames;

    private final Calendar mCurrentDate = Calendar.getInstance();
    private final Calendar mMinDate = Calendar.getInstance();
    private final Calendar mMaxDate = Calendar.getInstance();

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Only the first 12 names are kept, since getShortMonths can return a 13th entry for
        // calendars with a thirteenth month.
        mMonthNames = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // One listener serves all three spinners, so whichever one moved, all three values
                // are read again.
                setDate(mYearSpinner.getValue(), mMonthSpinner.getValue(), mDaySpinner.getValue());
            }
        };
        mDaySpinner = addSpinner(context, listener);
        mMonthSpinner = addSpinner(context, listener);
        mYearSpinner = addSpinner(context, listener);
    }

    private NumberPicker addSpinner(Context context, NumberPicker.OnValueChangeListener listener) {
        NumberPicker spinner = new NumberPicker(context);
        // Blocks focus to the spinners' inner text fields, so values change only by scrolling and
        // cannot be typed.
        spinner.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        spinner.setOnValueChangedListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        addView(spinner, params);
        return spinner;
    }

    void init(Calendar date, Calendar minDate, Calendar maxDate, boolean isDayShown) {
        // Clearing leaves the time-of-day fields at zero, because setDate sets only year, month
        // and day. Comparisons with the midnight min and max dates then treat the same day as
        // equal.
        mCurrentDate.clear();
        mMinDate.setTimeInMillis(minDate.getTimeInMillis());
        mMaxDate.setTimeInMillis(maxDate.getTimeInMillis());
        mDaySpinner.setVisibility(isDayShown ? VISIBLE : GONE);
        setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    private void setDate(int year, int month, int dayOfMonth) {
        // Setting day 1 first stops a month change from rolling over. Going from the 31st of a
        // month to a 28-day month would otherwise spill into the month after. The day is then
        // limited to the new month's last day, so 31 becomes 28.
        mCurrentDate.set(Calendar.DAY_OF_MONTH, 1);
        mCurrentDate.set(Calendar.YEAR, year);
        mCurrentDate.set(Calendar.MONTH, month);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The date is clamped after the day is fixed, so scrolling below the min month lands
        // exactly on the min date.
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        updateSpinners();
    }

    private void updateSpinners() {
        int year = getYear();
        int month = getMonth();
        boolean minYear = year == mMinDate.get(Calendar.YEAR);
        boolean maxYear = year == mMaxDate.get(Calendar.YEAR);
        boolean minMonth = minYear && month == mMinDate.get(Calendar.MONTH);
        boolean maxMonth = maxYear && month == mMaxDate.get(Calendar.MONTH);

        // The day range narrows only in the min or max month; any other month runs from 1 to that
        // month's length.
        mDaySpinner.setMinValue(minMonth ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1);
        mDaySpinner.setMaxValue(maxMonth ? mMaxDate.get(Calendar.DAY_OF_MONTH) : mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDaySpinner.setValue(getDayOfMonth());

        int firstMonth = minYear ? mMinDate.get(Calendar.MONTH) : 0;
        int lastMonth = maxYear ? mMaxDate.get(Calendar.MONTH) : 11;
        // The names are dropped before the range changes and set again afterwards, so the name
        // array and the range always match in length.
        mMonthSpinner.setDisplayedValues(null);
        mMonthSpinner.setMinValue(firstMonth);
        mMonthSpinner.setMaxValue(lastMonth);
        // In the min year, with a first month of 3 and a last month of 11, names 3 to 11 are
        // shown: 9 entries for 9 values.
        mMonthSpinner.setDisplayedValues(Arrays.copyOfRange(mMonthNames, firstMonth, lastMonth + 1));
        mMonthSpinner.setValue(month);

        mYearSpinner.setMinValue(mMinDate.get(Calendar.YEAR));
        mYearSpinner.setMaxValue(mMaxDate.get(Calendar.YEAR));
        mYearSpinner.setValue(year);

        // Wrapping is switched off after every range change, since setting a range can turn
        // wrapping back on. This keeps the ends of each range as hard stops.
        mDaySpinner.setWrapSelectorWheel(false);
        mMonthSpinner.setWrapSelectorWheel(false);
        mYearSpinner.setWrapSelectorWheel(false);
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }
}
