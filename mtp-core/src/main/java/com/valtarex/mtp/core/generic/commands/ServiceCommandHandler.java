/*
 * Runs a read-only service call from a command job. It looks up a domain service by the job's path
 * and returns the resource with the given id under responseBody.
 */
package com.valtarex.mtp.core.generic.commands;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "serviceCommandHandler")
public class ServiceCommandHandler implements OnExecuteCommand {

	@Autowired
	DomainServiceFactory factory;

    @Override
    public ObjectNode onExecuteCommand(JsonNode job) {
    	
        JsonNode params = job.path("parameterData");
		
        String method = params.path("method").asText();
        String service = params.path("path").asText();
        String id = params.path("resourceId").asText();
        
        ObjectNode returnedData = JsonUtil.createObjectNode();
        // Only "get" with a non-blank resourceId is served. Missing fields read as empty text, so
        // any other method, or a missing id, ends in HTTP_METHOD_NOT_ALLOWED.
        if("get".equals(method) && !StringUtils.isBlank(id)) {
            returnedData.set("responseBody", factory.get(service).getById(id, null));
        } else {
        	throw new MtpCoreRuntimeException(MtpCoreError.HTTP_METHOD_NOT_ALLOWED);
        }
        
		return returnedData;
    }

}
