/*
 * Answers a collection action with statistics from the distributed job executor. They are placed
 * under a single "local_executor" key.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("statsHandler")
public class StatsHandler implements OnExecuteCollectionAction {
	
	private static final String LOCAL_EXECUTOR = "local_executor";

    @Autowired
    private DistributedJobExecutor executor;
    
    @Override
    public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
        ObjectNode stats = JsonUtil.createObjectNode();
        try {
            stats.set(LOCAL_EXECUTOR, executor.getStats());
            return stats;
        } catch (IOException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

}
