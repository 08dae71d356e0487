/*
 * Resolves message codes for Spring's message-source machinery from records held by the
 * "localizedstrings" domain service. Each code maps to one record whose "message" object holds one
 * pattern per locale string. The inner Loader turns that object into a map of MessageFormat, and
 * resolveCode caches the map by code and then picks the closest locale entry. The cache is fetched
 * lazily from the provided CacheManager; when none is available, every lookup queries the service.
 * The handler in this package evicts entries when records change.
 */
package com.valtarex.mtp.core.module.localizedstrings;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Provider;

import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.support.AbstractMessageSource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

public class LocalizedStringMessageSource extends AbstractMessageSource {


    /**
     * Map key tried last, when no language-based key matches.
     */
    private static final String DEFAULT = "default";
    public static final String CACHE_NAME = "mtp.localizedstrings.cache";
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalizedStringMessageSource.class);

    private DomainServiceFactoryInternal domainServiceFactory;
    private Provider<CacheManager> cacheManagerProvider;
    private Cache cache;

    /**
     * Package-private and null-checked: both collaborators are required, and the cache is not
     * resolved here but on first use.
     */
    LocalizedStringMessageSource(DomainServiceFactoryInternal argDomainServiceFactory, Provider<CacheManager> argCacheManagerProvider) {
        Assert.notNull(argDomainServiceFactory);
        Assert.notNull(argCacheManagerProvider);
        this.domainServiceFactory = argDomainServiceFactory;
        this.cacheManagerProvider = argCacheManagerProvider;
    }

    /**
     * If the provider yields no manager, the field stays null, so the lookup is tried again on the
     * next call instead of being fixed at null.
     */
    public Cache getCache() {
        if (cache == null) {
            CacheManager cacheManager = cacheManagerProvider.get();
            if (cacheManager != null) {
                cache = cacheManager.getCache(CACHE_NAME);
            }
        }
        return cache;
    }

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        Map<String, MessageFormat> message = null;
        try {
            Cache cache = getCache();
            if (cache != null) {
                // Spring's Cache.get with a loader returns the cached map or runs the Loader and
                // stores its result, an empty map included, so an unknown code is not queried
                // again until it is evicted.
                message = cache.get(code, new Loader(code));
            } else {
                message = new Loader(code).call();
            }
        } catch (Exception e) {
            // Loader and cache failures are logged and turned into null, which
            // AbstractMessageSource treats as not found in this source.
            LOGGER.error("Error while loading localized message for key {}, e={}", code, e);
            return null;
        }

        if (message == null || message.isEmpty()) {
            return null;
        }

        MessageFormat result;

        // validate all the just combinations

        // language_country_variant

        result = message.get(locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant());
        // Lookup narrows from most to least specific: for Locale fr_CA with no variant, the keys
        // tried are "fr_CA_", "fr_CA", "fr", then "default"; the first key keeps a trailing
        // underscore whenever the variant is empty.
        if (result == null) {
            // language_country

            result = message.get(locale.getLanguage() + "_" + locale.getCountry());
            if (result == null) {
                // language

                result = message.get(locale.getLanguage());

                if (result == null) {
                    // default

                    result = message.get(DEFAULT);
                }
            }
        }

        // Null when none of the four keys exists in the record.
        return result;
    }

    /**
     * Returns an empty map, never null, when no service is returned, no record matches, or
     * "message" is not an object. A failure to obtain the service is thrown, so nothing is cached.
     */
    private class Loader implements Callable<Map<String, MessageFormat>> {

        private String key;

        private Loader(String argKey) {
            this.key = argKey;
        }

        @Override
        public Map<String, MessageFormat> call() throws Exception {
            DomainService service = domainServiceFactory.getInternal("localizedstrings");
            if (service == null) {
                return Collections.emptyMap();
            }

            Filter filter = new Filter();
            Criteria query = Criteria.where("key").is(key);
            // The Mongo criteria document for key equality is handed to the service in its string
            // form.
            filter.setQuery(query.getCriteriaObject().toString());

            // Only a first page of size one is read, so when several records share a key only one
            // of them is used.
            Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter);

            JsonNode localizedString = null;
            if (page.hasContent()) {
                localizedString = page.getContent().get(0);
            }
            JsonNode body = localizedString == null ? null : localizedString.path("message");

            if ((body == null) || (!body.isObject())) {
                return Collections.emptyMap();
            }

            Map<String, MessageFormat> result = new HashMap<>();

            Iterator<String> iterator = body.fieldNames();
            while (iterator.hasNext()) {
                String localeString = iterator.next();
                Locale locale = null;
                try {
                    locale = LocaleUtils.toLocale(localeString);
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Invalid locale, localeString={}, e={}", localeString, e);
                }

                String string = body.path(localeString).asText();
                try {
                    // A field name that failed locale parsing is still kept; its pattern is then
                    // built with the JVM's default locale.
                    MessageFormat format = locale != null ? new MessageFormat(string, locale) : new MessageFormat(string);
                    // Entries are keyed by the raw field name, so resolveCode finds them only when
                    // it is spelled exactly like the keys resolveCode builds, e.g. "en_US".
                    result.put(localeString, format);
                } catch (IllegalArgumentException e) {
                    // A pattern that MessageFormat rejects is skipped, and the record's other
                    // locales are kept.
                    LOGGER.error("Invalid localized message, string={}, e={}", string, e);
                }
            }

            return result;
        }
    }

}
