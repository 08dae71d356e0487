/*
 * Action handler that disables a scheduled job. It loads the record by the input's _id, sets state
 * to "disabled" and patches it back, returning the input unchanged. SchedulerJob and the run-now
 * action both check for this exact state and skip running when they find it.
 */
package com.valtarex.mtp.core.module.scheduler.support.action;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Disables Scheduler Job
 *
 */
@Component("schedulerOnDisableActionRun")
public class SchedulerOnDisableActionRun implements OnExecuteAction {
  private final static Logger LOGGER = LoggerFactory.getLogger(SchedulerOnDisableActionRun.class);

  @Autowired
  private DomainServiceFactory domainServiceFactory;

  @Override
  public JsonNode onExecuteAction(JsonNode dataIn) {

    DomainService service = domainServiceFactory.get("scheduledjobs");
    Filter filter = null;
    String scheduleId = dataIn.path("_id").asText();
    ObjectNode scheduledJob = (ObjectNode) service.getById(scheduleId, filter);
    LOGGER.debug("Disabling scheduled job: {}", scheduleId);
    // Only state is changed; every other field of the loaded record is written back as it was
    // read.
    scheduledJob.put("state", "disabled");

    DomainService scheduledJobsDS = domainServiceFactory.get("scheduledjobs");
    // The patch uses the same _id as the lookup, read again from the input through a second domain
    // service lookup.
    scheduledJobsDS.patchUpdate(dataIn.get("_id").asText(), scheduledJob);

    return dataIn;
  }
}
