/*
 * Quartz job that carries out one firing of a stored schedule. Everything it uses comes from the
 * merged JobDataMap under fixed keys: the job service, the schedule JSON, the scheduled-jobs
 * domain service and a user lookup. Each firing rereads the record by the Quartz job name and
 * skips it if the record is missing or disabled. If the scheduling user is gone, it deactivates
 * and unschedules the record. Otherwise it submits an async run under the stored execution
 * context, records the run id, and deactivates the schedule once its trigger cannot fire again.
 */
package com.valtarex.mtp.core.module.scheduler.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerJob implements Job {
  private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerJob.class);

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    // The merged map combines job-detail and trigger data, with trigger values winning for the
    // same key.
    JobDataMap jobDataMap = context.getMergedJobDataMap();
    JobService jobService = (JobService) jobDataMap.get("jobsService");
    ObjectNode scheduledJob = (ObjectNode) jobDataMap.get("schedule");

    JsonNode parameterData = scheduledJob.path("parameterData");
    String commandProgrammaticName = scheduledJob.path("commandProgrammaticName").asText();
    JobKey jobKey = context.getJobDetail().getKey();
    // The Quartz job name is also the id of the scheduled-job record, so every lookup and patch
    // below uses it.
    String scheduledJobId = jobKey.getName();

    // Find the scheduledJob from the origin table
    // check if its not deleted/disabled
    // if it is, stop here

    DomainService scheduledJobsDS = (DomainService) jobDataMap.get("scheduledJobsDS");
    // Rereading the stored record, rather than trusting the schedule snapshot in the data map,
    // lets a disable or delete made after scheduling take effect on this firing.
    ObjectNode scheduledJobFound = (ObjectNode) scheduledJobsDS.getById(scheduledJobId, null);
    // Only the exact state "disabled" stops the run; any other value, or no state at all, lets it
    // continue.
    if (scheduledJobFound == null || "disabled".equals(scheduledJobFound.path("state").asText())) {
      LOGGER.info("Not running job: {} because it is disabled or deleted", jobKey);
      return;
    }

    // Ensure the user that scheduled the job still exists, if not inactive the job
    // and return

    if (!isUserStillValid(context)) {
      LOGGER.warn("Not running job: {} because user no longer exists", jobKey);
      // Deactivation also deletes the Quartz job, so this schedule gets no later firings.
      inactivateJob(scheduledJobId, scheduledJobsDS, context);
      return;
    }

    ObjectNode jobNode = JsonUtil.createObjectNode();

    JsonNode executionContext = scheduledJob.path("executionContext");

    jobNode.put("commandProgrammaticName", commandProgrammaticName);
    jobNode.put("scheduledJobId", scheduledJobId);
    jobNode.put("runMode", "async");

    // path gives a MissingNode only when the field is absent; a JSON null value is still copied.
    if (!parameterData.isMissingNode()) {
      jobNode.set("parameterData", parameterData);
    }

    jobNode.set("runAsExecutionContext", executionContext);
    // The fire-and-forget result is used only for its _id, which becomes lastExecutionId.
    JsonNode jobResult = jobService.executeJobFireAndForget(jobNode);

    updateScheduleAfterExecution(scheduledJobId, scheduledJobsDS, jobResult, context);

  }

  /**
   * Sets active to false when the record still exists, then deletes the Quartz job either way. A
   * SchedulerException is only logged, so this Quartz execution still ends normally. The state
   * field is left as it was.
   */
  private void inactivateJob(String scheduledJobId, DomainService scheduledJobsDS, JobExecutionContext context) {
    try {
      ObjectNode scheduledJobAfterRun = (ObjectNode) scheduledJobsDS.getById(scheduledJobId, null);
      if (scheduledJobAfterRun != null) {
        scheduledJobAfterRun.set("active", BooleanNode.FALSE);
        scheduledJobsDS.patchUpdate(scheduledJobId, scheduledJobAfterRun);
      }
      context.getScheduler().deleteJob(context.getJobDetail().getKey());
    } catch (SchedulerException e) {
      LOGGER.error("Unable to delete scheduled Job even though user no longer exists", e);
    }
  }

  private void updateScheduleAfterExecution(String scheduledJobId, DomainService scheduledJobsDS, JsonNode jobResult,
      JobExecutionContext context) {

    updateLastExecutionId(scheduledJobId, scheduledJobsDS, jobResult);

    // For example, a one-shot trigger has no further firings after its single run, so the schedule
    // is marked inactive and its job deleted here.
    if (!context.getTrigger().mayFireAgain()) {
      LOGGER.info("Seetting Job to not active since there are no more future executions");
      // We are done with the job!
      inactivateJob(scheduledJobId, scheduledJobsDS, context);
    }

  }

  /**
   * Reloads the record after the run so the patch starts from its current stored form, and does
   * nothing if the record has been deleted meanwhile.
   */
  private void updateLastExecutionId(String scheduledJobId, DomainService scheduledJobsDS, JsonNode jobResult) {
    ObjectNode scheduledJobAfterRun = (ObjectNode) scheduledJobsDS.getById(scheduledJobId, null);
    if (scheduledJobAfterRun != null) {
      String jobId = jobResult.path("_id").asText();
      scheduledJobAfterRun.put("lastExecutionId", jobId);
      scheduledJobsDS.patchUpdate(scheduledJobId, scheduledJobAfterRun);
    }
  }


  /**
   * The user is looked up by the principal and tenantId stored in the schedule's execution
   * context; only a null result counts as the user being gone.
   */
  private boolean isUserStillValid(JobExecutionContext context) {
    JobDataMap jobDataMap = context.getMergedJobDataMap();
    ObjectNode scheduledJob = (ObjectNode) jobDataMap.get("schedule");
    JsonNode executionContext = scheduledJob.path("executionContext");

    UserDetailsAccessor userDetailsAccessor = (UserDetailsAccessor) jobDataMap.get("userDetailsAccessor");
    JsonNode userNode = userDetailsAccessor.findUserByUsernameAndTenantId(
        executionContext.path("principal").asText(),
        executionContext.path("tenantId").asText());
    return userNode != null;
  }


}
