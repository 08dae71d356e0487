/*
 * Spring-registered action handler that passes incoming JSON to the transformer and returns its
 * result, logging the request and the result at debug level.
 */
package com.valtarex.mtp.core.module.normalization;

import com.valtarex.mtp.core.generic.handlers.OnExecuteAction;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("transformActionHandler")
public class TransformActionHandler implements OnExecuteAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransformActionHandler.class);

    @Autowired
    Transformer transformer;

    @Override
    public JsonNode onExecuteAction(JsonNode dataIn) {
        // Null input short-circuits to null, because the transformer reads the id field from its
        // input without checking it.
        if (dataIn == null) {
            return null;
        }
        LOGGER.debug("Transformation request received: {}", dataIn);
        // Returns null when no transformation rule matches the input's id.
        JsonNode dataOut = transformer.transform(dataIn);
        LOGGER.debug("Successfully transformed object into : {}", dataOut);

        return dataOut;
    }

}
