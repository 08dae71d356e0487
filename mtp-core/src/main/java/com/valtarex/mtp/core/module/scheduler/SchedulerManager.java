/*
 * Runs scheduled command jobs through a Quartz scheduler that only the cluster node holding a
 * Hazelcast lock starts. initialize takes the lock, starts Quartz and reschedules every active
 * stored job; init only builds the factory and registers a membership listener, so until
 * initialize succeeds the scheduler field stays null. Create, update and delete calls on a node
 * without a running scheduler are sent through a Hazelcast executor instead of being handled
 * locally. Each job gets its collaborators and the full job node in its JobDataMap, and a job that
 * cannot be scheduled is marked inactive in the scheduledjobs store.
 */
package com.valtarex.mtp.core.module.scheduler;

import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreJsonSchemaValidationRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.command.CommandUtils;
import com.valtarex.mtp.core.module.scheduler.support.SchedulerJob;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.authentication.AuthenticationService;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IExecutorService;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SchedulerManager implements SchedulerService {
    /**
     * Set only by initialize on the node that started Quartz, so it stays null on every other
     * node.
     */
    private static SchedulerManager instance;

    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerManager.class);

    @Autowired
    private CommandUtils commandUtils;

    @Autowired
    private SchemaValidator schemaValidator;

    @Autowired
    private JobService jobService;

    @Autowired
    private AuthenticationService authenticationService;

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private DistributedLockService distributedLockService;

    private Scheduler scheduler;
    
    private SchedulerFactory schedulerFactory;
    
    /**
     * Kept as text because it is copied as-is into the Quartz properties; the default gives the
     * pool 2 threads.
     */
    @Value("${taf.scheduler.numThreads:2}")
    private String numSchedulerThreads;

    /**
     * Schedule the job described by the given node with the local Quartz scheduler,
     * or forward it to the master node if the scheduler is not active here.
     *
     * @param dataIn A node containing the scheduled job
     * @return the given node
     */
    @Override
    public JsonNode createSchedule(JsonNode dataIn) {
    	
    	// A null scheduler means this node did not win the lock, so the request is forwarded and
    	// the input is returned unchanged.
    	if(!schedulerIsActive()) {
    		executeScheduledTaskRemotely(dataIn, RemoteSchedulerAction.CREATE_JOB);
    		return dataIn;
    	}
    	
        // The stored document id doubles as the Quartz job identity, which is how updateSchedule
        // and deleteScheduledJob later find the job by JobKey.
        String jobId = dataIn.path("_id").asText();

        JsonNode schedule = dataIn.path("schedule");

        DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");

        // The job receives its services and the whole job node through this map rather than
        // through injection.
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("jobsService", jobService);
        jobDataMap.put("commandUtils", commandUtils);
        jobDataMap.put("authenticationService", authenticationService);
        jobDataMap.put("userDetailsAccessor", userDetailsAccessor);
        jobDataMap.put("scheduledJobsDS", scheduledJobsService);
        jobDataMap.put("schedule", dataIn);
        
        JobDetail jobDetail = JobBuilder.newJob()
                .ofType(SchedulerJob.class)
                .withIdentity(jobId)
                .usingJobData(jobDataMap)
                .build();

        Trigger scheduleTrigger = getTrigger(schedule);

        try {
            LOGGER.debug("Before Scheduling Job Scheduled: {} Trigger={}", jobDetail, scheduleTrigger);
            scheduler.scheduleJob(jobDetail, scheduleTrigger);
            LOGGER.debug("After Job Scheduled: {} Trigger={}", jobDetail, scheduleTrigger);
        } catch (SchedulerException e) {
            LOGGER.error("Unable to schedule job: {}", e);
            // On failure the node's active flag is set to false and persisted, so initialize will
            // not pick this job up again.
            inactivate(dataIn, jobId, scheduledJobsService);
        }

        return dataIn;
    }

    /**
     * Changes the caller's node in place, which requires it to be an ObjectNode, and then writes
     * it back under the given id.
     */
    private void inactivate(JsonNode dataIn, String jobId, DomainService scheduledJobsService) {
        ((ObjectNode) dataIn).set("active", BooleanNode.FALSE);
        scheduledJobsService.patchUpdate(jobId, dataIn);
    }

    @Override
    public JsonNode updateSchedule(JsonNode dataIn) {
        // Validate Schedule
        validateJobSchedule(dataIn);
        
        if(!schedulerIsActive()) {
    		executeScheduledTaskRemotely(dataIn, RemoteSchedulerAction.UPDATE_JOB);
    		return dataIn;
    	}
        
        DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
        Filter filter = null;
        // The stored copy is read so that a request that leaves the schedule unchanged does not
        // touch Quartz.
        JsonNode originalData = scheduledJobsService.getById(dataIn.get("_id").asText(), filter);
        JsonNode originalSchedule = originalData.get("schedule");
        JsonNode newSchedule = dataIn.get("schedule");

        boolean isScheduleSame = false;
        // The three fields are compared as text, and a missing field reads as an empty string. For
        // example, if both versions lack endTime and share startTime and cronExpression, the
        // schedule counts as unchanged.
        isScheduleSame = newSchedule.path("startTime").asText().equals(originalSchedule.path("startTime").asText()) &&
                newSchedule.path("cronExpression").asText().equals(originalSchedule.path("cronExpression").asText()) &&
                newSchedule.path("endTime").asText().equals(originalSchedule.path("endTime").asText());

        if (isScheduleSame)
            return dataIn;

        // TODO- check command validation?

        // update Scheduler
        ((ObjectNode) dataIn).set("active", BooleanNode.TRUE);
        JobKey jobKey = JobKey.jobKey(dataIn.get("_id").asText());
        try {
            // The old job is removed first because createSchedule registers a new job under the
            // same id.
            scheduler.deleteJob(jobKey);
            return this.createSchedule(dataIn);
        } catch (SchedulerException e) {
            LOGGER.error("Error updating the scheduler: {}", e);
            return dataIn;
        }
    }

    @PostConstruct
    public void init() {
    	try {
	    	// The factory is only built here; getScheduler and start happen in initialize once
	    	// this node holds the lock.
	    	schedulerFactory = getSchedulerFactory();
	    	
	        HazelcastInstance hazelcast = getHazelcastInstance();
	
	        // when a node in the cluster goes down distributedLockService.tryLock will try to acquire
	        // the lock and if it is acquired then this node becomes the master
	        SchedulerMemberListener scheduleMemberListener = new SchedulerMemberListener(this);
	        // The listener calls initialize whenever a member leaves, so a surviving node can take
	        // the lock and start Quartz.
	        hazelcast.getCluster().addMembershipListener(scheduleMemberListener);
    	} catch(SchedulerException e) {
    		throw new MtpRuntimeException(e, null, null, new Object[] {});
    	}
    }
    
    @Override
    public void initialize() {
        // grab a lock from hazelcast before initializing
        boolean isMaster = this.distributedLockService.tryLock("hazelcastSchedulerLock", 5, TimeUnit.SECONDS);
        
        try {
        	if (isMaster) {
	            LOGGER.info("This node is the master, initializing Quartz!");
	            scheduler = schedulerFactory.getScheduler();
	            scheduler.start();
	            // Published only after start succeeds, so getInstance returns a running manager or
	            // null.
	            SchedulerManager.instance = this;
	        } else {
	            LOGGER.info("This node is not the master, not initializing Quartz!");
	        }
        } catch(SchedulerException e) {
        	throw new MtpRuntimeException(e, null, null, new Object[] {});
        }

        if (isMaster) {
            DomainService scheduledJobs = domainServiceFactory.get("scheduledjobs");
            Filter filter = FilterUtils.getSimpleFilter("active", true);
            // Each active job is validated and scheduled again. Validation errors of the core
            // runtime type are logged and skipped, so one bad job does not stop the rest.
            scheduledJobs.forEach(filter, jsonNode -> {
                try {
                    validateCommand(jsonNode);
                    validateJobSchedule(jsonNode);
                    createSchedule(jsonNode);
                } catch (MtpCoreRuntimeException e) {
                    // Not Re-Scheduling Job
                    LOGGER.info("Not rescheduling job: {} due to {}", jsonNode.get("_id").asText(), e.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public JsonNode validateScheduledJob(JsonNode dataIn) {
        // Validate Command
        validateCommand(dataIn);

        // Validate Schedule
        validateJobSchedule(dataIn);

        return dataIn;
    }


    @Override
    public JsonNode populateExecutionContext(JsonNode dataIn) {
        // Attaches the current caller's execution context to the job node, overwriting any
        // executionContext field already present.
        ObjectNode executionContext = (ObjectNode) authenticationService.getExecutionContextNode();
        ((ObjectNode) dataIn).set("executionContext", executionContext);
        return dataIn;
    }

    @Override
    public JsonNode deleteScheduledJob(JsonNode dataIn) {
    	
    	if(!schedulerIsActive()) {
    		executeScheduledTaskRemotely(dataIn, RemoteSchedulerAction.DELETE_JOB);
    		return dataIn;
    	}
    	
        String jobId = dataIn.get("_id").asText();
        JobKey jobKey = JobKey.jobKey(jobId);
        try {
            LOGGER.info("Attempting to delete job id: {} with key: {}", jobId, jobKey);
            // deleteJob returns false when no job exists under this key, and that case is only
            // logged.
            boolean success = scheduler.deleteJob(jobKey);
            LOGGER.info("The job: {} was deleted successfully? {}", jobId, success);
        } catch (SchedulerException e) {
            LOGGER.warn("Error deleting job: {}", e);
        }
        return dataIn;
    }

    @Override
    public void shutdown() {
        try {
        	// Only a node that started Quartz has anything to shut down.
        	if(schedulerIsActive()) {
        		scheduler.shutdown();
        	}
        } catch (SchedulerException e) {
            LOGGER.error("Error shutting down scheduler: {}", e);
        }
    }
    
    public final static SchedulerManager getInstance() {
    	return instance;
    }

    protected SchedulerFactory getSchedulerFactory() throws SchedulerException {
    	Properties properties = new Properties();
    	// Only the thread count is set; every other Quartz setting uses the StdSchedulerFactory
    	// defaults.
    	properties.put("org.quartz.threadPool.threadCount", this.numSchedulerThreads);
    	return new StdSchedulerFactory(properties);
    }

    /**
     * Build simple or cron schedule builder, depending on whether or not
     * a cron expression exists. If no cron expression is available, build
     * the schedule builder in a way that will fire once.
     *
     * @param cronExpression The cron expression from schedule data
     * @return ScheduleBuilder appropriate builder for the cron Expression
     */
    private ScheduleBuilder buildCronScheduleBuilder(String cronExpression) {
        ScheduleBuilder scheduleBuilder;

        // With no cron expression the simple schedule keeps its default repeat count, so the
        // trigger fires once at its start time.
        if (StringUtils.isBlank(cronExpression)) {
            scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                    .withMisfireHandlingInstructionNextWithRemainingCount();
        } else {
            try {
                CronExpression cronExpressionObj = new CronExpression(cronExpression);
                // The cron fields are read in the JVM's default time zone, not in UTC.
                cronExpressionObj.setTimeZone(TimeZone.getDefault());
                scheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpressionObj)
                        .withMisfireHandlingInstructionDoNothing();
            } catch (ParseException e) {
                // The ParseException is turned into a core error, so validateJobSchedule can use
                // this method purely as a cron syntax check.
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEDULER_INVALID_CRON_EXPRESSION);
            }
        }

        return scheduleBuilder;
    }

    private Date extractDate(DateTimeFormatter parser, String timeString) {
        // The end time must carry the literal UTC suffix Z, otherwise it is rejected before
        // parsing.
        if (!timeString.endsWith("Z"))
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEDULER_INVALID_DATE_TIME);

        if (!StringUtils.isBlank(timeString)) {
            return parser.parseDateTime(timeString).toDate();
        }

        return null;
    }

    private Trigger getTrigger(JsonNode scheduleData) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();

        String startTime = scheduleData.path("startTime").asText();
        String endTime = scheduleData.path("endTime").asText();
        String cronExpression = scheduleData.path("cronExpression").asText();
        // The current time is read once, and this single value is used for the past-start check
        // below.
        Date now = new Date(System.currentTimeMillis());

        LOGGER.debug("current time is :" + now);

        LOGGER.debug("start time after parsing :" + parser.parseDateTime(startTime));

        Date startTimeDate = parser.parseDateTime(startTime).toDate();
        // A start time already in the past is moved 5 seconds later. For example, a start 3
        // seconds ago becomes 2 seconds from now, while a start 10 seconds ago stays 5 seconds in
        // the past.
        if (parser.parseDateTime(startTime).isBeforeNow()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTimeDate);
            calendar.add(Calendar.SECOND, 5);
            startTimeDate = calendar.getTime();
            LOGGER.debug("startTime is :" + startTimeDate);
        }

        // A one-shot schedule whose start is still before now after the 5 second shift would never
        // fire, so no trigger is built and null is returned.
        if (StringUtils.isBlank(cronExpression) && (startTime == null || startTimeDate.before(now))) {
            LOGGER.error("Will not build trigger for old start time with no cron. This will inactivate the schedule: {}", scheduleData);
            return null;
        }
        ScheduleBuilder<?> scheduleBuilder = buildCronScheduleBuilder(cronExpression);

        TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder.newTrigger();

        if (startTimeDate != null) {
            triggerBuilder.startAt(startTimeDate);
        }

        // A blank endTime leaves the trigger with no end, so a cron schedule repeats with no
        // limit.
        if (!StringUtils.isBlank(endTime)) {
            Date endTimeDate = extractDate(parser, endTime);
            triggerBuilder.endAt(endTimeDate);
        }

        if (scheduleBuilder != null)
            triggerBuilder.withSchedule(scheduleBuilder);

        return triggerBuilder.build();
    }

    private void validateCommand(JsonNode dataIn) {
        // asText of a missing field is an empty string, which the blank check rejects.
        String commandProgrammaticName = dataIn.path("commandProgrammaticName").asText();

        if (StringUtils.isBlank(commandProgrammaticName)) {
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEDULER_BLANK_COMMAND_PROGRAMMATIC_NAME);
        }

        JsonNode command = commandUtils.getCommandByProgrammaticName(commandProgrammaticName);
        if (command == null) {
            throw new MtpCoreRuntimeException(MtpCoreError.COMMAND_NOT_FOUND);
        }

        JsonNode parameterData = dataIn.get("parameterData");
        // Parameter data is optional. When present, it must pass the command's parameter schema at
        // the POST level, and a schema failure is rethrown as a scheduler error.
        if (parameterData != null) {
            String parameterSchemaId = command.path("parameterSchemaId").asText();
            try {
                schemaValidator.validateJson(parameterSchemaId, parameterData, SchemaValidator.ValidationLevel.POST);
            } catch (MtpCoreJsonSchemaValidationRuntimeException e) {
                throw new MtpCoreRuntimeException(e,
                        MtpCoreError.SCHEDULER_PARAMETER_DATA_FAILS_SCHEMA_VALIDATION, new Object[0]);
            }
        }
    }

    private void validateJobSchedule(JsonNode dataIn) {

        String cronExpression = dataIn.path("schedule").path("cronExpression").asText();

        // The builder is thrown away; the call only rejects an invalid cron expression.
        buildCronScheduleBuilder(cronExpression);

        JsonNode scheduleData = dataIn.path("schedule");
        String startTime = scheduleData.path("startTime").asText();
        String endTime = scheduleData.path("endTime").asText();
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();


        DateTime startTimeDT = parser.parseDateTime(startTime);
        // Without an end time only the cron expression and the start time are checked. With one,
        // the end must be neither before the start nor already past.
        if (!StringUtils.isBlank(endTime)) {
            DateTime endTimeDT = parser.parseDateTime(endTime);

            LOGGER.debug("StartTime: {}, EndTime: {}", startTimeDT, endTimeDT);

            if (endTimeDT.isBefore(startTimeDT)) {
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEDULER_END_BEFORE_START_TIME);
            }
            if (endTimeDT.isBeforeNow()) {
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEDULER_END_BEFORE_CURRENT_TIME);
            }
        }
    }

    /**
     * @return the cluster's {@link HazelcastInstance}
     */
    protected HazelcastInstance getHazelcastInstance() {
        return CacheConfiguration.getHazelcastInstance();
    }
    
    private boolean schedulerIsActive() {
    	return scheduler != null;
    }
    
    private void executeScheduledTaskRemotely(JsonNode dataIn, RemoteSchedulerAction action) {
    	HazelcastInstance hazelcast = getHazelcastInstance();
    	IExecutorService executorService = hazelcast.getExecutorService("scheduleExecutor");

    	RemoteScheduleTask runnable = new RemoteScheduleTask();
    	runnable.setAction(action);
    	runnable.setScheduleNode(dataIn);

    	// Runs on the member that owns the Hazelcast partition for this fixed key, carrying the
    	// action and the job node.
    	executorService.executeOnKeyOwner(runnable, "schedulerKey");
    }
}
