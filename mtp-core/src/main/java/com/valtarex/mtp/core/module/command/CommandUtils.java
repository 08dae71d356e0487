/*
 * Finds and deletes command records through the domain service registered under the "commands"
 * path. Each lookup builds a Mongo criteria, hands its string form to Filter.create, and asks for
 * a single-item first page, so it returns the first match or null. The OrFail variant turns null
 * into an exception, and deletion goes by the record's own id field.
 */
package com.valtarex.mtp.core.module.command;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

@Component
public class CommandUtils {
    
    private static final Logger LOG = LoggerFactory.getLogger(CommandUtils.class);
    
    @Autowired
    private DomainServiceFactory domainServiceFactory;

    /**
     * Use this where a missing command must stop processing; it logs the name and throws
     * COMMAND_NOT_FOUND instead of returning null.
     */
    public JsonNode getCommandByProgrammaticNameOrFail(String programmaticName) {
        JsonNode cmd = getCommandByProgrammaticName(programmaticName);
        if(cmd == null) {
            LOG.error("Unable to find command {}", programmaticName);
            throw new MtpCoreRuntimeException(MtpCoreError.COMMAND_NOT_FOUND, programmaticName);
        }
        return cmd;
    }
    
    public JsonNode getCommandByProgrammaticName(String programmaticName) {
        
        // Matches on exact equality of the programmatic name, so the value must already be in the
        // "owner.name" form stored on the record.
        Criteria criteria = Criteria.where(CommandConstants.PROG_NAME).is(programmaticName);
        Filter filter = Filter.create(criteria.getCriteriaObject().toString());
        return getCommandBy(filter);
    }

    public JsonNode getCommandByNameAndOwner(String name, String owner) {
        // Both fields must match, because the criteria chains them with and.
        Criteria criteria = Criteria.where(CommandConstants.NAME).is(name)
                .and(CommandConstants.OWNER).is(owner);
        Filter filter = Filter.create(criteria.getCriteriaObject().toString());
        
        return getCommandBy(filter);
    }
    
    private JsonNode getCommandBy(Filter filter) {
        JsonNode cmd = null;
        
        DomainService cmdService = domainServiceFactory.get(CommandConstants.PATH);
        
        // Page 0 with size 1 fetches at most one record. If several records match, which one comes
        // back depends on the order the service returns them in.
        Pageable pageable = new PageRequest(0, 1);
        Page<JsonNode> command = cmdService.getPage(pageable, filter);
        // An empty page yields null rather than an exception.
        if(!command.getContent().isEmpty()) {
            cmd = command.getContent().get(0);
        }
        
        return cmd;
    }

    /**
     * A null argument does nothing. The id is read from whatever field the service reports as its
     * id property, not from a fixed "_id". A record without that field passes an empty string to
     * delete.
     */
    public void deleteCommand(JsonNode commandToDelete) {
        if(commandToDelete != null) {
            DomainService cmdService = domainServiceFactory.get(CommandConstants.PATH);
            cmdService.delete(commandToDelete.path(cmdService.getIdProperty()).asText());
        }
    }
    
}
