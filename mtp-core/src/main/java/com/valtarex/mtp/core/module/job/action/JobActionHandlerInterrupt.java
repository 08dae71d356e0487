/*
 * Forwards the request's "_id" to cancelJob with the flag set to true. The same call with false
 * serves the cancel action, and the request is returned unchanged.
 */
package com.valtarex.mtp.core.module.job.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.module.job.JobManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jobOnExecuteActionInterrupt")
public class JobActionHandlerInterrupt implements OnExecuteAction {

    @Autowired
    private JobManager runner;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {
        runner.cancelJob(dataIn.path("_id").asText(), true);
        return dataIn;
    }

}
