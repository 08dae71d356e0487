/*
 * Turns a MongoDB exception into structured error details by parsing the exception message as
 * JSON; a message that does not parse is logged at debug level and yields null.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoExceptionStrategy extends DefaultErrorStrategy<MongoException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MongoExceptionStrategy.class);

    /**
     * ObjectMapper may be shared across threads for reading once configured, and this one is never
     * reconfigured.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    public MongoExceptionStrategy(MtpCoreError code) {
        super(code);
    }

    @Override
    public Object getErrors(MongoException error) {
        String mongoMessage = error.getMessage();
        try {
            return mapper.readTree(mongoMessage);
        } catch (IOException e) {
            LOGGER.debug("Unable to parse Mongo Exception message", e);
        }
        return null;
    }

}
