/*
 * Message lookup for a plugin, based on a fixed MessageSource and an optional resolver.
 */
package com.valtarex.mtp.core.i18n;

import org.springframework.context.MessageSource;

public class PluginI18n extends GenericI18n implements TafI18n {

	private MessageSource messageSource;
	private MessageSourceResolver messageSourceResolver;
	
	public PluginI18n(MessageSource messageSource, MessageSourceResolver messageSourceResolver){
		this.messageSource = messageSource;
		this.messageSourceResolver = messageSourceResolver;
	}

	@Override
	protected MessageSource getMessageSource(String messageKey) {
		MessageSource ret = this.messageSource;
		// With no resolver, keys are looked up only in the fixed source, with no plugin routing
		// and no localized-string priority.
		if(this.messageSourceResolver!=null){
			ret = this.messageSourceResolver.resolveMessageSource(messageKey, this.messageSource);
		}
		return ret;
	}
}
