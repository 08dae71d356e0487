/*
 * Loads platform data described by a JSON loader descriptor. The descriptor is read into
 * FileDataLoaderDescriptor and processed in a fixed order: metadata definitions are created after
 * deleting any with the same schema id, the built-in roles configuration is applied, files and
 * certificates are handed to their managers, and finally metadata instances run through the loader
 * strategy chosen by their action. Instance problems are handled per node: under the skip
 * resolution they are collected as ObjectErrors and returned, otherwise the exception is thrown.
 * Locations are resolved against the root location passed along.
 */
package com.valtarex.mtp.core.dataloader;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.dataloader.strategy.LoaderStrategyFactory;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.certmanager.support.CertManager;
import com.valtarex.mtp.core.module.filemanager.FileManagerService;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.upgrader.SchemaHandler;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.ObjectError;

@Component
public class FileDataLoader {

    private static final Logger             LOGGER                  = LoggerFactory.getLogger(FileDataLoader.class);

    @Autowired
    private LoaderStrategyFactory           strategyFactory;

    @Autowired
    private DomainServiceFactoryInternal    serviceFactory;

    @Autowired
    private MetaDataDefinitionRepository    dataDefinitionRepository;

    @Autowired
    private UserDetailsAccessor             userDetailsAccessor;

    @Autowired
    private FileManagerService              fileManagerService;

    @Autowired
    private CertManager                     certManager;

    /**
     * The descriptor path is resolved against rootLocation, and the directory built from both
     * paths becomes the root passed on for every location inside the descriptor.
     */
    public List<ObjectError> loadData(String loaderLocation,
                                      String rootLocation,
                                      String owner) {
        LOGGER.debug("About to process loader definition at {} - {}", rootLocation, loaderLocation);
        JsonNode autoLoadNode = FileUtils.extractPayload(loaderLocation, rootLocation);
        return loadData(autoLoadNode, FileUtils.makeDirPath(rootLocation, loaderLocation), owner);
    }

    /**
     * The audit skip flag stays set for the whole load and is removed in finally, even when a step
     * throws. Only instance loading reports errors through the returned list; exceptions from
     * definitions, roles, files or certificates reach the caller.
     */
    public List<ObjectError> loadData(JsonNode autoLoadNode, String rootLocation, String owner) {
        try {
            AuditEventManager.setSkipDataLoader(true);
            // A non-null owner overrides any owner in the descriptor; the root must be a JSON
            // object or the cast fails.
            if (owner != null) {
                ((ObjectNode) autoLoadNode).set(DataLoaderConstants.OWNER, new TextNode(owner));
            }
            FileDataLoaderDescriptor data = buildFileDataLoaderDescriptor(autoLoadNode);
            loadMetaDataDefinitionNodes(data.getMetaDataDefinitions(), rootLocation, data.getOwner());
            userDetailsAccessor.processCgaConfiguration(data.getCgaConfiguration());
            createFileInstances(data.getFileInstances(), rootLocation);
            createCertificates(data.getCertificates(), rootLocation);
            // true selects the internal domain services for every instance.
            return loadMetaDataInstanceNodes(data.getMetaDataInstances(), rootLocation, true);
        } finally {
            AuditEventManager.removeSkipDataLoader();
        }
    }

    private void createCertificates(List<FileInstanceNode> nodes,
                                    String rootLocation) {
        // Each entry's location is joined to the root, and its recursive flag is handed to the
        // certificate manager as given.
        for (FileInstanceNode node : nodes) {
            certManager.upsertCertificates(FileUtils.joinPath(rootLocation, node.getLocation()), node.getRecursive());
        }
    }

    private void createFileInstances(List<FileInstanceNode> nodes,
                                     String rootLocation) {
        // Same path handling as certificates, plus the entry's target directory path.
        for (FileInstanceNode node : nodes) {
            fileManagerService.upsertFiles(FileUtils.joinPath(rootLocation, node.getLocation()), node.getDirPath(),
                                           node.getRecursive());
        }
    }

