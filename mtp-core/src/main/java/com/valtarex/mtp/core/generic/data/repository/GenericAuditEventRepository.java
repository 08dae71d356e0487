/*
 * Spring configuration that registers an audit event repository and a listener that feeds it. The
 * repository stores no events. Each added event that passes the filter is converted to JSON and
 * passed to the audit trail processor, normally on the injected thread pool. A per-thread flag
 * turns recording off while an event is processed, so events raised on that same thread during
 * processing are dropped rather than processed in turn. Every read through find fails.
 */
package com.valtarex.mtp.core.generic.data.repository;

import com.valtarex.mtp.core.config.audit.AuditEventConverter;
import com.valtarex.mtp.core.generic.utils.AuditEventFilter;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.events.AuditTrailProcessor;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.audit.AuditEvent;
import org.springframework.boot.actuate.audit.AuditEventRepository;
import org.springframework.boot.actuate.audit.listener.AuditListener;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.TaskRejectedException;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Repository;

/**
 * {@code AuditEventRepository} implementation that converts each matching audit event to JSON
 * and hands it to the {@link AuditTrailProcessor}.
 * <p>
 */
@Repository
public class GenericAuditEventRepository {

  private static final Logger LOGGER = LoggerFactory.getLogger(GenericAuditEventRepository.class);

  @Bean
  public AuditEventRepository auditEventRepository() {
    return new CustomAuditEventRepository();
  }

  /**
   * Hands the audit events that AuditEventManager publishes to the repository above, as the
   * excluded AuditAutoConfiguration would.
   */
  @Bean
  public AuditListener auditListener(AuditEventRepository auditEventRepository) {
    return new AuditListener(auditEventRepository);
  }

  private static class CustomAuditEventRepository implements AuditEventRepository {

    private static final String METHOD_NOT_SUPPORTED = "Request method not supported";

    @Inject
    private AuditEventConverter auditEventConverter;

    @Autowired
    private AuditEventFilter auditEventFilter;

    @Autowired
    private AuditTrailProcessor auditTrailProcessor;

    @Autowired
    private ThreadPoolTaskExecutor asyncExecutor;

    /**
     * Starts as TRUE on every thread, so auditing is on until process turns it off; the value
     * belongs to the thread, not to any event.
     */
    private static final ThreadLocal<Boolean> EVENTS_ENABLED = new ThreadLocal<Boolean>() {
      @Override
      protected Boolean initialValue() {
        return Boolean.TRUE;
      }
    };

    /**
     * Both shorter find forms delegate here, so every query logs the attempt and throws; nothing
     * can be read back from this repository.
     */
    public List<AuditEvent> find(String principal, Date after, String type) {
      LOGGER.info(METHOD_NOT_SUPPORTED);
      throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
    }

    public List<AuditEvent> find(Date after) {
      return find(null, after, null);
    }

    public List<AuditEvent> find(String principal, Date after) {
      return find(principal, after, null);
    }

    @Override
    public void add(final AuditEvent event) {
      // The flag is checked first, so while process runs on this thread neither the filter nor the
      // executor is reached for new events.
      if (EVENTS_ENABLED.get() && auditEventFilter.match(event)) {
        try {
          final AuditEvent audit = event;
          // The caller returns as soon as the task is queued; conversion and processing happen
          // later on a pool thread.
          asyncExecutor.execute(new Runnable() {
            public void run() {
              process(audit);
            }
          });
        } catch (TaskRejectedException e) {
          // execute throws TaskRejectedException when the pool refuses the task, for example when
          // its queue is full; the event is then processed on the caller's own thread, where the
          // flag guards it in the same way.
          LOGGER.debug("Unable to process audit event in parallel, will process in the same thread, excception={}", e);
          process(event);
        }
      }
    }
    private void process(AuditEvent audit) {
      // Disable auditing on this thread so processing the event does not record further events
      EVENTS_ENABLED.set(Boolean.FALSE);
      JsonNode event = null;
      try {
        try {
          event = auditEventConverter.convertToJsonNode(audit);
        } catch (IOException e) {
          LOGGER.error("Error Converting Audit Event to Json, type={}", audit.getType(), e);
        }
        // A conversion failure is logged at error level, and that event is skipped.
        if (null != event ){
          auditTrailProcessor.process(event);
        }
      } finally {
        // Restored in finally so that a throwing processor does not leave auditing off for later
        // work on a reused pool thread.
        EVENTS_ENABLED.set(Boolean.TRUE);
      }
    }
  }
}
