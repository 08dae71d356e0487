/*
 * Cancels the job named by the request's "_id", passing false as cancelJob's flag. The request is
 * returned unchanged.
 */
package com.valtarex.mtp.core.module.job.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.module.job.JobManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jobOnExecuteActionCancel")
public class JobActionHandlerCancel implements OnExecuteAction {

	@Autowired
	private JobManager runner;

	@Override
	public JsonNode onExecuteAction(JsonNode dataIn) {
		runner.cancelJob(dataIn.path("_id").asText(), false);
		return dataIn;
	}

}