    private FileDataLoaderDescriptor buildFileDataLoaderDescriptor(JsonNode autoLoadNode) {
        FileDataLoaderDescriptor data = null;
        // Any mapping failure becomes a core runtime exception carrying the
        // unable-to-parse-descriptor code.
        try {
            data = JsonUtil.toValueType(autoLoadNode, FileDataLoaderDescriptor.class);
        } catch (JsonProcessingException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATALOADER_UNABLE_TO_PARSE_DESCRIPTOR);
        }
        return data;
    }

    /**
     * Reads only the definition payloads a descriptor lists, taking the descriptor path as given
     * with an empty root; nothing is created, deleted or stamped with an owner, and results keep
     * descriptor order.
     */
    public List<JsonNode> getMetaDataDefinitionNodes(String loaderLocation) {
        List<JsonNode> definitions = new LinkedList<>();
        LOGGER.debug("About to getMetaDataDefinitionNodes at {}", loaderLocation);
        JsonNode autoLoadNode = FileUtils.extractPayload(loaderLocation, "");
        FileDataLoaderDescriptor data = buildFileDataLoaderDescriptor(autoLoadNode);
        String rootLocation = FileUtils.makeDirPath("", loaderLocation);
        for (MetaDataDefinitionNode metaDataDefinitionNode : data.getMetaDataDefinitions()) {
            definitions.add(FileUtils.extractPayload(metaDataDefinitionNode.getLocation(), rootLocation));
        }
        return definitions;
    }

    /**
     * Directory locations are expanded and invalid nodes rejected first, and those errors go into
     * the same list. A failure to get the service or to load a node goes through handleError, so
     * under skip the loop moves on to the next node and otherwise it stops by throwing.
     */
    public List<ObjectError> loadMetaDataInstanceNodes(List<MetaDataInstanceNode> nodes,
                                                       String rootLocation,
                                                       boolean internal) {
        List<ObjectError> errors = new ArrayList<>();
        for (MetaDataInstanceNode node : normalizeNodes(nodes, rootLocation, errors)) {
            try {
                String path = node.getMetaDataDefinitionPath();
                DomainService service = internal ? serviceFactory.getInternal(path) : serviceFactory.get(path);
                doLoad(rootLocation, errors, node, service);
            } catch (Exception e) {
                handleError(node, errors, "Unable to load instance from node",
                            MtpCoreError.DATALOADER_UNABLE_TO_LOAD_INSTANCE, e);
            }
        }
        return errors;
    }

    /**
     * Each payload element gets its own try, so under skip one failing element does not stop the
     * rest of the file; the message includes the payload text, and the node location is passed as
     * a localization parameter.
     */
    protected void doLoad(String rootLocation,
                          List<ObjectError> errors,
                          MetaDataInstanceNode node,
                          DomainService service) {
        for (JsonNode payload : extractPayloadArray(rootLocation, node)) {
            try {
                strategyFactory.getLoaderStrategy(node.getAction()).handleNode(node, payload, service);
            } catch (Exception e) {
                handleError(node, errors, "Unable to process payload - " + payload,
                            MtpCoreError.DATALOADER_UNABLE_TO_LOAD_INSTANCE, e,
                            node.getLocation());
            }
        }
    }

    /**
     * A file holding an array yields its elements, any other JSON yields a one-element array, and
     * a node without a location yields a single MissingNode so the strategy runs once; only
     * delete-with-query nodes pass validation without a location.
     */
    protected ArrayNode extractPayloadArray(String rootLocation, MetaDataInstanceNode node) {
        ArrayNode arrayPayload = JsonUtil.createArrayNode();
        if (node.getLocation() != null) {
            JsonNode payload = FileUtils.extractPayload(node.getLocation(), rootLocation);
            if (payload.isArray()) {
                arrayPayload = (ArrayNode) payload;
            } else {
                arrayPayload.add(payload);
            }
        } else {
            arrayPayload.add(MissingNode.getInstance());
        }
        return arrayPayload;
    }

    /**
     * Defaults are applied to the given node objects in place. A directory location is expanded
     * one level, into one node per entry, copying the definition path, action and error resolution
     * and sharing the same match maker object. Entries are not descended into, so a subdirectory
     * then fails validation unless its name ends in .json, and File.listFiles gives no guaranteed
     * order.
     */
    protected List<MetaDataInstanceNode> normalizeNodes(List<MetaDataInstanceNode> nodes,
                                                        String rootLocation,
                                                        List<ObjectError> errors) {
        List<MetaDataInstanceNode> nomalizedNodes = new LinkedList<>();
        for (MetaDataInstanceNode n : nodes) {
            MetaDataInstanceNode instanceNode = defaultNode(n);
            File file = new File(rootLocation + FileUtils.adjustFrontPath(instanceNode.getLocation()));
            if (instanceNode.getLocation() != null && file.isDirectory()) {
                for (final File fileEntry : file.listFiles()) {
                    MetaDataInstanceNode node = new MetaDataInstanceNode(FileUtils.adjustBackPath(instanceNode.getLocation()) + fileEntry.getName(),
                                                                         instanceNode.getMetaDataDefinitionPath(),
                                                                         instanceNode.getAction(),
                                                                         instanceNode.getErrorResolution(),
                                                                         instanceNode.getMatchMaker());
                    validateAddNode(node, nomalizedNodes, rootLocation, errors);
                }
            } else {
                validateAddNode(instanceNode, nomalizedNodes, rootLocation, errors);
            }
        }
        return nomalizedNodes;
    }

    /**
     * Checks run in order and only the first failure is reported: missing location, then a path
     * that does not exist (tested only when rootLocation does not start with /), then a name not
     * ending in .json, matched case-sensitively. A rejected node stays out of the list, or
     * handleError throws when its resolution is not skip.
     */
    protected void validateAddNode(MetaDataInstanceNode node,
                                   List<MetaDataInstanceNode> nodes,
                                   String rootLocation,
                                   List<ObjectError> errors) {
        // Existence of the path is not checked when the root location starts with /
        if (!isDeleteWithQuery(node)) {
            File file = new File(rootLocation + FileUtils.adjustFrontPath(node.getLocation()));
            if (node.getLocation() == null) {
                handleError(node, errors, "Location not defined",
                            MtpCoreError.DATA_IMPORT_PATH_NOT_FOUND, null, node.getLocation());
            } else if (!file.exists() && !rootLocation.startsWith("/")) {
                handleError(node, errors, "Unable to find path",
                            MtpCoreError.DATA_IMPORT_PATH_NOT_FOUND, null);
            } else if (!node.getLocation().endsWith(".json")) {
                handleError(node, errors, "File extension not supported",
                            MtpCoreError.DATA_IMPORT_FILE_EXTENSION_NOT_SUPPORTED, null);
            } else {
                nodes.add(node);
            }
        } else {
            nodes.add(node);
        }
    }

    /**
     * Mutates and returns the same instance: action defaults to create, error resolution to skip
     * and match maker to a new MatchMaker, so later code can call these getters without null
     * checks.
     */
    protected MetaDataInstanceNode defaultNode(MetaDataInstanceNode metaDataInstanceNode) {
        MetaDataInstanceNode node = metaDataInstanceNode;
        if (node.getAction() == null) {
            node.setAction(DataLoaderConstants.ACTION_CREATE);
        }
        if (node.getErrorResolution() == null) {
            node.setErrorResolution(DataLoaderConstants.ERROR_RESOLUTION_SKIP);
        }
        if (node.getMatchMaker() == null) {
            node.setMatchMaker(new MatchMaker());
        }
        return node;
    }

    /**
     * Expects a defaulted node, since action and match maker are dereferenced; the action
     * comparison ignores case.
     */
    protected boolean isDeleteWithQuery(MetaDataInstanceNode metaDataInstanceNode) {
        return metaDataInstanceNode.getLocation() == null
               && metaDataInstanceNode.getAction().equalsIgnoreCase(DataLoaderConstants.ACTION_DELETE)
               && metaDataInstanceNode.getMatchMaker().getQuery() != null;
    }

    /*
     * Always uses the create action; doesn't support delete or patch.
     */
    protected void loadMetaDataDefinitionNodes(List<MetaDataDefinitionNode> nodes,
                                               String rootLocation,
                                               String owner) {
        // Nothing here catches, so any failure reading, deleting or creating a definition aborts
        // the whole load instead of being collected.
        for (MetaDataDefinitionNode metaDataDefinitionNode : nodes) {
            JsonNode payload = FileUtils.extractPayload(metaDataDefinitionNode.getLocation(), rootLocation);
            // Same cast as for the descriptor: when an owner is given, the definition file must
            // hold a JSON object.
            if (owner != null) {
                ((ObjectNode) payload).set("_owner", new TextNode(owner));
            }
            deleteIfPresent(payload);
            // No match maker is passed, and every definition goes to the internal
            // metadatadefinitions service.
            MetaDataInstanceNode node = new MetaDataInstanceNode(metaDataDefinitionNode.getLocation(),
                                                                 "metadatadefinitions",
                                                                 DataLoaderConstants.ACTION_CREATE,
                                                                 DataLoaderConstants.ERROR_RESOLUTION_SKIP,
                                                                 null);
            strategyFactory.getLoaderStrategy(DataLoaderConstants.ACTION_CREATE)
                           .handleNode(node, payload,
                                       serviceFactory.getInternal("metadatadefinitions"));
        }
    }

    private void deleteIfPresent(JsonNode payload) {
        // path returns a missing node instead of null when id is absent, so the lookup still runs
        // on its text.
        String id = payload.path("id").asText();
        MetaDataDefinition existing = dataDefinitionRepository.findMetaDataDefinitionBySchemaId(id);
        if (existing != null) {
            LOGGER.warn("Found existing schema with the same schema id: {}. Going to delete it", id);
            // The existing record is removed through SchemaHandler by its record id before the new
            // definition is created.
            SchemaHandler.deleteSchema(serviceFactory, existing.getRecordId());
        }
    }

    protected void handleError(MetaDataInstanceNode node,
                               List<ObjectError> errors,
                               String message,
                               MtpCoreError error,
                               Exception e,
                               Object... localizationParams) {
        // An exception that is already a platform runtime exception is kept, so its own code and
        // message win over the error passed in; anything else is replaced by a new core exception
        // built from error and localizationParams.
        MtpRuntimeException exception = new MtpCoreRuntimeException(error, localizationParams);
        if (e instanceof MtpRuntimeException) {
            exception = (MtpRuntimeException) e;
        }
        // The node's toString is appended so both the log and the collected error identify the
        // node.
        String msg = message + " - " + node;
        LOGGER.error(msg, exception);
        // Skip collects an ObjectError whose object name is the message and whose default message
        // is the exception's message; any other resolution throws, which ends the calling loop.
        if (node.getErrorResolution().equalsIgnoreCase(DataLoaderConstants.ERROR_RESOLUTION_SKIP)) {
            errors.add(new ObjectError(msg, exception.getMessage()));
        } else {
            throw exception;
        }
    }

    /**
     * This accessor pair lets the injected user details accessor be read or replaced after wiring.
     */
    public UserDetailsAccessor getUserDetailsAccessor() {
        return userDetailsAccessor;
    }

    public void setUserDetailsAccessor(UserDetailsAccessor userDetailsAccessor) {
        this.userDetailsAccessor = userDetailsAccessor;
    }

}
