/*
 * Listens to generic repository events and acts only on those whose path is "metadatadefinitions",
 * ignoring case. With this listener, definitions go into storage encoded and come back to callers
 * decoded. Before a create, the definition is passed through handleNewMetaDataDefinition and the
 * returned node is encoded and set as the event source. Before an update, the source is encoded in
 * place. After a get, create or update, the nodes are decoded in place, and after a create the
 * decoded node is also passed to createAndPut. Any IOException from encoding or decoding is logged
 * and rethrown as MtpCoreRuntimeException with HTTP_INTERNAL_SERVER_ERROR.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoCreateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoGetEvent;
import com.valtarex.mtp.core.generic.data.repository.events.AfterRepoUpdateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.BeforeRepoCreateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.BeforeRepoUpdateEvent;
import com.valtarex.mtp.core.generic.data.repository.events.GenericRepositoryEvent;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class MetaDataDefinitionRepositoryEventListener implements
        ApplicationListener<GenericRepositoryEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetaDataDefinitionRepositoryEventListener.class);

    @Autowired
    private MetaDataDefinitionEncoder metaDataDefinitionEncoder;

    @Autowired
    MetaDataDefinitionRepository definitionManager;

    @Autowired
    MetaDataDefinitionServiceInternal metaDataDefinitionService;

    @Override
    public void onApplicationEvent(GenericRepositoryEvent event) {

        // Null events and events for any other path pass through untouched.
        if (event != null) {
            String path = event.getEntityMetadata().getPath();
            if ("metadatadefinitions".equalsIgnoreCase(path)) {
                try {
                    // Event types are tested in this order, and events of any other type are
                    // ignored.
                    if (event instanceof BeforeRepoCreateEvent) {
                        beforeCreateEvent((BeforeRepoCreateEvent) event);
                    } else if (event instanceof BeforeRepoUpdateEvent) {
                        beforeUpdateEvent((BeforeRepoUpdateEvent) event);
                    } else if (event instanceof AfterRepoGetEvent) {
                        afterGetEvent((AfterRepoGetEvent) event);
                    } else if (event instanceof AfterRepoCreateEvent) {
                        afterCreateEvent((AfterRepoCreateEvent) event);
                    } else if (event instanceof AfterRepoUpdateEvent) {
                        afterUpdateEvent((AfterRepoUpdateEvent) event);
                    }
                } catch (IOException e) {
                    LOGGER.error("Error processing event", e);
                    throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
                }
            }
        }
    }

    private void afterCreateEvent(AfterRepoCreateEvent event) {
        // The source of a create event must be an ObjectNode, since it is decoded in place.
        JsonNode model = (JsonNode) event.getSource();
        try {
            decodeMetaDataDefinition((ObjectNode) model);
        } catch (IOException e) {
            LOGGER.error("Error processing afterCreateEvent", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }

        // Decoding has already run, so createAndPut receives the decoded definition.
        metaDataDefinitionService.createAndPut(model);
    }

    private void afterUpdateEvent(AfterRepoUpdateEvent event) {

        JsonNode model = (JsonNode) event.getSource();
        try {
            decodeMetaDataDefinition((ObjectNode) model);
        } catch (IOException e) {
            LOGGER.error("Error processing afterUpdateEvent", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    private void afterGetEvent(AfterRepoGetEvent e) throws IOException {
        // The source must be a List whose elements are all ObjectNode, or the casts fail at
        // runtime.
        List<JsonNode> all = (List<JsonNode>) e.getSource();
        for (JsonNode jsonNode : all) {
            decodeMetaDataDefinition((ObjectNode) jsonNode);
        }

    }

    private void decodeMetaDataDefinition(ObjectNode node) throws IOException {
        JsonNode decoded = metaDataDefinitionEncoder.decode(node);
        // Replacing the fields of the same node, rather than returning a new one, means every
        // reference the event or its caller holds now sees the decoded content.
        node.removeAll();
        node.setAll((ObjectNode) decoded);
    }

    private void encodeMetaDataDefinition(ObjectNode node) throws IOException {
        JsonNode encoded = metaDataDefinitionEncoder.encode(node);
        node.removeAll();
        node.setAll((ObjectNode) encoded);
    }

    private void beforeCreateEvent(BeforeRepoCreateEvent e) throws IOException {

        // The result of handleNewMetaDataDefinition, not the original source, is what gets encoded
        // and stored.
        JsonNode node = definitionManager.handleNewMetaDataDefinition((JsonNode) e.getSource());
        encodeMetaDataDefinition((ObjectNode) node);
        // Needed because handleNewMetaDataDefinition may return a different node from the one the
        // event carried.
        e.setSource(node);
    }

    private void beforeUpdateEvent(BeforeRepoUpdateEvent e) throws IOException {

        JsonNode node = (JsonNode) e.getSource();
        encodeMetaDataDefinition((ObjectNode) node);
        e.setSource(node);
    }
}
