/*
 * Runs a stored job on whichever cluster member receives it. Only jobId is serialized, and
 * SpringAware injection fills the transient services. call loads the job, restores its run-as
 * security context and marks it Running with a start time. It then records this job and its
 * parents in ParentJobs, resolves the command and runs the command's onExecuteCommand handler
 * under a metrics timer. Finally it validates the returned data and stores it. Failures are logged
 * and rethrown; the finally block always clears authentication and ParentJobs, so state set up for
 * this job is not left behind after it ends.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.error.JsonErrorBuilder;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.command.CommandUtils;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.authentication.AuthenticationService;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.hazelcast.spring.context.SpringAware;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringAware
public class DistributedJobTask implements Callable<Boolean>, Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(DistributedJobTask.class);

    /**
     * MetricRegistry.name joins with dots, so a command named exportData is timed as
     * "com.valtarex.mtp.jobexecution.exportData".
     */
    private static final String BASE_METRICS = "com.valtarex.mtp.jobexecution";

    /**
     * Method name passed to the handler invocation; it matches the command field that holds the
     * handler definition.
     */
    private static final String HANDLER_METHOD_NAME = "onExecuteCommand";

    private static final long serialVersionUID = 7127469606074166323L;

    /**
     * The only serialized state; everything else is looked up again from this ID on the executing
     * member.
     */
    private String jobId;

    private transient CommandUtils commandUtils;
    private transient PluginStateService pluginService;
    private transient MetricRegistry metrics;
    private transient JobUtils jobUtils;
    private transient HandlerUtils handlerUtils;
    private transient AuthenticationService authenticationService;
    private transient SchemaValidator schemaValidator;
    private transient JsonErrorBuilder builder;
    private transient MetaDataDefinitionRepository metaDataDefinitionRepository;

    public DistributedJobTask(String jobId) {
        this.jobId = jobId;
    }

    /**
     * 
     * the method detects parent jobs and uses it to execute job
     * If any error occurs, it is passed further
     * 
     */
    @Override
    public Boolean call() throws Exception {

        try {
            /*
             * --- get information from job ---
             */
            ObjectNode job = jobUtils.findJob(jobId);

            /*
             * --- restore security context ---
             */
            authenticationService.configureAuthentication(job.get("runAsExecutionContext"));

            /*
             * --- update state of job ---
             */
            jobUtils.setJobState(jobId, "Running");
            // The state and start time are written before the command is resolved, so they are
            // already stored if a later step throws.
            jobUtils.patchJob(jobId, "startTime", TextNode.valueOf(builder.getUTCDateTimeAsString(new Date())));

            /*
             * --- set parent jobs ---
             */
            setParentJobs(job);

            /*
             * --- get command ---
             */ 
            JsonNode cmd = commandUtils.getCommandByProgrammaticNameOrFail(job.path("commandProgrammaticName").asText());

            /*
             * --- main routine ---
             */
            JsonNode returnedData = executeJobHandler(job, cmd);

            // Reached only if the handler completed without throwing.
            processReturnedData(cmd, returnedData);

        } catch (Exception e) {
            LOG.error("Error during execution of job " + jobId, e);
            // Rethrowing makes the submitted Future complete exceptionally instead of with true.
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.JOB_EXECUTION_NODE_ERROR);
        } finally {

            /*
             * --- clear security context ---
             */
            authenticationService.clearAuthentication();

            // Cleared in the finally block whether the job succeeded or failed.
            ParentJobs.removeParentJobs();
        }

        return true;
    }

    private void setParentJobs(ObjectNode job) {
        // This job's own ID is recorded before its parents. Jobs created while the handler runs
        // can then take this list as their parentJobs in JobApplicationEventHandler.
        ParentJobs.addJob(jobId);
        // parentJobs, when present, must be a JSON array or this cast fails.
        ArrayNode parents = (ArrayNode) job.get("parentJobs");
        if (parents != null) {
            ParentJobs.addAllJobs(parents);
        }
    }

    private JsonNode executeJobHandler(ObjectNode job, JsonNode cmd) {
        JsonNode handler = cmd.path("onExecuteCommand");
        JsonNode programmaticName = cmd.path("programmaticName");
        // The "jobs" metadata definition supplies the model type and hierarchy that the handler
        // entity is built with.
        MetaDataDefinition schemaDef = metaDataDefinitionRepository.findMetaDataDefinitionByPath("jobs");
        String owner = cmd.path("owner").asText();

        // The owner plugin must be started; this check runs before the timer starts, so a rejected
        // job records no timing.
        if (!pluginService.isPluginStarted(owner)) {
            throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_NOT_STARTED, owner);
        }

        HandlerEntity entity = new BasicHandlerEntity(job, schemaDef.getModelType(), schemaDef.getModelHierarchyList());

        // metrics
        Timer timer = metrics.timer(MetricRegistry.name(BASE_METRICS, programmaticName.asText()));
        // The timer is stopped in a finally block, so handler runs that throw are timed as well.
        Timer.Context context = timer.time();
        try {
            handlerUtils.executeHandlerEntry(handler, entity, HANDLER_METHOD_NAME, owner);
        } finally {
            context.stop();
        }

        // May be null when the handler leaves no data
        return entity.getData();

    }

    private void processReturnedData(JsonNode cmd, JsonNode returnedData) {
        // Handlers that leave no data still produce an empty object, so validation and storage
        // always receive a node.
        JsonNode dataToReturn = returnedData;
        if (null == returnedData) {
            // If the execution of the handler does not return any data, then just set {}
            dataToReturn = JsonUtil.createObjectNode();
        }
        validateReturnedData(cmd, dataToReturn);
        // Stored only after validation passes; a schema failure throws and no result is written.
        jobUtils.setResultReturnedData(jobId, dataToReturn);
    }

    private void validateReturnedData(JsonNode cmd, JsonNode returnedData) {
        // A missing returnSchemaId reads as an empty string, which is blank, so validation is
        // skipped.
        String returnedDataSchemaId = cmd.path("returnSchemaId").asText();
        if (StringUtils.isNotBlank(returnedDataSchemaId)) {
            schemaValidator.validateJson(returnedDataSchemaId, returnedData, SchemaValidator.ValidationLevel.READ);
        }
    }

    @Autowired
    public void setCommandUtils(CommandUtils commandUtils) {
        this.commandUtils = commandUtils;
    }

    @Autowired
    public void setMetricRegistry(MetricRegistry metrics) {
        this.metrics = metrics;
    }

    @Autowired
    public void setPluginStateService(PluginStateService pluginService) {
        this.pluginService = pluginService;
    }

    @Autowired
    public void setHandlerUtils(HandlerUtils handlerUtils) {
        this.handlerUtils = handlerUtils;
    }

    @Autowired
    public void setMetaDataDefinitionRepository(MetaDataDefinitionRepository metaDataDefinitionRepository) {
        this.metaDataDefinitionRepository = metaDataDefinitionRepository;
    }

    @Autowired
    public void setJobUtils(JobUtils jobUtils) {
        this.jobUtils = jobUtils;
    }

    @Autowired
    public void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    @Autowired
    public void setJsonErrorBuilder(JsonErrorBuilder builder) {
        this.builder = builder;
    }

    @Autowired
    public void setSchemaValidator(SchemaValidator schemaValidator) {
        this.schemaValidator = schemaValidator;
    }
}
