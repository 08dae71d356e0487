/*
 * Deletes ended job records older than a configured retention window, but keeps any job that a
 * schedule still names as its last execution. onExecuteCommand turns the retention hours into a
 * cutoff time and builds a Mongo query on endTime. It excludes the IDs collected by
 * getLastExecutionJobsFromSchedules, serializes the query into a Filter and passes it to the
 * "jobs" domain service's delete.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.core.config.error.ErrorDetailsBuilder;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.export.ExportService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.SerializationUtils;
import org.springframework.stereotype.Component;

@Component("cleanupJobsCommandHandler")
public class CleanupJobsCommandHandler implements OnExecuteCommand {

    @Autowired
    ExportService exportService;

    @Autowired
    private ErrorDetailsBuilder builder;

    @Autowired
    private JobExecutionConfiguration config;

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Override
    public ObjectNode onExecuteCommand(JsonNode job) {

        DomainService jobServ = domainServiceFactory.get("jobs");
        // The long literal makes the product long; for example, 48 hours gives 48 × 3,600,000 =
        // 172,800,000 ms.
        long expirationTimeMs = config.getHoursToKeepEndedJobs() * 3600000L;//1 hour in ms
        String hoursAgo = builder.getUTCDateTimeAsString(new Date(System.currentTimeMillis() - expirationTimeMs));
        // Mongo's lt does not match documents that lack endTime, so jobs that have not ended are
        // never selected.
        Query mongoQ = new Query(Criteria.where("endTime").lt(hoursAgo));
        
        // Excluding Job ids associated with Schedules last execution
        mongoQ.addCriteria(Criteria.where("_id").nin(getLastExecutionJobsFromSchedules()));
        Filter filter = new Filter();
        // Filter holds its query as JSON text, so the Spring query object is serialized rather
        // than passed directly.
        filter.setQuery(SerializationUtils.serializeToJsonSafely(mongoQ.getQueryObject()));
        jobServ.delete(filter);

        // No result data is produced for the cleanup job.
        return null;
    }
    
    /**
     * Get the Job IDs associated with the last execution of the schedules.
     */
    private List<String> getLastExecutionJobsFromSchedules() {
        List<String> jobs = new ArrayList<>();
        DomainService scheduler = domainServiceFactory.get("scheduledjobs");
        Filter filter = new Filter();
        // Only schedules that have a last execution are read, and the projection returns just that
        // field.
        Query mongoQ = new Query(Criteria.where("lastExecutionId").ne(null));
        mongoQ.fields().include("lastExecutionId");
        filter.setQuery(SerializationUtils.serializeToJsonSafely(mongoQ.getQueryObject()));
        filter.setPropertyNames(SerializationUtils.serializeToJsonSafely(mongoQ.getFieldsObject()));
        // Each ID is collected as text; if no schedule matches, the list is empty and the nin
        // clause excludes nothing.
        scheduler.forEach(filter, sj -> {
            jobs.add(sj.get("lastExecutionId").asText());
        });
        return jobs;
    }
}
