package com.valtarex.taf.commons.monitoring;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnQueueEntryAdded;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.commons.monitoring.TafMonitoringRuntimeException.MonitoringErrorCode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;

/**
 * Handles one monitored object per queue-added event for one adapter's work queue. Subclasses do
 * the engine-side create and delete; this class keeps order, retry state and engine status.
 */
public abstract class AbstractEngineWorkHandler implements OnQueueEntryAdded {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractEngineWorkHandler.class);
  @Autowired
  private DomainServiceFactory factory;
  @Autowired
  private DistributedLockService lockService;

  protected String adapterIdentifier;
  protected long lockTime;

  public AbstractEngineWorkHandler(String adapterIdentifier) {
    // The default lock time is 90, which processQueue passes to the lock service as seconds.
    this(adapterIdentifier, 90);
  }

  public AbstractEngineWorkHandler(String adapterIdentifier, long lockTime) {
    this.adapterIdentifier = adapterIdentifier;
    this.lockTime = lockTime;
  }

  @Override
  public JsonNode onEntryAdded(JsonNode dataIn) {
    LOGGER.debug("Work Queue for adapter {} has following entry added : {}", adapterIdentifier,
        dataIn);
    DomainService queueService = factory.get(MonitoringEngineConstants.SERVICE_QUEUES);
    // The work queue id is looked up again on every event. A missing queue throws BAD_REQUEST
    // before any lock is taken.
    processQueue(queueService, determineWorkQueueId(queueService, adapterIdentifier));
    return dataIn;
  }

  /**
   * For adapter "snmp" the key is "WorkQueue-SnmpWorkQueue", because the format is filled with the
   * full queue name.
   */
  public static String createWorkQueueLockKey(String adapterIdentifier) {
    return String.format(MonitoringEngineConstants.QUEUE_LOCK_FORMAT,
        createWorkQueueName(adapterIdentifier));
  }

  /**
   * Only the first character is upper-cased, e.g. "snmp" gives "SnmpWorkQueue". An empty
   * identifier throws from substring(0, 1).
   */
  public static String createWorkQueueName(String adapterIdentifier) {
    return adapterIdentifier.substring(0, 1).toUpperCase() + adapterIdentifier.substring(1)
        + MonitoringEngineConstants.WORK_QUEUE;
  }

  public static String determineWorkQueueId(DomainService queueService, String adapterIdentifier) {
    String workQueueName = createWorkQueueName(adapterIdentifier);
    Filter filter = new Filter();
    filter.setQuery(String.format(MonitoringEngineConstants.ENGINE_ADAPTER_QUEUE_FILTER,
        workQueueName));
    // Only the first match is used, so the queue name must be unique among queues.
    Page<JsonNode> page = queueService.getPage(new PageRequest(0, 1), filter);
    if (page.hasContent()) {
      JsonNode queue = page.iterator().next();
      return queue.get(queueService.getIdProperty()).asText();
    } else {
      throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
          MonitoringEngineConstants.UNABLE_TO_FIND_IE_QUEUE, workQueueName);
    }
  }

  /**
   * Polls one entry from the work queue and processes it while holding the work queue lock.
   * 
   * @param queueService Queue Service
   */
  protected void processQueue(DomainService queueService, String workQueueId) {
    // make sure there is only one process cycle running at a time as well as multiple services
    // running in HA mode.
    String workQueueLockKey = createWorkQueueLockKey(adapterIdentifier);
    // The lock is taken before the try, so if lock() itself throws, the finally block does not run
    // and nothing is unlocked.
    lockService.lock(workQueueLockKey, lockTime, TimeUnit.SECONDS);
    try {
      // poll work queue for entries and process one entry and then let the
      // onQueueEntryAdded event allow for the service to process the next entry, allows for
      // distributed processing of a work queue
      JsonNode monitoredObject =
          queueService.executeAction(workQueueId, MonitoringEngineConstants.POLL_ACTION, null);

      // get monitored object directly from repository instead of using data from the poll which
      // should have performed a lock
      if (monitoredObject == null) {
        // An empty poll means there is nothing to do; the finally block still releases the lock.
        return;
      }
      // The polled entry supplies only the id and the retry count. All later decisions use the
      // repository copy, because the queued data can be stale.
      String monitoredObjectId = monitoredObject.get(MonitoringEngineConstants.RESOURCE_ID)
          .asText();
      DomainService monitoredObjectService =
          factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
      JsonNode monitoredObjectFromRepo = monitoredObjectService
          .getById(monitoredObjectId, null);

      // if monitored object is missing, probably processed by another service, resume processing
      if (monitoredObjectFromRepo == null) {
        // This should almost never happen since we have locking, but just in case
        LOGGER.debug("Monitored Object already processed and deleted {}.", monitoredObject);
        return;
      }

      // if monitored request is distributed, someone else processed, continue on
      String distributionStatus = monitoredObjectFromRepo
          .get(MonitoringEngineConstants.DISTRIBUTION_STATUS).asText();
      // A repository copy already marked Distributed (any case) is dropped without engine work.
      if (distributionStatus == null
          || StringUtils.equalsIgnoreCase(MonitoringEngineConstants.DISTRIBUTED,
          distributionStatus)) {
        // This can happen in cases when we push something forward, but it gets picked up when
        // already processed.
        LOGGER.debug("Monitored Object already distributed to engine {}.", monitoredObjectFromRepo);
        return;
      }

      // if retry count different than repo its not the correct order
      if (monitoredObject.get(MonitoringEngineConstants.RETRY_COUNT).asInt() != monitoredObjectFromRepo
          .get(MonitoringEngineConstants.RETRY_COUNT).asInt()) {
        // This should almost never happen since we have locking, but just in case
        LOGGER
            .debug(
                "Monitored Object retry count changed.  Queue re-shuffled.  Skip processing at this time {}.",
                monitoredObjectFromRepo);
        // updateResourceForRetry raises the stored retryCount. A mismatch means this queued copy
        // predates a retry mark, so it is skipped rather than processed out of turn.
        return;
      }

      // make sure no requests are out of order.  if they are, pushed to the queue and move on for
      // now.
      if (requestsOutOfOrder(queueService, workQueueId, monitoredObjectFromRepo)) {
        // requestsOutOfOrder has already re-offered entries or marked this one for retry before
        // returning true, so this entry only needs to be dropped.
        LOGGER
            .debug(
                "Monitored Object not being processed in correct order.  Re-ordering being done. Skip processing at this time {}.",
                monitoredObjectFromRepo);
        return;
      }
      // Reached only for a pending repository copy whose retry count matches the polled entry and
      // which is the oldest non-distributed request for its objectId.
      processQueueEntry(monitoredObjectFromRepo);

    } finally {
      // regardless of whether it throws exception or not, unlock so others can process
      // Take care of exceptions that can be thrown while unlocking
      try {
        // isLocked avoids unlocking a lock that has already lapsed. Any Throwable here is
        // swallowed so it cannot replace an exception thrown from the try block.
        if (lockService.isLocked(workQueueLockKey)) {
          lockService.unlock(workQueueLockKey);
        } else {
          LOGGER.debug("Lock is already unlocked {}", workQueueLockKey);
        }
      } catch (Throwable t) {
        LOGGER.debug("Encountered problems unlocking.  Allowing processing to continue. {}", t);
      }
    }
  }

  /**
   * Status is matched case-insensitively. Anything other than PendingDelete or PendingDistribution
   * is only logged, and the entry is dropped.
   */
  protected void processQueueEntry(JsonNode monitoredObject) {
    String distributionStatus =
        monitoredObject.get(MonitoringEngineConstants.DISTRIBUTION_STATUS).asText();
    if (StringUtils.equalsIgnoreCase(MonitoringEngineConstants.PENDING_DELETE, distributionStatus)) {
      // process delete of the request, could be out of order of events coming in
      // delete device from IE and then delete monitored object
      pendingDelete(monitoredObject);
    } else if (StringUtils.equalsIgnoreCase(MonitoringEngineConstants.PENDING_DISTRIBUTION,
        distributionStatus)) {
      // process create of the request or could be out of order of events coming in
      pendingCreate(monitoredObject);
    } else {
      // if distribution status is in any other state, such as distributed, skip.  no reason to
      // process a monitored object.
      // this could happen if someone else processes the request
      LOGGER.info("Unsupported distribution status {}.", distributionStatus);
    }
  }

  /**
   * On success the object is patched to Distributed (clearing retry fields) and a Success engine
   * status is offered.
   */
  protected void pendingCreate(JsonNode monitoredObject) {
    // process create of the request or could be out of order of events coming in
    // create device in IE and set distribution status to distributed
    String engineId = monitoredObject.get(MonitoringEngineConstants.ENGINE_ID).asText();
    // TafMonitoringRuntimeException extends MtpRuntimeException, so its catch must stay first. Any
    // other platform error is treated as FAILURE.
    try {
      // No longer support pending update here.  Two step process with delete then create is being
      // used.
      processPendingCreate(monitoredObject);
      // set distribution status to distributed if no retry exception is thrown
      setDistributionStatus(monitoredObject.get(MonitoringEngineConstants.RESOURCE_ID).asText(),
          MonitoringEngineConstants.DISTRIBUTED);
      updateEngineStatus(engineId, MonitoringEngineConstants.ENGINE_STATUS_SUCCESS, null);
    } catch (TafMonitoringRuntimeException e) {
      LOGGER
          .debug(
              "pendingCreate encountered a Monitoring Exception and is being processed for monitored object {} exception {}",
              monitoredObject, e);
      handlePendingCreateErrors(monitoredObject, e.getMonitoringErrorCode(),
          e.getMonitoringErrorText());
      // Only ENGINE_NOT_RESPONDING reports NotResponding, carrying the error text. A FAILURE code
      // leaves the engine status untouched.
      if (e.getMonitoringErrorCode() == MonitoringErrorCode.ENGINE_NOT_RESPONDING) {
        updateEngineStatus(engineId, MonitoringEngineConstants.ENGINE_STATUS_NOTRESPONDING,
            e.getMonitoringErrorText());
      }
    } catch (MtpRuntimeException e) {
      LOGGER
          .debug(
              "pendingCreate encountered an Exception and is being processed for monitored object {} exception {}",
              monitoredObject, e);
      handlePendingCreateErrors(monitoredObject, MonitoringErrorCode.FAILURE, e.getMessage());
    }
  }

  /**
   * FAILURE disables monitoring on the asset and deletes the monitored object.
   * ENGINE_NOT_RESPONDING keeps the asset Enabled and flags every pending request for this
   * objectId for retry.
   */
  protected void handlePendingCreateErrors(JsonNode monitoredObject,
      MonitoringErrorCode errorCode, String statusMessage) {
    // objectId is the asset id; it is used against the assets service, not the monitored object
    // service.
    String deviceId = monitoredObject.get(MonitoringEngineConstants.OBJECT_ID).asText();
    if (errorCode == MonitoringErrorCode.FAILURE) {
      // best effort, reset monitoring state and remove the monitored object.
      LOGGER
          .debug(
              "Unable to create device in engine {}. Resetting device and deleting monitored object.",
              monitoredObject);
      updateMonitoringState(deviceId,
          MonitoringEngineConstants.MONITORING_STATE_DISABLED);
      DomainService monitoredObjectService =
          factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
      deleteMonitoredObject(monitoredObjectService,
          monitoredObject.get(monitoredObjectService.getIdProperty()).asText());
    } else if (errorCode == MonitoringErrorCode.ENGINE_NOT_RESPONDING) {
      // unable to process entry right now because engine is not responding
      // mark the request for retry once the engine responds again
      LOGGER
          .debug(
              "Engine not responding. Marking engine as not responding and this request for future processing. {}",
              monitoredObject);
      updateMonitoringState(deviceId,
          MonitoringEngineConstants.MONITORING_STATE_ENABLED);
      updateForRetry(monitoredObject);
    }
  }

  /**
   * The engine-side delete runs first, then the monitored object is removed. deleteMonitoredObject
   * swallows its own errors, so Success is still reported if that removal fails.
   */
  protected void pendingDelete(JsonNode monitoredObject) {
    // process delete of the request, could be out of order of events coming in
    // delete device from IE and then delete monitored object
    String engineId = monitoredObject.get(MonitoringEngineConstants.ENGINE_ID).asText();
    try {
      processPendingDelete(monitoredObject);
      DomainService monitoredObjectService =
          factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
      deleteMonitoredObject(monitoredObjectService,
          monitoredObject.get(monitoredObjectService.getIdProperty()).asText());
      updateEngineStatus(engineId, MonitoringEngineConstants.ENGINE_STATUS_SUCCESS, null);
    } catch (TafMonitoringRuntimeException e) {
      LOGGER
          .debug(
              "pendingDelete encountered a Monitoring Exception and is being processed for monitored object {} exception {}",
              monitoredObject, e);
      handlePendingDeleteErrors(monitoredObject, e.getMonitoringErrorCode(),
          e.getMonitoringErrorText());
      if (e.getMonitoringErrorCode() == MonitoringErrorCode.ENGINE_NOT_RESPONDING) {
        updateEngineStatus(engineId, MonitoringEngineConstants.ENGINE_STATUS_NOTRESPONDING,
            e.getMonitoringErrorText());
      }
    } catch (MtpRuntimeException e) {
      LOGGER
          .debug(
              "pendingDelete encountered an Exception and is being processed for monitored object {} exception {}",
              monitoredObject, e);
      handlePendingDeleteErrors(monitoredObject, MonitoringErrorCode.FAILURE, e.getMessage());
    }
  }

  protected void handlePendingDeleteErrors(JsonNode monitoredObject,
      MonitoringErrorCode errorCode, String statusMessage) {
    String deviceId = monitoredObject.get(MonitoringEngineConstants.OBJECT_ID).asText();
    if (errorCode == MonitoringErrorCode.FAILURE) {
      // best effort, reset monitoring state.
      LOGGER
          .debug(
              "Unable to delete device from engine {}.  Reseting device and monitored object.",
              monitoredObject);
      // If re-enabling the asset throws, the monitored object is deleted instead. The flag then
      // stops the status patch below from targeting the deleted object.
      boolean monitoredObjectExists = true;
      try {
        updateMonitoringState(deviceId,
            MonitoringEngineConstants.MONITORING_STATE_ENABLED);
      } catch (Exception ex) {
        monitoredObjectExists = false;
        DomainService monitoredObjectService =
            factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
        deleteMonitoredObject(monitoredObjectService,
            monitoredObject.get(monitoredObjectService.getIdProperty()).asText());
      }
      // instead of leaving in error state with the device not deleted but monitoring
      // configuration removed, set back to distributed.
      if (monitoredObjectExists) {
        // Returning to Distributed also resets retryCount to 0 and waitingForEngine to false.
        setDistributionStatus(monitoredObject.get(MonitoringEngineConstants.RESOURCE_ID).asText(),
            MonitoringEngineConstants.DISTRIBUTED);
      }
    } else if (errorCode == MonitoringErrorCode.ENGINE_NOT_RESPONDING) {
      // unable to process entry right now because engine is not responding
      // mark the request for retry once the engine responds again
      LOGGER
          .debug(
              "Engine not responding. Marking engine as not responding and this request for future processing. {}",
              monitoredObject);
      // If disabling the asset throws, the status is re-patched to PendingDelete so the delete is
      // attempted again. updateForRetry runs either way.
      try {
        updateMonitoringState(deviceId,
            MonitoringEngineConstants.MONITORING_STATE_DISABLED);
      } catch (Exception ex) {
        setDistributionStatus(monitoredObject.get(MonitoringEngineConstants.RESOURCE_ID).asText(),
            MonitoringEngineConstants.PENDING_DELETE);
      }
      updateForRetry(monitoredObject);
    }
  }

  /**
   * This is a no-op when the asset is gone or already in the given state (case-sensitive compare).
   * A missing state always leads to a patch.
   */
  public void updateMonitoringState(String deviceId, String state) {
    DomainService assetService = factory.get(MonitoringEngineConstants.SERVICE_ASSETS);
    JsonNode currentAsset = assetService.getById(deviceId, null);
    if (currentAsset == null) {
      LOGGER.debug("Asset no longer exists {}.", deviceId);
      return;
    }
    String currentMonitoringState =
        currentAsset.path(MonitoringEngineConstants.MONITORING_CONFIGURATION)
            .path(MonitoringEngineConstants.MONITORING_STATE).asText(null);
    if (currentMonitoringState != null && currentMonitoringState.compareTo(state) == 0) {
      LOGGER.debug("Monitoring State {} has not changed, so not updating.", state);
      return;
    }

    // The patch carries only monitoringConfiguration.monitoringState.
    ObjectNode patchAsset = JsonNodeFactory.instance.objectNode();
    ObjectNode monitoringConfig =
        patchAsset.putObject(MonitoringEngineConstants.MONITORING_CONFIGURATION);
    monitoringConfig.put(MonitoringEngineConstants.MONITORING_STATE, state);
    assetService.patchUpdate(deviceId, patchAsset);
  }

  /**
   * Delete errors are logged at info and swallowed; callers carry on as if the object were
   * deleted.
   */
  public static void deleteMonitoredObject(DomainService monitoredObjectService,
      String monitoredObjectId) {
    try {
      monitoredObjectService.delete(monitoredObjectId);
    } catch (MtpRuntimeException e) {
      // log an exception and move on for investigation to make sure this does not happen over and
      // over again for the same resource.
      LOGGER.info("Unable to delete Monitored Object {} due to {}", monitoredObjectId, e);
    }
  }

  protected void processPendingUpdate(JsonNode monitoredObject) {
    // no-op by default
  }

  /**
   * Only a switch to Distributed clears retryCount and waitingForEngine; other statuses leave them
   * as they are. Patch errors are logged and swallowed.
   */
  private void setDistributionStatus(String monitoredObjectId, String status) {
    LOGGER.info("Updating distribution status to {} for : {}", status, monitoredObjectId);
    DomainService monitoredObjectService =
        factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
    ObjectNode patchMonitoredObject = JsonNodeFactory.instance.objectNode();
    patchMonitoredObject.put(MonitoringEngineConstants.DISTRIBUTION_STATUS,
        status);
    if (StringUtils.equalsIgnoreCase(MonitoringEngineConstants.DISTRIBUTED, status)) {
      // reset retry count and waitingForEngine values
      patchMonitoredObject.set(MonitoringEngineConstants.RETRY_COUNT, new IntNode(0));
      patchMonitoredObject.set(MonitoringEngineConstants.WAITING_FOR_ENGINE,
          BooleanNode.FALSE);
    }

    try {
      monitoredObjectService.patchUpdate(monitoredObjectId, patchMonitoredObject);
    } catch (MtpRuntimeException e) {
      // set state as best attempt. log exception for future resolution.
      LOGGER.info("Unable to update Distribution Status to {} of Monitored Object {} due to {}",
          status, monitoredObjectId, e);
    }
  }

  /**
   * This flags every non-distributed request for the same objectId, not just this one, so later
   * requests also wait for the engine.
   */
  protected void updateForRetry(JsonNode monitoredObject) {
    DomainService monitoredObjectService =
        factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
    Filter filter = new Filter();
    String query = Criteria
        .where(MonitoringEngineConstants.OBJECT_ID)
        .is(monitoredObject.get(MonitoringEngineConstants.OBJECT_ID)
            .asText())
        .and(MonitoringEngineConstants.DISTRIBUTION_STATUS)
        .ne(MonitoringEngineConstants.DISTRIBUTED)
        .getCriteriaObject().toString();
    filter.setQuery(query);
    monitoredObjectService.forEach(filter,
        matchingMonitoredObject -> updateResourceForRetry(matchingMonitoredObject));
  }

  protected void updateResourceForRetry(JsonNode monitoredObject) {
    DomainService monitoredObjectService =
        factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);
    ObjectNode patchMonitoredObject = JsonNodeFactory.instance.objectNode();
    // The count is read, then written, e.g. stored 2 becomes 3. processQueue compares this stored
    // value against the queued copy to detect stale entries.
    patchMonitoredObject.set(MonitoringEngineConstants.RETRY_COUNT, new IntNode(monitoredObject
        .get(MonitoringEngineConstants.RETRY_COUNT).asInt() + 1));
    patchMonitoredObject.set(MonitoringEngineConstants.WAITING_FOR_ENGINE,
        BooleanNode.TRUE);
    try {
      monitoredObjectService.patchUpdate(
          monitoredObject.get(monitoredObjectService.getIdProperty()).asText(),
          patchMonitoredObject);
    } catch (MtpRuntimeException e) {
      // set state as best attempt. log exception for future resolution.
      LOGGER.info("Unable to update Monitored Object {} for retry due to {}", monitoredObject, e);
    }
  }

  /**
   * The oldest non-distributed request for the objectId, by ascending requestTime, must be this
   * one. Otherwise the entries are re-queued or marked for retry, and true is returned.
   */
  protected boolean requestsOutOfOrder(DomainService queueService, String workQueueId,
      JsonNode monitoredObject) {
    DomainService monitoredObjectService =
        factory.get(MonitoringEngineConstants.SERVICE_MONITOREDOBJECTS);

    Filter filter = new Filter();
    String query = Criteria
        .where(MonitoringEngineConstants.OBJECT_ID)
        .is(monitoredObject.get(MonitoringEngineConstants.OBJECT_ID)
            .asText())
        .and(MonitoringEngineConstants.DISTRIBUTION_STATUS)
        .ne(MonitoringEngineConstants.DISTRIBUTED)
        .getCriteriaObject().toString();
    filter.setQuery(query);

    org.springframework.data.domain.PageRequest pageRequest =
        new org.springframework.data.domain.PageRequest(0, 1, new Sort(Sort.Direction.ASC,
            MonitoringEngineConstants.REQUEST_TIME));
    Page<JsonNode> page = monitoredObjectService.getPage(pageRequest, filter);
    if (page.hasContent()) {
      JsonNode oldestMonitoredObject = page.iterator().next();
      boolean outOfOrder =
          !StringUtils.equalsIgnoreCase(
              oldestMonitoredObject.get(monitoredObjectService.getIdProperty()).asText(),
              monitoredObject.get(monitoredObjectService.getIdProperty()).asText());
      // if the oldest pending request is not this one, push both back to the queue
      if (outOfOrder) {
        // While the oldest request waits for the engine, this one is only marked for retry, not
        // re-offered.
        if (oldestMonitoredObject.get(MonitoringEngineConstants.WAITING_FOR_ENGINE)
            .asBoolean()) {
          LOGGER
              .debug("Marking monitored object to wait for engine to restore communication. {}",
                  monitoredObject);
          updateResourceForRetry(monitoredObject);
        } else {
          // add older monitored object back into the queue so it gets processed
          LOGGER
              .debug(
                  "Adding oldest monitored object back to the queue for processing (resolving order issue). {}",
                  oldestMonitoredObject);
          // The oldest request is offered before the current one.
          queueService.executeAction(workQueueId, MonitoringEngineConstants.OFFER,
              oldestMonitoredObject);
          // add incoming request back into the queue so it gets processed
          LOGGER
              .debug(
                  "Adding monitored object back to the queue for processing (resolving order issue). {}",
                  monitoredObject);
          queueService.executeAction(workQueueId, MonitoringEngineConstants.OFFER, monitoredObject);
        }
      }

      return outOfOrder;
    }

    LOGGER.debug("No requests found now?  Odd, looks like no processing to be done. {}",
        monitoredObject);
    // True here makes processQueue skip the entry.
    return true;
  }

  /**
   * Offers {engineId, status, optional statusMessage, fullStatus:false} to
   * UpdateEngineStatusQueue. A missing queue throws BAD_REQUEST.
   */
  private void updateEngineStatus(String engineId, String status, String message) {
    ObjectNode engineStatus = JsonUtil.createObjectNode();
    engineStatus.set(MonitoringEngineConstants.ENGINE_ID, new TextNode(engineId));
    engineStatus.set(MonitoringEngineConstants.STATUS, new TextNode(status));
    if (message != null) {
      engineStatus.set(MonitoringEngineConstants.STATUS_MESSAGE, new TextNode(message));
    }
    engineStatus.set(MonitoringEngineConstants.FULL_STATUS, BooleanNode.FALSE);

    LOGGER.debug("Updating engine status with {}", engineStatus);
    DomainService queueService = factory.get(MonitoringEngineConstants.SERVICE_QUEUES);
    Filter filter = new Filter();
    filter.setQuery("{name : '" + MonitoringEngineConstants.ENGINE_STATUS_QUEUE_NAME + "'}");
    Page<JsonNode> page = queueService.getPage(new PageRequest(0, 1), filter);
    if (page.hasContent()) {
      JsonNode queue = page.iterator().next();
      queueService.executeAction(queue.get(queueService.getIdProperty()).asText(),
          MonitoringEngineConstants.OFFER, engineStatus);
    } else {
      LOGGER.debug("Unable to find queue called : {}",
          MonitoringEngineConstants.ENGINE_STATUS_QUEUE_NAME);
      throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST,
          MonitoringEngineConstants.ENGINE_COMPONENT_NOT_AVAILABLE,
          MonitoringEngineConstants.ENGINE_STATUS_QUEUE_NAME);
    }
  }

  /**
   * Returning normally counts as success. Throwing TafMonitoringRuntimeException with
   * ENGINE_NOT_RESPONDING triggers a retry; any other MtpRuntimeException counts as failure.
   */
  protected abstract void processPendingCreate(JsonNode monitoredObject);

  protected abstract void processPendingDelete(JsonNode monitoredObject);

}
