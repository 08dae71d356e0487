/*
 * Before a command record is created, fills in a missing programmatic name from its owner and
 * name, then rejects the record if a referenced parameter or return schema id has no merged
 * schema. The input node is changed in place and the same node is returned.
 */
package com.valtarex.mtp.core.module.command;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaMerge;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("commandApplicationEventHandler")
public class CommandApplicationEventHandler implements OnBeforeCreate {
    
    private static final Logger LOG = LoggerFactory.getLogger(CommandApplicationEventHandler.class);
    
    @Autowired
    SchemaMerge schemaMerge;
    
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        // A missing field counts as blank here, because path() gives a missing node whose asText()
        // is empty.
        if(StringUtils.isBlank(dataIn.path(CommandConstants.PROG_NAME).asText())) {
            // Example: owner "ops" and name "restart" give "ops.restart"; with no owner the result
            // is ".restart". The cast on the next line requires dataIn to be an ObjectNode.
            String programmaticName = dataIn.path(CommandConstants.OWNER).asText() + "." + dataIn.path(CommandConstants.NAME).asText();
            LOG.debug("Defaulting {} to {}", CommandConstants.PROG_NAME, programmaticName);
            ((ObjectNode)dataIn).set(CommandConstants.PROG_NAME, new TextNode(programmaticName));
        }
        // The parameter schema is checked before the return schema, so when both ids are unknown
        // the error names the parameter schema id.
        validateSchemaIdExists(dataIn.path(CommandConstants.PARAM_SCHEMA_ID).asText());
        validateSchemaIdExists(dataIn.path(CommandConstants.RETURN_SCHEMA_ID).asText());
        return dataIn;
    }

    private void validateSchemaIdExists(String schemaId) {
        // Both schema ids are optional: a blank or absent id skips the lookup and passes.
        if(StringUtils.isNotBlank(schemaId)) {
            // A null merged schema means the id is unknown; the exception carries the id.
            if(null == schemaMerge.findMergedSchemaById(schemaId)) {
                throw new MtpCoreRuntimeException(MtpCoreError.COMMAND_SCHEMA_NOT_FOUND, schemaId);
            }
        }
    }

}
