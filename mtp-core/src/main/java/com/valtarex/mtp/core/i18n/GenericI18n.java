/*
 * Resolves localized messages. The locale comes from the current HTTP request's Accept-Language
 * header, or else from Spring's LocaleContextHolder. Subclasses choose a MessageSource per key.
 * When there is no source, no message or a null result, the caller's default is returned, which is
 * the key itself for the shorter overloads.
 */
package com.valtarex.mtp.core.i18n;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

public abstract class GenericI18n implements TafI18n{


	private static final Logger LOGGER = LoggerFactory.getLogger(GenericI18n.class);


	/**
	 * Uses the key as both the default text and the fallback, so a missing translation shows the
	 * raw key.
	 */
	public String getString(String messageKey) {
		return getString(messageKey, null, messageKey);
	}


	public String getString(String messageKey, Object[] args) {
		return getString(messageKey, args, messageKey);
	}


	public String getString(String messageKey, Object[] args, String defaultValue) {

		LOGGER.debug("Getting resource bundle message for key {} ", messageKey);
		Locale locale =null;
		// Only a servlet request thread has ServletRequestAttributes; background threads take the
		// holder's locale instead.
		RequestAttributes sra = RequestContextHolder.getRequestAttributes();
		if(sra instanceof ServletRequestAttributes){
			HttpServletRequest req = ((ServletRequestAttributes)sra).getRequest();
			locale = new AcceptHeaderLocaleResolver().resolveLocale(req);
			LOGGER.debug("Locale for request context is {}", locale);
		}else{
			locale = LocaleContextHolder.getLocale();
			LOGGER.debug("Locale for OS is {}", locale);
		}
		LOGGER.debug("Locale for thread context is {}", locale);

		// A subclass may return null here; that case returns the default rather than throwing.
		MessageSource messageSource = this.getMessageSource(messageKey);

		if(messageSource == null){
			LOGGER.error("Unable to translate. Missing MessageSource bean in ReqUtils context. Returing default {} ", defaultValue);
			return defaultValue;
		}

		String localizedString = null;
        try {
        	localizedString = messageSource.getMessage(messageKey, args, locale);
        	// A null message is treated like a missing one and replaced by the default.
        	if ( localizedString == null) {
                localizedString = defaultValue;
            }

        }
        catch (NoSuchMessageException nsme) {
			LOGGER.debug("NoSuchMessageException key {}", messageKey, nsme);
			return defaultValue;
		}
		// getMessage may also report a missing key as MissingResourceException
		 catch (MissingResourceException mre) {
			LOGGER.debug("MissingResourceException key {}", messageKey,mre);
			return defaultValue;

		}
        
        LOGGER.debug("Returning message {} for key {}", localizedString, messageKey);

		return localizedString;
	}

	/**
	 * Chooses the source for a given key; implementations may route by the key's prefix.
	 */
	protected abstract MessageSource getMessageSource(String messageKey);
}
