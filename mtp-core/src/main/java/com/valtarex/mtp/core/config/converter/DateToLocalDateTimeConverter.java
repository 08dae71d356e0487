package com.valtarex.mtp.core.config.converter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a {@link java.util.Date} into a JSR310 {@link LocalDateTime}
 * in the system default time zone.
 */
public class DateToLocalDateTimeConverter implements Converter<Date, LocalDateTime> {

    @Override
    public LocalDateTime convert(Date source) {
        if (source == null) {
            return null;
        }
        // The offset is dropped. The same Date gives different LocalDateTime values on JVMs with
        // different default zones.
        return LocalDateTime.ofInstant(source.toInstant(), ZoneId.systemDefault());
    }



}
