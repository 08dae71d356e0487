/*
 * Combines two MessageSources so that the first one wins, and asks the second only when the first
 * throws NoSuchMessageException. Defaults are never passed to the first source, so a default given
 * by the caller can't hide a message that only the second source has.
 */
package com.valtarex.mtp.core.i18n;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

public class PriorityMessageSource implements MessageSource {

	private MessageSource  first;

	private MessageSource second;
	
	
	public PriorityMessageSource(MessageSource first, MessageSource second) {
		super();
		this.first = first;
		this.second = second;
	}

	public MessageSource getFirst() {
		return first;
	}

	public MessageSource getSecond() {
		return second;
	}

	@Override
	public String getMessage(String code, Object[] args, String defaultMessage,
			Locale locale) {
		try {
			// The first source is asked without the default so that a missing key throws and falls
			// through to the second.
			return first.getMessage(code, args, locale);
		} catch (NoSuchMessageException e ) {
			// Only the second source gets defaultMessage, so the default is used only when neither
			// source has the code.
			return second.getMessage(code, args, defaultMessage, locale);
		}
	}

	@Override
	public String getMessage(String code, Object[] args, Locale locale)
			throws NoSuchMessageException {
		try {
			return first.getMessage(code, args, locale);
		} catch (NoSuchMessageException e ) {
			return second.getMessage(code, args, locale);
		}
	}

	@Override
	public String getMessage(MessageSourceResolvable resolvable, Locale locale)
			throws NoSuchMessageException {
		try {
			// The wrapper strips the default message, so a missing code throws here instead of
			// returning the default.
			return first.getMessage( new NoDefaultMessageSourceResolvable(resolvable), locale);
		} catch (NoSuchMessageException e ) {
			// The second source gets the original resolvable, default message included.
			return second.getMessage(resolvable, locale);
		}
	}
	
	
	

	/**
	 * Passes codes and arguments through to the wrapped resolvable but always reports no default
	 * message.
	 */
	private static class NoDefaultMessageSourceResolvable implements MessageSourceResolvable {
		
		private MessageSourceResolvable delagate;
		
		public NoDefaultMessageSourceResolvable(MessageSourceResolvable delagate) {
			super();
			this.delagate = delagate;
		}

		@Override
		public String[] getCodes() {
			return delagate.getCodes();
		}

		@Override
		public Object[] getArguments() {
			return delagate.getArguments();
		}

		@Override
		public String getDefaultMessage() {
			// No default here, so that the default message is only applied by the
			// lowest priority message source.
			return null;
		}
		
	}

}
