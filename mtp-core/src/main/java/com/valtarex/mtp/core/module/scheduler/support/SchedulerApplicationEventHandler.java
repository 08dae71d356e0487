/*
 * Connects scheduled-job records to the generic create, update and delete lifecycle hooks, and
 * hands each hook to SchedulerService. On create, the record is validated, then given an execution
 * context, and after saving its schedule is created. On update, it is validated and its schedule
 * updated in the before hook. On delete, the scheduled job is removed first.
 */
package com.valtarex.mtp.core.module.scheduler.support;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.module.scheduler.SchedulerService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("schedulerApplicationEventHandler")
public class SchedulerApplicationEventHandler implements OnBeforeCreate, OnBeforeDelete, OnAfterCreate, OnBeforeUpdate, OnAfterUpdate {
    @Autowired
    private SchedulerService schedulerService;

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        // Validation runs first so populateExecutionContext works on the validated node rather
        // than the raw input.
        JsonNode validData = schedulerService.validateScheduledJob(dataIn);
        return schedulerService.populateExecutionContext(validData);
    }

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        return schedulerService.createSchedule(dataIn);
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        JsonNode data = schedulerService.validateScheduledJob(dataIn);
        // Schedule changes for updates are made here, which leaves onAfterUpdate only returning
        // its input unchanged.
        return schedulerService.updateSchedule(data);
    }

    @Override
    public JsonNode onAfterUpdate(JsonNode dataIn) {
        return dataIn;
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        return schedulerService.deleteScheduledJob(dataIn);
    }
}
