/*
 * Runs a scheduled job once on demand, outside its Quartz trigger. It loads the record by the
 * input's _id and returns an empty object if its state is "disabled". Otherwise it checks the
 * named command, submits an async run with the record's parameters, and stores the run's id as
 * lastExecutionId. Unlike SchedulerJob, it neither checks that the scheduling user still exists
 * nor sets runAsExecutionContext, and it never deactivates the schedule.
 */
package com.valtarex.mtp.core.module.scheduler.support.action;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.module.command.CommandUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This is run when the "runNow" action is executed on a ScheduleJob
 */
@Component("schedulerOnExecuteActionRun")
public class SchedulerOnExecuteActionRun implements OnExecuteAction {
    private final static Logger LOGGER = LoggerFactory.getLogger(SchedulerOnExecuteActionRun.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private JobService jobService;

    @Autowired
    private CommandUtils commandUtils;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {
        LOGGER.debug("OnExecute RunNow: {}", dataIn);
        DomainService service = domainServiceFactory.get("scheduledjobs");
        Filter filter = null;
        String scheduleId = dataIn.path("_id").asText();
        ObjectNode scheduledJob = (ObjectNode) service.getById(scheduleId, filter);
        if ("disabled".equals(scheduledJob.path("state").asText())) {
            LOGGER.debug("OnExecute RunNow did not run scheduledJob {} because the job was disabled", scheduleId);
            // In this case the caller gets an empty object instead of its own input, and no run is
            // submitted and no lastExecutionId is written.
            return JsonUtil.createObjectNode();
        }

        String commandProgrammaticName = scheduledJob.get("commandProgrammaticName").asText();
        // The returned command is not used; the call is made only for its check on the name,
        // before any job is submitted.
        commandUtils.getCommandByProgrammaticNameOrFail(commandProgrammaticName);

        ObjectNode jobNode = JsonUtil.createObjectNode();
        jobNode.put("commandProgrammaticName", commandProgrammaticName);
        jobNode.put("runMode", "async");
        jobNode.put("scheduledJobId", scheduleId);

        // get returns null only when the field is absent, so that case omits parameterData; an
        // explicit JSON null is a NullNode and is copied.
        JsonNode parameterData = scheduledJob.get("parameterData");
        if (parameterData != null) {
            jobNode.set("parameterData", parameterData);
        }

        JsonNode jobResult = jobService.executeJobFireAndForget(jobNode);

        // Update lastExecutionId field on scheduledJob
        String jobId = jobResult.path("_id").asText();
        // The new run id overwrites any earlier lastExecutionId, the same field a timed firing in
        // SchedulerJob updates.
        scheduledJob.put("lastExecutionId", jobId);
        DomainService scheduledJobsDS = domainServiceFactory.get("scheduledjobs");
        scheduledJobsDS.patchUpdate(dataIn.get("_id").asText(), scheduledJob);

        return dataIn;
    }
}
