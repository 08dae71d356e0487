/*
 * Looks up the metadata definition for a path and publishes an event carrying the JSON data and
 * that definition, on a thread supplied by Spring's async support. Each method installs the passed
 * security context on that thread before the lookup and clears it when done. fireAndForget returns
 * nothing to the caller, while doAsynchronously returns a future built from the published event.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.core.generic.rest.events.DoAsynchronouslyEvent;
import com.valtarex.mtp.core.generic.rest.events.FireAndForgetEvent;
import com.valtarex.mtp.core.generic.service.AsynchronousService;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Hands work to listeners through application events on an async thread, carrying the caller's
 * security context along.
 */
@Service
public class DefaultAsynchronousService implements AsynchronousService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAsynchronousService.class);

    private ApplicationEventPublisher publisher;
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    private DefaultAsynchronousService() {
    }

    /**
     * Both collaborators come in through this constructor, so a Spring-built instance always has a
     * publisher and a repository.
     */
    @Autowired
    public DefaultAsynchronousService(ApplicationEventPublisher publisher,  MetaDataDefinitionRepository metaDataDefinitionRepository) {
        this.publisher = publisher;
        this.metaDataDefinitionRepository = metaDataDefinitionRepository;
    }

    @Override
    @Async
    public void fireAndForget(String path, JsonNode data, SecurityContext ctx) {
        LOGGER.debug("Begin of fireAndForget");
        //set context
        SecurityContextHolder.setContext(ctx);
        // The finally block clears the context even when the lookup or a listener throws, so a
        // pooled thread does not carry this caller's identity into its next task.
        try {
            MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(path);
            ApplicationEvent fafe = new FireAndForgetEvent(data, metaDataDefinition);
            publisher.publishEvent(fafe);
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    @Async
    public Future<JsonNode> doAsynchronously(String path, JsonNode data, SecurityContext ctx) {
        LOGGER.debug("Begin of doAsynchronously");
        //set context
        SecurityContextHolder.setContext(ctx);
        try {
            MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(path);
            DoAsynchronouslyEvent dae = new DoAsynchronouslyEvent(data, metaDataDefinition);
            publisher.publishEvent(dae);
            // The event source is read after publishEvent, so the future holds whatever listeners left
            // as the source. This only holds if listeners run synchronously on this thread.
            return new AsyncResult(dae.getSource());
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
