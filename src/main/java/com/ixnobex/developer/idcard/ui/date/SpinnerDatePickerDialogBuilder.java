/*
 * Gathers dialog settings through chained setters, each of which returns the builder, and build
 * passes all of them to the DatePickerDialog constructor. By default the day spinner and the title
 * are shown, no theme is applied, and fixed default, minimum and maximum dates are used. context
 * has no default, so it must be set before build.
 */
package com.ixnobex.developer.idcard.ui.date;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds a DatePickerDialog. Months are 0-based, as in Calendar.
 */
public class SpinnerDatePickerDialogBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener callBack;
    private boolean isDayShown = true;
    private boolean isTitleShown = true;
    private String title;
    private int theme = 0;
    private int spinnerTheme = 0;
    /**
     * Months are 0-based, so month 0 here is the first month of the year.
     */
    private Calendar defaultDate = new GregorianCalendar(1980, 0, 1);
    private Calendar minDate = new GregorianCalendar(1900, 0, 1);
    private Calendar maxDate = new GregorianCalendar(2100, 0, 1);

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callBack) {
        this.callBack = callBack;
        return this;
    }

    public SpinnerDatePickerDialogBuilder spinnerTheme(int spinnerTheme) {
        this.spinnerTheme = spinnerTheme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder dialogTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showDaySpinner(boolean showDaySpinner) {
        this.isDayShown = showDaySpinner;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showTitle(boolean showTitle) {
        this.isTitleShown = showTitle;
        return this;
    }

    public SpinnerDatePickerDialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Each call builds a new GregorianCalendar at midnight in the default time zone. The calendar
     * is lenient, so out-of-range parts roll over: day 32 of month 0 becomes day 1 of month 1.
     */
    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthIndexedFromZero, int day) {
        this.defaultDate = new GregorianCalendar(year, monthIndexedFromZero, day);
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int monthIndexedFromZero, int day) {
        this.minDate = new GregorianCalendar(year, monthIndexedFromZero, day);
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthIndexedFromZero, int day) {
        this.maxDate = new GregorianCalendar(year, monthIndexedFromZero, day);
        return this;
    }

    /**
     * build can be called more than once. Each dialog gets the same Calendar objects, but
     * DatePicker only reads their millis and fields, so the dialogs share no state through them.
     */
    public DatePickerDialog build() {
        return new DatePickerDialog(context, theme, spinnerTheme, callBack, defaultDate, minDate, maxDate,
                isDayShown, isTitleShown, title);
    }
}
