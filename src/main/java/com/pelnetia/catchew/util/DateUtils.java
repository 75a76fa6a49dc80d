/*
 * Date helpers for the app's stored timestamps. isToday compares a Calendar's date fields with the
 * current moment, and daysSince counts calendar days from a date up to now. getLastUpdateText
 * turns a stored millisecond timestamp into a label: the today text, or month/day and the of-text,
 * followed by a zero-padded hour and minute. shouldShowVersionUpdate returns true again once at
 * least one calendar day has passed since its stored time. A stored value of 0 means nothing was
 * recorded.
 */
package com.pelnetia.catchew.util;

import android.content.Context;

import com.pelnetia.catchew.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmm");

    /**
     * Only year, month and day-of-month are compared, so the time of day is ignored: 00:01 and
     * 23:59 on the same date both count as today. Null is never today.
     */
    public static Boolean isToday(Calendar date) {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * Gives a two-digit field for the label: 7 becomes "07", and values outside 0 to 23 become
     * "00".
     */
    private static String formatHour(int hour) {
        if (hour < 0 || hour >= 24) {
            return "00";
        }

        return (hour < 10) ? "0" + hour : String.valueOf(hour);
    }

    private static String formatMinute(int minute) {
        if (minute < 0 || minute >= 60) {
            return "00";
        }

        return (minute < 10) ? "0" + minute : String.valueOf(minute);
    }

    public static String getLastUpdateText(Context context) {
        if (context == null) {
            return "";
        }
        // Zero is both the default and the never-recorded marker, so a missing key gives an empty
        // label.
        long lastUpdateTime = PrefUtils.getLong(context, "LAST TIME UPDATE DATA SUCCESS", 0);
        if (lastUpdateTime == 0) {
            return "";
        }

        String formatString = context.getString(R.string.pull_to_refresh_last_update);
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastUpdateTime);
        if (isToday(lastCal)) {
            formatString += context.getString(R.string.pull_to_refresh_today);
        } else {
            // MONTH is zero-based, hence the +1: a timestamp of 5 March at 09:07 yields "3/5",
            // then the of-text, then "09:07".
            formatString += (lastCal.get(Calendar.MONTH) + 1) + "/" + lastCal.get(Calendar.DAY_OF_MONTH);
            formatString += context.getString(R.string.common_of);
        }
        formatString += formatHour(lastCal.get(Calendar.HOUR_OF_DAY));
        formatString += ":" + formatMinute(lastCal.get(Calendar.MINUTE));

        return formatString;
    }

    /**
     * Returns 0 for null or today; otherwise the number of calendar days from date to today,
     * counted across New Year.
     */
    public static int daysSince(Calendar date) {
        if (date == null) {
            return 0;
        }
        if (isToday(date)) {
            return 0;
        }

        Calendar now = Calendar.getInstance();
        int days = now.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
        // The day-of-year difference goes negative across New Year, and each whole year passed
        // adds that year's length. From 31 Dec of a non-leap year (day 365) to 2 Jan (day 2): 2 -
        // 365 + 365 = 2. The clone leaves the caller's Calendar unchanged.
        for (Calendar year = (Calendar) date.clone(); year.get(Calendar.YEAR) < now.get(Calendar.YEAR); year.add(Calendar.YEAR, 1)) {
            days += year.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return days;
    }

    public static boolean shouldShowVersionUpdate(Context context) {
        if (context == null) {
            // Without a context the stored time can't be read, so the answer defaults to true.
            return true;
        }

        long lastShowTime = PrefUtils.getLong(context, "LAST TIME SHOW VERSION UP", 0);
        if (lastShowTime != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastShowTime);
            // Counts days since the stored time. The same calendar day gives 0, which returns
            // false; yesterday gives 1, which returns true.
            int remain = daysSince(cal);

            LogUtils.logError("DateUtils", "day left: " + remain);
            if (remain < 1) {
                return false;
            }
        }

        return true;
    }
}
