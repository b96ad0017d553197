/*
 * Converts Dates to display and server strings and parses those strings back, using one shared
 * static SimpleDateFormat per pattern. Formatting a null Date gives an empty string in every
 * method except getDisplayDateTime, and a failed parse gives null. The class also lists weekday
 * names and renders the gap between two Dates as a short text.
 */
package com.zenneren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Patterns use the default locale, so month names, weekday names and the am/pm marker follow
     * the device language. SimpleDateFormat is not synchronized, so these shared instances must
     * not be used from several threads at once.
     */
    private static final SimpleDateFormat SDF_DISPLAY_DATE_TIME = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    private static final SimpleDateFormat SDF_DISPLAY_DATE_CONVERT_TIME = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    private static final SimpleDateFormat SDF_DISPLAY_DATE = new SimpleDateFormat("MMM dd, yyyy");
    private static final SimpleDateFormat SDF_DISPLAY_SHORT_DATE = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * hh is 12-hour and "a" appends the marker, so 14:05 formats as "02:05 PM".
     */
    private static final SimpleDateFormat SDF_DISPLAY_TIME = new SimpleDateFormat("hh:mm a");
    /**
     * Same pattern as SDF_DISPLAY_TIME, so getDisplayNewTime and getDisplayTime give identical
     * text.
     */
    private static final SimpleDateFormat SDF_DISPLAY_SHORT_TIME = new SimpleDateFormat("hh:mm a");
    private static final SimpleDateFormat SDF_DISPLAY_DATETIME = new SimpleDateFormat("EEE MMM dd yyyy hh:mm a");
    private static final SimpleDateFormat SDF_DISPLAY_SHORT_DATETIME = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    private static final SimpleDateFormat SDF_SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * HH is 24-hour with no marker, so 14:05 is written as "14:05" for the server.
     */
    private static final SimpleDateFormat SDF_SERVER_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat SDF_SERVER_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String getDisplayTime(Date d) {
        return d == null ? ("") : SDF_DISPLAY_TIME.format(d);
    }

    public static String getDisplayNewTime(Date d) {
        return d == null ? ("") : SDF_DISPLAY_SHORT_TIME.format(d);
    }

    public static String getDisplayDate(Date d) {
        return d == null ? ("") : SDF_DISPLAY_DATE.format(d);
    }

    public static String getDisplayNEWDate(Date d) {
        return d == null ? ("") : SDF_DISPLAY_DATE_TIME.format(d);
    }

    public static String getDisplayNewDate(Date d) {
        return d == null ? ("") : SDF_DISPLAY_SHORT_DATETIME.format(d);
    }

    public static Date getDateFromDisplayDate(String s) {
        Date d = null;
        try {
            d = SDF_DISPLAY_DATE.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date getDateFromDisplayNEWDate(String s) {
        Date d = null;
        try {
            // This pattern reads 12-hour hh with the am/pm marker, as getDisplayNEWDate writes it.
            d = SDF_DISPLAY_DATE_CONVERT_TIME.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static Date getDateFromDisplayNewDate(String s) {
        Date d = null;
        try {
            d = SDF_DISPLAY_SHORT_DATETIME.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String getDisplayShortDate(Date d) {
        return d == null ? ("") : SDF_DISPLAY_SHORT_DATE.format(d);
    }

    public static Date getDateFromDisplayShortDate(String s) {
        Date d = null;
        try {
            // This parser and getDateFromDisplayTime drop a ParseException silently, while the
            // other parsers print its stack trace.
            d = SDF_DISPLAY_SHORT_DATE.parse(s);
        } catch (ParseException e) {
        }
        return d;
    }

    public static Date getDateFromDisplayTime(String s) {
        Date d = null;
        try {
            // Only hours, minutes and the marker are read, so the Date falls on the epoch day in
            // the default time zone.
            d = SDF_DISPLAY_TIME.parse(s);
        } catch (ParseException e) {
        }
        return d;
    }

    public static String getServerDate(Date d) {
        return d == null ? ("") : SDF_SERVER_DATE.format(d);
    }

    public static String getServerDateNEWTime(Date d) {
        return d == null ? ("") : SDF_SERVER_DATE_TIME.format(d);
    }

    public static Date getDateFromServer(String enddate) {
        Date d = null;
        try {
            // parse reads from the start and ignores trailing text, so a "yyyy-MM-dd HH:mm:ss"
            // string parses here to midnight of that day. Formatters are lenient by default, so
            // month 13 rolls into the next year.
            d = SDF_SERVER_DATE.parse(enddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String getServerDateTime(Date d) {
        return d == null ? ("") : SDF_SERVER_DATETIME.format(d);
    }

    public static Date getDateFromServerDateTime(String s) {
        Date d = null;
        try {
            d = SDF_SERVER_DATETIME.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String getDisplayDateTime(Date d) {
        return SDF_DISPLAY_DATETIME.format(d);
    }


    public static String[] getAllDaysOfWeek() {
        // The first day of week and the short names follow the default locale, so the array starts
        // on Sunday in some locales and on Monday in others.
        SimpleDateFormat format = new SimpleDateFormat("EEE");
        String[] dayNames = new String[7];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        for (int i = 0; i < dayNames.length; i++) {
            dayNames[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
        return dayNames;
    }

    public static String getDuration(Date dateFrom, Date dateTo) {

        String duration = null;
        // A missing date gives null rather than "-".
        if (dateFrom == null || dateTo == null)
            return duration;

        // Total elapsed units; a month is counted as 30 days
        long elapsedSeconds = (dateTo.getTime() - dateFrom.getTime()) / 1000;
        long elapsedMinutes = elapsedSeconds / 60;
        long elapsedHours = elapsedMinutes / 60;
        long elapsedDays = elapsedHours / 24;
        long elapsedMonths = elapsedDays / 30;

        // Only the largest nonzero unit and the one below it are shown. Example: 100,000 s is 1666
        // minutes, 27 hours, 1 day and 0 months, so this reaches the days branch and gives "1
        // days, 3 hours".
        if (elapsedMonths > 0) {
            // 65 days gives 2 months and 65 % 30 = 5, so the result is "2 months, 5 days"; 60 days
            // gives just "2 months".
            long remainingDays = elapsedDays % 30;
            if (remainingDays <= 0)
                duration = String.format("%d months", elapsedMonths);
            else
                duration = String.format("%d months, %d days", elapsedMonths, remainingDays);
        } else if (elapsedDays > 0) {
            long remainingHours = elapsedHours % 24;
            if (remainingHours <= 0)
                duration = String.format("%d days", elapsedDays);
            else
                duration = String.format("%d days, %d hours", elapsedDays, remainingHours);
        } else if (elapsedHours > 0) {
            long remainingMinutes = elapsedMinutes % 60;
            if (remainingMinutes <= 0)
                duration = String.format("%d hours", elapsedHours);
            else
                duration = String.format("%d hours, %d minutes", elapsedHours, remainingMinutes);
        } else if (elapsedMinutes > 0) {
            // Division truncates: 119 s is 1 minute with 59 left, giving "1 minutes, 59 secs",
            // while 120 s gives "2 minutes".
            long remainingSeconds = elapsedSeconds % 60;
            if (remainingSeconds <= 0)
                duration = String.format("%d minutes", elapsedMinutes);
            else
                duration = String.format("%d minutes, %d secs", elapsedMinutes, remainingSeconds);
        } else if (elapsedSeconds > 0) {
            duration = String.format("%d secs", elapsedSeconds);
        } else {
            // Reached when dateTo is before dateFrom or less than a second after it, since
            // elapsedSeconds is then zero or negative and every count fails its > 0 test.
            duration = "-";
        }

        return duration;
    }
}
