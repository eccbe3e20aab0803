/*
 * Small date helpers: shift a date by the default time zone's raw offset, format dates with US
 * locale symbols, and check a date for null.
 */
package com.evsara.mdt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil
{
    // gets the local date with timezone info
    public static Date getLocalDate(Date date)
    {
        if (date == null) return null;
        // The raw offset excludes daylight saving; in a zone at UTC+2 this adds 7,200,000 ms to
        // the epoch value.
        int offsetFromUTC = TimeZone.getDefault().getRawOffset();
        long dateTimeLong = date.getTime();
        Date newDate = new Date(dateTimeLong + offsetFromUTC);
        return newDate;
    }

    public static String getLocalDate_inFormat(Date date, String dateFormat)
    {
        if (date == null) return null;
        Locale locale = Locale.US;
        // Locale.US keeps month and day names in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, locale);
        String str = sdf.format(date);
        return str;
    }

    public static String getDeviceTimeFormattedString(Date date)
    {
        // The trailing Z pattern appends the numeric zone offset, such as +0200.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US).format(date);
    }

    public static boolean isValidDate(Date date)
    {
        // Only null counts as invalid; any non-null Date passes.
        if (date == null) return false;
        return true;
    }
}
