package com.valtarex.mtp.core.module.registry;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoDeleteEvent;
import com.valtarex.mtp.core.generic.data.repository.events.GenericRepositoryEvent;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

/**
 * This class will add a listener on the after delete event for the document.
 *  This event listener is used to delete all registry settings belonging to the deleted instance.
 */
@Component
public class RegistryRepositoryEventListener implements ApplicationListener<GenericRepositoryEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryRepositoryEventListener.class);

    /** The Constant REGISTRY_PATH. */
    private static final String REGISTRY_PATH = "registry";
    /** The Constant QUERY. */
    private static final String QUERY = "{instanceId:'";
    /** The Constant END_QUERY. */
    private static final String END_QUERY = "'}";
    /** The Constant PROPERTIES. */
    private static final String PROPERTIES = "{_id:1}";
    /** The Constant ID. */
    private static final String ID = "_id";

    @Autowired
    private GenericRepositoryFactory repositoryFactory;

    @Override
    public void onApplicationEvent(GenericRepositoryEvent event) {
        // Registry events are skipped so that the deletes made in deleteRegistrySetting do not
        // lead back into this lookup. Metadata definition events are skipped as well.
        if (null == event) {
            return;
        }

        if (REGISTRY_PATH.equalsIgnoreCase(event
                .getEntityMetadata().getPath())) {
            return;
        }

        if ("metadatadefinitions".equalsIgnoreCase(event
                .getEntityMetadata().getPath())) {
            return;
        }

        // Any other entity type counts as a possible owner. After it is deleted, registry settings
        // whose instanceId equals its id are removed.
        if (event instanceof AfterRepoDeleteEvent) {
            afterDeleteEvent((AfterRepoDeleteEvent) event);
        }
    }

    /**
     * This method takes after delete event.
     *
     * @param event the event
     */
    private void afterDeleteEvent(AfterRepoDeleteEvent event) {
        try {
            // The event source is taken as the deleted document's id. A source that is not a
            // String throws ClassCastException, which is wrapped below.
            deleteRegistrySetting((String) event.getSource());
        } catch (Exception e) {
            LOGGER.error("Error processing afterDeleteEvent", e);
            // Any failure, including IOException from the repository, is logged and then raised as
            // an internal server error.
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Delete registry setting
     * @param id The ID of deleted object
     * 
     * @throws IOException defined by generic repository
     */
    private void deleteRegistrySetting(String id) throws IOException {
        GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(REGISTRY_PATH);
        Filter filter = new Filter();
        // Example: id abc gives the query {instanceId:'abc'}.
        filter.setQuery(QUERY + id + END_QUERY);
        // The projection fetches only _id, the one field needed for the delete.
        filter.setPropertyNames(PROPERTIES);
        // The paging argument is null, so how many matches one call returns is left to the
        // repository.
        Page<JsonNode> registrySettings = repository.findAll(null, filter);
        Iterator<JsonNode> settings = registrySettings.iterator();
        while (settings.hasNext()) {
            JsonNode setting = settings.next();
            LOGGER.debug("RegistryRepositoryEventListener.deleteRegistrySetting : " + "Getting settings.");
            repository.delete(setting.get(ID).asText());
        }
    }

}
