/*
 * Lifecycle hooks for job records. Before create, it checks parameterData against the command's
 * parameter schema and strips fields that only execution should set. It then resets state, status
 * and active to New, OK and true, fills parentJobs, and captures a run-as execution context. After
 * create, it starts the job at once when runOnCreate is true. Before delete, it refuses to remove
 * a job that is still executing.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.command.CommandUtils;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.authentication.AuthenticationService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jobApplicationEventHandler")
public class JobApplicationEventHandler implements OnBeforeCreate, OnBeforeDelete, OnAfterCreate {

    private static final Logger LOG = LoggerFactory.getLogger(JobApplicationEventHandler.class);

    @Autowired
    private JobManager runner;

    @Autowired
    private CommandUtils commandUtils;

    @Autowired
    private SchemaValidator schemaValidator;

    @Autowired
    private JobUtils jobUtils;
    
    @Autowired
    private AuthenticationService authService;

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        // The incoming data must be a JSON object, since it is changed in place and returned.
        ObjectNode job = (ObjectNode) dataIn;

        String commandName = dataIn.path("commandProgrammaticName").asText();
        // An unknown commandProgrammaticName throws here, before any field is changed.
        JsonNode cmd = commandUtils.getCommandByProgrammaticNameOrFail(commandName);
        String paramSchemaId = cmd.path("parameterSchemaId").asText();
        JsonNode params = dataIn.path("parameterData");
        // Validation needs both a non-blank schema ID and present parameterData; a job without
        // parameterData skips it even when the command declares a schema.
        if (!StringUtils.isBlank(paramSchemaId) && !params.isMissingNode()) {
            schemaValidator.validateJson(paramSchemaId, params, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
        }

        // Execution-owned fields are dropped so a client cannot preset them; runAsExecutionContext
        // is set again below from the server-side source.
        job.remove("startTime");
        job.remove("endTime");
        job.remove("priority");
        job.remove("executionDetails");
        job.remove("results");
        job.remove("runAsExecutionContext");

        job.set("state", TextNode.valueOf("New"));
        job.set("status", TextNode.valueOf("OK"));
        job.set("active", BooleanNode.TRUE);
        configParentJobs(job);

        job.set("runAsExecutionContext", getExecutionContext(job));

        return job;
    }

    private void configParentJobs(ObjectNode job) {

        // Worked cases: a job with parents while ParentJobs is empty keeps its list, and that list
        // is copied into ParentJobs. In every other case, including a job created inside a running
        // task, parentJobs is overwritten with the current ParentJobs contents.
        if (!job.path("parentJobs").isMissingNode() && job.path("parentJobs").size() > 0
                && ParentJobs.getParentJobs().size() == 0) {
            ParentJobs.addAllJobs((ArrayNode) job.path("parentJobs"));
        } else {
            job.set("parentJobs", ParentJobs.getParentJobs());
        }
    }

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        JsonNode job = dataIn;
        boolean runOnCreate = job.path("runOnCreate").asBoolean();
        if (runOnCreate) {
            LOG.debug("Going to execute job as requested in runOnCreate");
            // The job returned by the runner replaces the created record in the result.
            job = runner.executeFromRestRequest(job);
        }

        return job;
    }

    /**
     * If this job was created from a schedule, returns the execution context of that scheduled job.
     * Otherwise, returns the current execution context.
     */
    protected JsonNode getExecutionContext(JsonNode job) {
        if (jobUtils.isScheduledJob(job)) {
            DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");
            // The scheduled job is fetched by the job's scheduledJobId.
            JsonNode node = scheduledJobsService.getById(job.path("scheduledJobId").asText(), null);
            JsonNode executionContext = null;

            if (node != null) {
                executionContext = node.path("executionContext");
            }

            // This is null when the schedule is not found, and a missing node when the schedule
            // lacks executionContext.
            return executionContext;
        }

        return authService.getExecutionContextNode();
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        // Jobs are matched by their _id text; deleting an executing job is rejected before any
        // change.
        if (runner.isJobExecuting(dataIn.path("_id").asText())) {
            throw new MtpCoreRuntimeException(MtpCoreError.JOB_EXECUTION_CANNOT_DELETE);
        }
        return dataIn;
    }
}
