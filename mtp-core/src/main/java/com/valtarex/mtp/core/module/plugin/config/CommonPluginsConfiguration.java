/*
 * Builds the Spring message source that resolves localized plugin texts and wraps it, with an
 * optional MessageSourceResolver, in a PluginI18n bean. Each setting is read from the environment,
 * which includes plugin.properties from the classpath when that file exists. A setting falls back
 * to its constant default when no property is set.
 */
package com.valtarex.mtp.core.module.plugin.config;

import com.valtarex.mtp.core.i18n.MessageSourceResolver;
import com.valtarex.mtp.core.i18n.PluginI18n;

import java.nio.charset.Charset;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.util.StringUtils;

@Configuration
@PropertySource(value = "classpath:plugin.properties", ignoreResourceNotFound = true)
public class CommonPluginsConfiguration {
    
	private static final String LOCALE_MESSAGES = "locale/messages";
	private static final String LOCALE_RES = "locale/res";
	private static final String LOCALE_RESOURCE = "locale/Resource";
	/**
	 * With no property set the basenames are "locale/messages,locale/res,locale/Resource", which
	 * messageSource() splits into three bundle bases.
	 */
	private static final String DEFAULT_BASENAME = LOCALE_MESSAGES + "," + LOCALE_RES + "," + LOCALE_RESOURCE;
	private static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * A negative value tells ReloadableResourceBundleMessageSource to cache loaded bundles forever
	 * instead of re-reading them.
	 */
	private static final int DEFAULT_CACHE_SECONDS = -1;
	private static final boolean DEFAULT_FALLBACK_TO_SYSTEM_LOCALE = true;
	private static final boolean DEFAULT_ALWAYS_USE_MESSAGE_FORMAT = false;
	@Autowired(required=false)
	private MessageSourceResolver messageSourceResolver;
	
	/**
	 * Unlike the other settings, this key uses its own taf.plugin prefix rather than the
	 * spring.messages one.
	 */
	@Value("${taf.plugin.spring.messages.basename:"+DEFAULT_BASENAME+"}")
	private String basename = DEFAULT_BASENAME;
	
	@Value("${spring.messages.encoding:"+DEFAULT_ENCODING+"}")
	private Charset encoding = Charset.forName(DEFAULT_ENCODING);

	@Value("${spring.messages.cache-seconds:"+DEFAULT_CACHE_SECONDS+"}")
	private int cacheSeconds = DEFAULT_CACHE_SECONDS;

	@Value("${spring.messages.fallback-to-system-locale:"+DEFAULT_FALLBACK_TO_SYSTEM_LOCALE+"}")
	private boolean fallbackToSystemLocale = DEFAULT_FALLBACK_TO_SYSTEM_LOCALE;
	
	@Value("${spring.messages.always-use-message-format:"+DEFAULT_ALWAYS_USE_MESSAGE_FORMAT+"}")
	private boolean alwaysUseMessageFormat = DEFAULT_ALWAYS_USE_MESSAGE_FORMAT;

	@Bean
	public ReloadableResourceBundleMessageSource messageSource() {
		ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
		// All whitespace is stripped before splitting on commas, so " locale/a , locale/b "
		// becomes {"locale/a","locale/b"}; a blank value leaves the source with no basenames.
		if (StringUtils.hasText(this.basename)) {
			messageSource.setBasenames(StringUtils.commaDelimitedListToStringArray(
					StringUtils.trimAllWhitespace(this.basename)));
		}
		if (this.encoding != null) {
			messageSource.setDefaultEncoding(this.encoding.name());
		}
		messageSource.setFallbackToSystemLocale(this.fallbackToSystemLocale);
		messageSource.setCacheSeconds(this.cacheSeconds);
		messageSource.setAlwaysUseMessageFormat(this.alwaysUseMessageFormat);
		return messageSource;
	}
	
	@Bean
	public PluginI18n pluginI18n() {
		// Inside a @Configuration class this call returns the singleton messageSource bean rather
		// than a new instance; messageSourceResolver is null when no such bean exists.
		return new PluginI18n(messageSource(), messageSourceResolver);
	}
	
	// Spring will use that bean to load configurations from plugin.properties
	@Bean
    public static PropertySourcesPlaceholderConfigurer propertyConfigInDev() {
        // Declared static so Spring can create this post-processor before the configuration
        // instance, which lets the ${...} placeholders in the @Value fields resolve.
        return new PropertySourcesPlaceholderConfigurer();
    }
	
}
