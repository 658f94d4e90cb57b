/*
 * Date helpers for call history and contact cards. They format epoch times as relative labels
 * (today, yesterday, weekday or date), count whole calendar days between two moments, and build
 * the last-ninety-days range. They also convert contact dates stored as "yyyy-MM-dd" or "--MM-dd"
 * into display text or milliseconds. getSpecificDate and getSpecificTime both rely on
 * getDaysDifference to choose their label. Formatting uses the default time zone and locale of the
 * Calendar and SimpleDateFormat instances.
 */
package com.melvitra.voip.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {

    public static String getDate(long epoch) {
        Calendar callTime = Calendar.getInstance();
        callTime.setTimeInMillis(epoch);
        return DateFormat.format("MM/dd/yyyy", callTime).toString();
    }

    public static String getTime(long epoch) {
        Calendar callTime = Calendar.getInstance();
        callTime.setTimeInMillis(epoch);
        return DateFormat.format("h:mm a", callTime).toString();
    }

    /**
     * The day difference is absolute, so a time three days in the future gets a weekday name just
     * like one three days in the past. Six days ago still shows the weekday; seven or more shows
     * MM/dd/yyyy.
     */
    public static String getSpecificDate(long epoch) {
        String specificDate;
        Calendar callTime = Calendar.getInstance();
        callTime.setTimeInMillis(epoch);

        Calendar now = Calendar.getInstance();
        int daysDiff = getDaysDifference(now, callTime);
        if (daysDiff == 0) {
            specificDate = "Today";
        } else if (daysDiff == 1) {
            specificDate = "Yesterday";
        } else if (daysDiff < 7) {
            specificDate = DateFormat.format("EEEE", callTime).toString();
        } else {
            specificDate = DateFormat.format("MM/dd/yyyy", callTime).toString();
        }

        return specificDate;
    }

    public static String getSpecificTime(long epoch) {
        String specificTime;
        Calendar callTime = Calendar.getInstance();
        callTime.setTimeInMillis(epoch);

        Calendar now = Calendar.getInstance();
        int daysDiff = getDaysDifference(now, callTime);

        if (daysDiff == 0) {
            // Today's entries add the clock time to the localised label, for example the label
            // followed by "3:05 PM". Yesterday's entries show only the label.
            specificTime = MelviTraApp.getInstance().getResources().getString(R.string.today) + " " + DateFormat.format("h:mm a", callTime).toString();
        } else if (daysDiff == 1) {
            specificTime = MelviTraApp.getInstance().getResources().getString(R.string.yesterday);
        } else if (daysDiff < 7) {
            specificTime = DateFormat.format("EEEE", callTime).toString();
        } else {
            // Asks the locale for its own ordering of month, day and year, so the date is not
            // fixed to US order as it is in getDate.
            String format = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM/dd/yyyy");
            specificTime = DateFormat.format(format, callTime).toString();
        }
        return specificTime;
    }

    /**
     * Both calendars are cut to midnight of their own dates before subtracting, so 23:59 yesterday
     * and 00:01 today are 1 day apart, not 0.
     */
    public static int getDaysDifference(Calendar calendar1, Calendar calendar2) {
        Calendar date1 = Calendar.getInstance();
        date1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DATE), 0, 0, 0);
        Calendar date2 = Calendar.getInstance();
        date2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE), 0, 0, 0);
        // Rounded so that daylight saving shifts and leftover milliseconds don't drop a day
        return (int) Math.round(Math.abs(date1.getTimeInMillis() - date2.getTimeInMillis()) / (double) (1000 * 60 * 60 * 24));
    }

    /**
     * Index 0 is 89 days ago and index 89 is today, oldest first. Each entry keeps the current
     * time of day.
     */
    public static Calendar[] getLastNinetyDays() {
        Calendar[] dates = new Calendar[90];
        for (int i = 0; i < 90; i++) {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DATE, -(89 - i));
            dates[i] = now;
        }
        return dates;
    }

    /**
     * Gives the same instant as the first entry of getLastNinetyDays, 89 days back at the current
     * time of day, not midnight.
     */
    public static long getNinetyDayEpoc() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -89);
        return date.getTimeInMillis();
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        // Returns true only when both calendars fall on the same year and day of year.
        return ((c1 == null || c2 == null) ||
                (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) ||
                (c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR))) ? false : true;
    }

    public static long getCurrentEpocDate() {
        return Calendar.getInstance().getTimeInMillis();

    }

    /**
     * Formats the date string to format of MMMM d'th'
     *
     * @param dateString date as yyyy-MM-dd or --MM-dd
     * @return the formatted date, or the input if it can't be parsed
     */
    public static String getFormatForContactCard(String dateString) {

        String resultFormat = "";
        String result = dateString;
        if (!TextUtils.isEmpty(dateString)) {
            Date date = null;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                date = formatter.parse(dateString);
                // The year suffix is added only when the full-date pattern parses. An "--MM-dd"
                // value therefore shows no year; the year defaults to 1970 in that parse but is
                // never displayed.
                resultFormat = resultFormat + ", yyyy";

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date == null) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("--MM-dd");
                    date = formatter.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int day = cal.get(Calendar.DATE);

                // 11th, 12th and 13th take 'th' despite their last digit
                if (day >= 11 && day <= 13) {
                    resultFormat = "MMMM d'th'" + resultFormat;
                } else {
                    // For "1990-03-22", day 22 gives 22 % 10 = 2, so the pattern becomes "MMMM
                    // d'nd', yyyy" and the result is "March 22nd, 1990".
                    switch (day % 10) {
                        case 1:
                            resultFormat = "MMMM d'st'" + resultFormat;
                            break;
                        case 2:
                            resultFormat = "MMMM d'nd'" + resultFormat;
                            break;
                        case 3:
                            resultFormat = "MMMM d'rd'" + resultFormat;
                            break;
                        default:
                            resultFormat = "MMMM d'th'" + resultFormat;
                            break;
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat(resultFormat);
                result = sdf.format(date);
            }
        }
        return result;
    }

    /**
     * Formats the date as yyyy-MM-dd
     *
     * @param day
     * @param month
     * @param year
     * @return
     */
    public static String getFormatForContactEditCard(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // month is zero-based as in Calendar, while %tm prints it one-based and zero-padded:
        // (2020, 0, 5) becomes "2020-01-05". Hours and minutes stay at the current time but are
        // not printed.
        return String.format("%1$tY-%1$tm-%1$td", calendar);
    }

    /**
     * Parse the string to get the milliseconds from string.
     * If String do not hold year we take current year to get mills.
     *
     * @param dateString
     * @return
     */
    public static long getTimeInMillisForDate(String dateString) {
        // Defaults to the current moment, which is what empty or unparseable input returns.
        long result = Calendar.getInstance().getTimeInMillis();
        if (!TextUtils.isEmpty(dateString)) {
            Date date = null;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                date = formatter.parse(dateString);
                if (date != null) {
                    result = date.getTime();
                    return result;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date == null) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("--MM-dd");
                    date = formatter.parse(dateString);
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Moves the year-less date into the current year, so "--07-04" becomes
                        // July 4 of this year at midnight, local time.
                        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                        result = calendar.getTimeInMillis();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }
}
