/*
 * Formats epoch milliseconds, or the current time, as an ISO 8601 date-time string in UTC.
 */
package com.valtarex.taf.commons.insight.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public abstract class DateTimeUtil {
    public static String convertLongToUTCFormat(long timeLong) {
        // The full ISO pattern keeps milliseconds, and withZoneUTC prints every value in UTC
        // whatever the host's zone.
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
        return fmt.print(timeLong);
    }

    public static String currentUTCDate() {
        // Takes the current instant in milliseconds and reuses the conversion above.
        long timestamp = new DateTime().getMillis();
        return convertLongToUTCFormat(timestamp);
    }
}
