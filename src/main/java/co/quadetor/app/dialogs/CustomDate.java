/*
 * Collects date and time fields one setter at a time and turns them into a Date only when getDate
 * is called, so the setters may run in any order.
 */
package co.quadetor.app.dialogs;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time of day set field by field, as the filter screen picks them. The month is 0-based,
 * like Calendar.MONTH. getDate() gives that moment in the local time zone, with zero seconds.
 */
public class CustomDate {

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHourOfDay;
    private int mMinute;

    public void setYear(int year) {
        mYear = year;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public void setHourOfDay(int hourOfDay) {
        mHourOfDay = hourOfDay;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, which set() leaves untouched; without it
        // each Date would carry the current second and millisecond.
        calendar.clear();
        // Calendar is lenient, so out-of-range fields roll over: month 12 becomes month 0 of the
        // following year, and a day left at 0 becomes the last day of the previous month.
        calendar.set(mYear, mMonth, mDay, mHourOfDay, mMinute);
        return calendar.getTime();
    }
}
