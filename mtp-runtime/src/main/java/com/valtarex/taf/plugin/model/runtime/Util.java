/*
 * Converts between Date and ISO-8601 text with Jackson's ISO8601Utils, mapping null to null both
 * ways. Blank or unparseable text also yields null instead of an exception.
 */
package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public final class Util {

    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        return ISO8601Utils.format(date);
    }

    public static Date parse(String date) {
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        try {
            return ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            // Malformed text ends as null, so callers cannot tell it apart from blank input.
            return null;
        }
    }
}
