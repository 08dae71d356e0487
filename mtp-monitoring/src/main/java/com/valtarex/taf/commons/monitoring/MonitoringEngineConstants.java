/*
 * Shared names used by the monitoring work handler: service names resolved through the domain
 * service factory, JSON field names on monitored objects, assets and engine status messages, the
 * allowed status values, and localization message keys for errors.
 */
package com.valtarex.taf.commons.monitoring;

public class MonitoringEngineConstants {

//@formatter:off
  private MonitoringEngineConstants() {
    // protect users from instantiating a class that is just constants
  }
  
  public static final String SERVICE_QUEUES = "queues";
  public static final String SERVICE_ASSETS = "assets";
  public static final String SERVICE_MONITOREDOBJECTS = "monitoredobjects";
  public static final String SERVICE_ENGINES = "engines";
  /**
   * Filled by String.format with the work queue name; adapter "snmp" gives the name SnmpWorkQueue,
   * so the filter becomes {"name":"SnmpWorkQueue"}.
   */
  public static final String ENGINE_ADAPTER_QUEUE_FILTER = "{\"name\":\"%s\"}";
  /**
   * For adapter "snmp" this yields the distributed lock key WorkQueue-SnmpWorkQueue, shared by
   * every service instance handling that adapter.
   */
  public static final String QUEUE_LOCK_FORMAT = "WorkQueue-%s";
  public static final String WORK_QUEUE = "WorkQueue";
  /**
   * Message keys handed to MtpRuntimeException for localization, not display text.
   */
  public static final String UNABLE_TO_FIND_IE_QUEUE = "taf-plugin-monitoring.library.error.unable.to.find.work.queue";
  public static final String ENGINE_COMPONENT_NOT_AVAILABLE = "taf-plugin-monitoring.enginemanagement.component.not.available";
  public static final String POLL_ACTION = "poll";
  public static final String RESOURCE_ID = "_id";
  public static final String DISTRIBUTION_STATUS = "distributionStatus";
  /**
   * Distribution status values, compared case-insensitively; patching an object to Distributed
   * also resets its retry count to 0 and clears its waiting flag.
   */
  public static final String DISTRIBUTED = "Distributed";
  public static final String PENDING_DISTRIBUTION = "PendingDistribution";
  public static final String PENDING_DELETE = "PendingDelete";
  public static final String OBJECT_ID = "objectId";
  public static final String MONITORING_CONFIGURATION = "monitoringConfiguration";
  public static final String MONITORING_STATE_ENABLED = "Enabled";
  public static final String MONITORING_STATE_DISABLED = "Disabled";
  public static final String MONITORING_STATE = "monitoringState";
  /**
   * Raised by one on each retry; if the polled entry and the stored object disagree on this value,
   * the entry is skipped.
   */
  public static final String RETRY_COUNT = "retryCount";
  public static final String WAITING_FOR_ENGINE = "waitingForEngine";
  public static final String ENGINE_ID = "engineId";
  public static final String STATUS_MESSAGE = "statusMessage";
  public static final String STATUS = "status";
  public static final String COMMUNICATION_STATUS_ACTUAL = "communicationStatusActual";
  public static final String NORMAL = "Normal";
  public static final String FULL_STATUS = "fullStatus";
  public static final String ENGINE_STATUS_QUEUE_NAME = "UpdateEngineStatusQueue";
  public static final String OFFER = "offer";
  public static final String ENGINE_STATUS_SUCCESS = "Success";
  public static final String ENGINE_STATUS_NOTRESPONDING = "NotResponding";
  /**
   * Ascending sort on this field picks the oldest undistributed request for an object when
   * checking order.
   */
  public static final String REQUEST_TIME = "requestTime";
  public static final String REGISTERED = "Registered";
  public static final String OPERATIONAL_STATE_STATE = "operationalState.state";
  public static final String ENGINE_TYPE_PROGRAMMATIC_NAME = "engineTypeProgrammaticName";

}
