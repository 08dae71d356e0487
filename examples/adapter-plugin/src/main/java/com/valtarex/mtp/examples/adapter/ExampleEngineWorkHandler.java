package com.valtarex.mtp.examples.adapter;

import com.valtarex.taf.commons.insight.utils.JsonNodeHelper;
import com.valtarex.taf.commons.monitoring.AbstractEngineWorkHandler;
import com.valtarex.taf.commons.monitoring.MonitoringEngineConstants;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The listener of the work queue "ExampleWorkQueue". The example has no engine to call, so every
 * request reaches its engine at once; the base class then marks it distributed and reports the
 * engine's status on "UpdateEngineStatusQueue".
 */
public class ExampleEngineWorkHandler extends AbstractEngineWorkHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExampleEngineWorkHandler.class);

    public ExampleEngineWorkHandler() {
        super(ExampleAdapterConfiguration.ADAPTER_IDENTIFIER);
    }

    @Override
    protected void processPendingCreate(JsonNode monitoredObject) {
        LOGGER.info("Object {} created on engine {}", monitoredObject.path(MonitoringEngineConstants.OBJECT_ID).asText(),
                JsonNodeHelper.pathJsonNodeByKey(monitoredObject, MonitoringEngineConstants.ENGINE_ID).asText());
    }

    @Override
    protected void processPendingDelete(JsonNode monitoredObject) {
        LOGGER.info("Object {} deleted from engine {}", monitoredObject.path(MonitoringEngineConstants.OBJECT_ID).asText(),
                JsonNodeHelper.pathJsonNodeByKey(monitoredObject, MonitoringEngineConstants.ENGINE_ID).asText());
    }
}
