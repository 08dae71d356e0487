/*
 * Hooks the generic before-delete event, under the bean name "applicationServiceEventHandler", to
 * remove an application. It logs the incoming descriptor, calls deletePackage, which stops all
 * plugins, deletes the application and restarts them, and then returns the descriptor unchanged.
 */
package com.valtarex.mtp.core.module.app.support;

import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.module.app.ApplicationsService;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("applicationServiceEventHandler")
public class ApplicationServiceEventHandler implements OnBeforeDelete
{

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationServiceEventHandler.class);

    @Autowired
    private ApplicationsService appService;


    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn)
    {
    	LOGGER.info("deleting application: {}", dataIn);
         // If deletePackage throws, the exception propagates and the descriptor is not returned.
         appService.deletePackage(dataIn);

       return dataIn;

    }
}
