/*
 * Defines the scheduler operations on JSON job nodes: starting, creating, updating, validating,
 * enriching, deleting and shutting down scheduled jobs.
 */
package com.valtarex.mtp.core.module.scheduler;

import com.fasterxml.jackson.databind.JsonNode;

public interface SchedulerService {

    void initialize();

    JsonNode createSchedule(JsonNode dataIn);

    JsonNode updateSchedule(JsonNode dataIn);

    JsonNode validateScheduledJob(JsonNode dataIn);

    JsonNode populateExecutionContext(JsonNode dataIn);

    JsonNode deleteScheduledJob(JsonNode dataIn);

    void shutdown();

}
