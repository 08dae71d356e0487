/*
 * Builds and holds the single LocalizedStringMessageSource that the handler uses to evict cache
 * entries. Under Spring, the fields are injected and init runs after injection. The two-argument
 * constructor serves use outside the container by setting the same fields and calling init itself.
 */
package com.valtarex.mtp.core.module.localizedstrings;

import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;

import javax.annotation.PostConstruct;
import javax.inject.Provider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class LocalizedStringMessageSourceFactory {

    @Autowired
    private DomainServiceFactoryInternal factory;

    @Autowired
    private Provider<CacheManager> cacheManagerProvider;

    /**
     * Null until init runs, so getMessageSource returns null before then.
     */
    private LocalizedStringMessageSource mongoMessageSource;

    public LocalizedStringMessageSourceFactory() {
    }

    public LocalizedStringMessageSourceFactory(DomainServiceFactoryInternal argFactory, Provider<CacheManager> argCacheManagerProvider) {
        this.factory = argFactory;
        this.cacheManagerProvider = argCacheManagerProvider;
        init();
    }

    @PostConstruct
    private void init() {
        mongoMessageSource = new LocalizedStringMessageSource(factory, cacheManagerProvider);
    }

    public LocalizedStringMessageSource getMessageSource() {
        return mongoMessageSource;
    }

}
