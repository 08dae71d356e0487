/*
 * Passes the whole request to JobManager.executeFromRestRequest and returns whatever that
 * produces.
 */
package com.valtarex.mtp.core.module.job.action;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.valtarex.mtp.core.module.job.JobManager;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jobOnExecuteActionRun")
public class JobActionHandlerRun implements OnExecuteAction {

	@Autowired
	private JobManager runner;

	@Override
	public JsonNode onExecuteAction(JsonNode dataIn) {
		return runner.executeFromRestRequest((dataIn));
	}
}
