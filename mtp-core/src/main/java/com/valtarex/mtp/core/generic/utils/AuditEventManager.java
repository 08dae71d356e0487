/*
 * Publishes an audit event as a Spring AuditApplicationEvent that wraps a LazyAuditEvent, which is
 * built from the current principal, the event name, the schema definition, the new and old data,
 * the encoder and the validator. Spring supplies the publisher through
 * setApplicationEventPublisher, and any event raised before that is dropped without a message. A
 * thread-local flag lets code running a data loader session turn off auditing on its own thread.
 * The flag only has an effect while the skipDataLoader property is true.
 */
package com.valtarex.mtp.core.generic.utils;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.audit.AuditEvent;
import org.springframework.boot.actuate.audit.listener.AuditApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Raise an {@link AuditApplicationEvent} passing an {@link AuditEvent}.
 */
@Component
public class AuditEventManager implements ApplicationEventPublisherAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuditEventManager.class);

    @Autowired
    private MetaDataDefinitionEncoder metaDataDefinitionEncoder;

    private ApplicationEventPublisher publisher;

    @Autowired
    private SchemaValidator validator;

    /**
     * Defaults to true. When it is false, the thread-local flag is ignored and every event is
     * published.
     */
    @Value("${taf.audits.skipDataLoader.enabled:true}")
    private boolean skipDataLoaderEnabled;

    /**
     * Each thread has its own value. On pooled threads a value set by one task stays for the next
     * task until removeSkipDataLoader is called.
     */
    private static final ThreadLocal<Boolean> skipDataLoader = new ThreadLocal<Boolean>();

    /**
     * Raises an Audit event.
     *
     * @param eventName The event name.
     * @param metaDataDefinition The resource being audited.
     * @param newData The new resource data.
     */
    public void raiseAuditEvent(String eventName, MetaDataDefinition metaDataDefinition, Object newData) {
        raiseAuditEvent(eventName, metaDataDefinition, newData, null);
    }

    /**
     * Raises an Audit event.
     *
     * @param eventName The event name.
     * @param metaDataDefinition The resource being audited.
     * @param newData The new resource data.
     * @param oldData The old resource data, if it's an update operation.
     */
    public void raiseAuditEvent(String eventName, MetaDataDefinition metaDataDefinition, Object newData, Object oldData) {
        // Both conditions must hold. A thread with the flag set still publishes when the property
        // is false.
        if (getSkipDataLoader() && skipDataLoaderEnabled) {
            LOGGER.debug("Skipping audit event because the event was generated during a Data Loader session.");
            return;
        }
        // The field is read once, so the null check and the publish call use the same reference.
        ApplicationEventPublisher currentPublisher = publisher;
        if (currentPublisher != null) {
            AuditEvent auditEvent = new LazyAuditEvent(getCurrentPrincipal(), eventName, metaDataDefinition, newData, oldData,
                            metaDataDefinitionEncoder, validator);
            currentPublisher.publishEvent(new AuditApplicationEvent(auditEvent));
        }
    }

    private String getCurrentPrincipal() {
        // get current user
        SecurityContext ctx = SecurityContextHolder.getContext();
        Authentication authentication = ctx == null ? null : ctx.getAuthentication();
        // Falls back to "system" when there is no security context, no authentication, or no name,
        // for example on background threads.
        return (authentication != null && authentication.getName() != null) ? authentication.getName() : "system";
    }

    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.publisher = applicationEventPublisher;
    }

    public static Boolean getSkipDataLoader() {
        // An unset flag reads as false, so a thread that never called setSkipDataLoader always
        // publishes.
        return skipDataLoader.get() == null ? false : skipDataLoader.get();
    }

    public static void removeSkipDataLoader() {
        // This clears the value rather than setting it to false, so a pooled thread does not keep
        // an entry.
        skipDataLoader.remove();
    }

    public static void setSkipDataLoader(boolean value) {
        skipDataLoader.set(value);
    }
}
