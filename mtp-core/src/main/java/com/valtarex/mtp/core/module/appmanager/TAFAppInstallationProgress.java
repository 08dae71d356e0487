/*
 * Reports the progress of one application install or uninstall job. The constructor reads the job
 * and scheduled job ids and the parameterData fields from the job node, then creates a publisher
 * for the install topic. Callers set the artifact count first, send in-progress updates per phase,
 * and finish with a state update at 100 percent. Each update is written to the job's progress
 * through JobService and then published on the topic. The artifacts and completed counters are
 * shared state that only the artifact phases advance.
 */
package com.valtarex.mtp.core.module.appmanager;

import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class responsible for sending installation updates on a topic and updating
 * the progress / status of a given job
 *
 */
public class TAFAppInstallationProgress {

    // TOPIC information
    private static final String TOPIC_NAME = "tafAppInstallTopic";
    private static final String TOPIC_OWNER = "core";

    // execution type
    private String executionType;

    // application information
    private String applicationId;
    private String applicationName;

    // job and scheduled job information
    private JobService jobService;
    /**
     * The job id is read from whichever property the jobs domain service reports as its id field.
     */
    private String jobId;
    private String scheduledJobId;

    // topic publisher
    private TopicPublisher topicPublisher;

    // counters for calculating progress
    private int artifacts = 0;
    /**
     * Number of artifact updates already published since the last setNumberOfArtifacts call.
     */
    private int completed = 0;

    // localization service
    private TafI18n localizationService;

    private static final Logger LOGGER = LoggerFactory.getLogger(TAFAppInstallationProgress.class);

    public TAFAppInstallationProgress(ObjectNode job, DomainServiceFactory domainServiceFactory, JobService jobService,
            TafI18n localizationService) {

        DomainService jobsDomainService = domainServiceFactory.get("jobs");
        DomainService scheduledJobsService = domainServiceFactory.get("scheduledjobs");

        this.scheduledJobId = job.path("scheduledJobId").asText();

        this.jobId = job.path(jobsDomainService.getIdProperty()).asText();

        // look up the job and the scheduled job
        jobsDomainService.getById(this.jobId, null);
        scheduledJobsService.getById(this.scheduledJobId, null);

        // create topic publisher
        this.topicPublisher = new TopicPublisher(domainServiceFactory, TOPIC_NAME, TOPIC_OWNER);

        // save the localization service
        this.localizationService = localizationService;

        // save the jobservice
        this.jobService = jobService;

        // determine the execution type
        this.executionType = job.path("parameterData")
                .path("executionType").asText();
        this.applicationId = job.path("parameterData").path("applicationId")
                .asText();
        this.applicationName = job.path("parameterData").path("applicationName")
                .asText();

    }

    /**
     * Call before the artifact phases; resetting completed lets a second pass, such as uninstall
     * then install, start again from the bottom.
     */
    public void setNumberOfArtifacts(int artifacts) {
        this.artifacts = artifacts;
        this.completed = 0;
    }

    /**
     * The phase name is the localization key and params fill its placeholders; phases other than
     * the two artifact phases report a fixed progress of 1.
     */
    public void publishUpdate(AppManagerConstants.InstallationPhase phase, Object... params) {
        String localizationMessage = localizationService.getString(phase.toString(), params);
        int progress = 1;

        // check to see if we need to install or uninstall an artifact
        switch (phase) {
        case INSTALLING_ARTIFACT:
        case UNINSTALLING_ARTIFACT:
            // The returned percentage counts only the artifacts finished before this one, so the
            // current artifact is not yet included.
            progress = updateAndCalculateProgress();
            break;
        }
        ObjectNode topicMessage = createTopicObject(AppManagerConstants.JobState.IN_PROGRESS, progress,
                localizationMessage, null);
        publishUpdate(topicMessage);
    }

    /**
     * Final or error updates always report 100 percent with the given state; errorCode may be null
     * or blank, in which case it is left out.
     */
    public void publishUpdate(AppManagerConstants.JobState state, String description, String errorCode) {
        ObjectNode topicMessage = createTopicObject(state, 100, description, errorCode);
        publishUpdate(topicMessage);
    }

    /**
     * Progress is stored before publishing, so if setProgress throws MtpRuntimeException nothing
     * is sent on the topic; other exception types propagate to the caller.
     */
    private void publishUpdate(ObjectNode topicMessage) {
        try {
            jobService.setProgress(this.jobId, topicMessage.path("progress").asInt(),
                    topicMessage.path("info").asText());
            topicPublisher.publish(topicMessage);
        } catch (MtpRuntimeException e) {
            LOGGER.error("Could not publish to topic or update job progress...", e);
        }
    }

    /**
     * Example with 4 artifacts: successive calls return 1 (raised from 0), 25, 50 and 75; with 3
     * artifacts the cast truncates to 1, 33 and 66. Calls beyond the artifact count go past 100,
     * and a count of zero or less always gives 1.
     */
    private int updateAndCalculateProgress() {
        if (this.artifacts > 0) {
            int result = (int) (((double) this.completed / (double) this.artifacts) * 100);
            this.completed++;
            return Math.max(1, result); // for progress we don't want the user
                                        // to see 0%
        }
        return 1;
    }

    private ObjectNode createTopicObject(AppManagerConstants.JobState state, int progress, String description,
            String errorCode) {
        ObjectNode topicMessage = JsonNodeFactory.instance.objectNode();
        // Blank descriptions and error codes are omitted, so the info read back in publishUpdate
        // becomes an empty string.
        if (!StringUtils.isBlank(description)) {
            topicMessage.put("info", description);
        }
        if (!StringUtils.isBlank(errorCode)) {
            topicMessage.put("errorCode", errorCode);
        }
        topicMessage.put("scheduledJobId", this.scheduledJobId);
        topicMessage.put("jobId", this.jobId);
        topicMessage.put("progress", progress);
        topicMessage.put("state", state.toString());
        topicMessage.put("applicationName", this.applicationName);
        topicMessage.put("applicationId", this.applicationId);

        // The execution type is copied unchanged from the job's parameterData, as read in the
        // constructor.
        topicMessage.put("executionType", executionType);
        return topicMessage;
    }

}
