/*
 * Picks the MessageSource for a message key from the plugin named by the key's first dot-separated
 * segment, or falls back to a given default. It then wraps the result so that localized-string
 * overrides are tried first.
 */
package com.valtarex.mtp.core.i18n;

import com.valtarex.mtp.core.module.localizedstrings.LocalizedStringMessageSourceFactory;
import com.valtarex.mtp.core.module.plugin.support.context.PluginBeansBag;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class MessageSourceResolver {

	private static final String MESSAGE_SOURCE = "messageSource";

	@Autowired
	private PluginBeansBag pluginBeansBag;
	
	@Autowired
	private LocalizedStringMessageSourceFactory localizedStringMessageSourceFactory;
	
	
	public MessageSource resolveMessageSource(String messageKey, MessageSource defaultMessageSource){
		
		// For "billing.invoice.title" the owner is "billing"; a key with no dot is used whole as
		// the owner name.
		String pluginOwner = StringUtils.substringBefore(messageKey, ".");
		// Looks up that plugin's bean named "messageSource"; a null result means the plugin has
		// none.
		MessageSource messageSource = (org.springframework.context.MessageSource) this.pluginBeansBag.getBean(MESSAGE_SOURCE, pluginOwner);
		
		if (messageSource == null){
			messageSource = defaultMessageSource;
		}
		
		//wrap and return message source
		return new PriorityMessageSource(this.localizedStringMessageSourceFactory.getMessageSource(), messageSource);
	}
	
	
}
