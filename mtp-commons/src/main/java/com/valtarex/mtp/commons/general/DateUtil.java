package com.valtarex.mtp.commons.general;

import java.util.Date;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateUtil {
    /**
     * Gets the date as an ISO format string in UTC time zone: ie, yyyy-mm-ddThh:mm:ss.
     * e.g. 2013-08-29T14:02:46.028Z
     *
     */
    public static String getUTCDateTimeAsString(final Date date) {
        // joda
        final DateTimeFormatter formatter = ISODateTimeFormat.dateTime().withZoneUTC();
        // The date must be non-null. Output is always UTC, with milliseconds and a Z suffix.
        return formatter.print(date.getTime());
    }
}
