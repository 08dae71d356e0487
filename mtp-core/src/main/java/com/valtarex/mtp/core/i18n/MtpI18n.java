/*
 * Platform-wide message lookup that sends each key through MessageSourceResolver, with the
 * injected platform MessageSource as the fallback. It also has static helpers for reaching the
 * bean outside injection and for formatting the current time.
 */
package com.valtarex.mtp.core.i18n;

import com.valtarex.mtp.core.util.ApplicationContextHolder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class MtpI18n extends GenericI18n implements TafI18n {

	@Autowired
	MessageSource platformMessageSource;
	
	@Autowired
	MessageSourceResolver messageSourceResolver;
	
	/**
	 * Needs the application context to be set in ApplicationContextHolder; it returns the Spring
	 * bean, not a new object.
	 */
	public static MtpI18n getInstance() {
		return ApplicationContextHolder.getContext().getBean(MtpI18n.class);
	}
	
    public static String getDateTime()
    {
    	// ISO-8601 date-time with milliseconds, always printed in UTC whatever the server's time
    	// zone.
    	DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
    	return fmt.print(new DateTime());
    }
    
    /**
     * Replaces the fallback used when the key's plugin has no message source of its own.
     */
    public void setMessageSource(MessageSource messageSource ) {
    	this.platformMessageSource = messageSource;
    }


	@Override
	protected MessageSource getMessageSource(String messageKey) {
		return this.messageSourceResolver.resolveMessageSource(messageKey, this.platformMessageSource);
	}

}
