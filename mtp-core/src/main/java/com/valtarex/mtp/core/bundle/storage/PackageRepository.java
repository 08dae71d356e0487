package com.valtarex.mtp.core.bundle.storage;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

/**
 * Repository of an specific type of plugins
 *
 * @param <T> a subclass of {@link PackageDefinition}
 */
public abstract class PackageRepository<T extends PackageDefinition> {

    private static final Logger LOG = LoggerFactory.getLogger(PackageRepository.class);

    @Autowired
    private GenericRepositoryFactory factory;

    @Autowired
    private DomainServiceFactory serviceFactory;

    /**
     * Kept because generic type erasure hides T at runtime, and JsonUtil.toValueType needs the
     * concrete class to build definitions.
     */
    final Class<T> typeParameterClass;

    /**
     * Injection point for {@link AuditEventManager}
     */
    @Autowired
    private AuditEventManager auditEventManager;

    /**
     * Constructor
     *
     * @param typeParameterClass
     */
    public PackageRepository(Class<T> typeParameterClass) {
        this.typeParameterClass = typeParameterClass;
    }

    public abstract String getPath();

    /**
     * Same as {@link #findDefinitionById(String)} but will throw an error if nothing was found
     *
     * @param recordId
     * @param error    Error that will be raised when nothing is returned
     * @return instance of the definition of type T
     */
    public T getDefinitionByIdOrFail(String recordId, MtpCoreError error) {
        T definition = findDefinitionById(recordId);
        if (definition == null) {
            // The record id is passed as the error argument so the raised error names the id that
            // was looked up.
            throw new MtpCoreRuntimeException(error, recordId);
        }
        return definition;
    }

    /**
     * Finds an specific package definition for a given repository
     *
     * @param recordId
     * @return The descriptor of the package or null if it was not found
     */
    public T findDefinitionById(String recordId) {
        JsonNode defNode = findDefinitionNodeById(recordId);
        // A missing node yields null rather than reaching createDefinition, which would fail on a
        // null descriptor.
        return defNode == null ? null : createDefinition(defNode);
    }


    /**
     * Finds an specific package definition for a given repository
     *
     * @param key
     * @param value
     * @return The descriptor of the package or null if it was not found
     */
    public T findDefinitionByKey(String key, String value) {
        JsonNode node = findDefinitionNodeByKey(key, value);
        return node == null ? null : createDefinition(node);
    }

    /**
     * Creates a definition from its JSON descriptor
     *
     * @param definition The descriptor of the package definition
     * @return the definition created
     */
    public T createDefinition(JsonNode definition) {
        try {
            T desc = JsonUtil.toValueType(definition, typeParameterClass);
            // The raw node is attached after conversion so getOriginalData can return it later,
            // for example as the audit payload in raiseAuditEvent.
            desc.setOriginalData(definition);
            return desc;
        }
        catch (Exception e) {
            LOG.info("Unable to parse definition: " + definition, e);
            // Any conversion failure, checked or not, reaches callers as
            // PACKAGE_DESCRIPTOR_UNABLE_TO_PARSE, with the offending node logged alongside it.
            throw new MtpCoreRuntimeException(e, MtpCoreError.PACKAGE_DESCRIPTOR_UNABLE_TO_PARSE);
        }
    }

    /**
     * Stores the updated definition of the plugin in the repository, we expect the
     * id to already be there
     *
     * @param descriptor
     * @return the saved JsonNode
     */
    public JsonNode updateDefinitionNode(JsonNode descriptor) {

        // The id field name comes from the domain service, not the descriptor. path() never
        // returns null, so a descriptor without that field does not throw here.
        return getService().putUpdate(descriptor.path(getService().getIdProperty()).asText(), descriptor);
    }

    /**
     * Stores new definition node of the plugin in the repository, we expect the
     * id to not be there
     *
     * @param descriptor
     * @return the saved JsonNode
     */
    public JsonNode createDefinitionNode(JsonNode descriptor) {
        return getService().create(descriptor);
    }

    /**
     * Finds an specific package definition for a given repository
     *
     * @param key
     * @param value
     * @return The descriptor of the package or null if it was not found
     */
    public JsonNode findDefinitionNodeByKey(String key, String value) {
        // When several records share the key value, only the first one returned by the repository
        // is used.
        return doFindBy(FilterUtils.getStringFilter(key, value));
    }

    /**
     * Finds an specific package definition for a given repository
     *
     * @param recordId
     * @return The descriptor of the package or null if it was not found
     */
    public JsonNode findDefinitionNodeById(String recordId) {
        return getRepo().findOne(recordId);
    }

    /**
     * Deletes an specific package definition for a given repository
     *
     * @param key
     * @param value
     */
    public void deleteDefinitionNodeByKey(String key, String value) {
        JsonNode defNode = doFindBy(FilterUtils.getStringFilter(key, value));
        // Only the first matching record is deleted; any other records with the same key value
        // remain.
        getRepo().delete(defNode);
    }

    /**
     * Finds all packages of the specific repository
     *
     * @return An iterable of descriptors
     */
    public Iterable<T> findAllDefinitions() {
        List<T> definitions = new ArrayList<>();
        Page<JsonNode> all = getRepo().findAll(null, null);
        for (JsonNode jsonNode : all) {
            // Every record is parsed, so a single unparsable record makes the whole call throw.
            definitions.add(createDefinition(jsonNode));
        }
        return definitions;
    }

    /**
     * Finds all plugins of the specific types in the repository
     *
     * @return A list of the definition nodes
     */
    public List<JsonNode> findAllDefinitionNodes() {
        List<JsonNode> allDefs = new ArrayList<>();
        Iterable<JsonNode> all = getRepo().findAll(null, null);
        // Nodes are returned unparsed, so unlike findAllDefinitions this does not fail on a
        // malformed record.
        for (JsonNode jsonNode : all) {
            allDefs.add(jsonNode);
        }
        return allDefs;
    }

    public MetaDataDefinition getMetaDataDefinition() {
        return getRepo().getMetaDataDefinition();
    }

    /**
     * Finds the first package/mtp matching the given filter
     *
     * @param filter
     * @return
     */
    private JsonNode doFindBy(Filter filter) {
        JsonNode def = null;
        Page<JsonNode> list = getRepo().findAll(null, filter);
        // Only the first element of the returned page is considered; which record that is depends
        // on the repository's ordering.
        if (!list.getContent().isEmpty()) {
            def = list.getContent().get(0);
        }
        return def;
    }

    /**
     * @return the generic repository for this specific type of Package Descriptor
     */
    private GenericRepository getRepo() {
        // Resolved on every call from getPath(), so the subclass path alone decides which
        // collection is read.
        return factory.getGenericRepositoryByPath(getPath());
    }

    /**
     * @return the service callback of this repository
     */
    private DomainService getService() {
        // Looked up with the same path as getRepo(), so reads and writes target the same store.
        return serviceFactory.get(getPath());
    }

    /**
     * Raises an audit event passing the name of the event and the definition used
     * to define the parent node information.
     *
     * @param event
     * @param definition
     */
    public void raiseAuditEvent(String event, T definition) {
        // A null definition still raises the event, with a null node.
        raiseAuditEvent(event, definition == null ? null : definition.getOriginalData());
    }

    /**
     * Raises an audit event passing the name of the event and the json node representing
     * the plugin
     *
     * @param event
     * @param pluginNode
     */
    public void raiseAuditEvent(String event, JsonNode pluginNode) {
        auditEventManager.raiseAuditEvent(event, getMetaDataDefinition(), pluginNode);
    }
}
