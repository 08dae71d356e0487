package com.valtarex.mtp.core.schema;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.TopologicalOrderIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class SchemaUtils {
    public static final String MUST_BE_JSON_OBJECT = "Schema must be a JSON object";
    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaUtils.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    @Autowired
    MetaDataDefinitionRepository metaDataDefinitionRepository;

    // Do postprocessing of merged schema
    public JsonNode adjustMergedSchema(JsonNode mergedSchema) {
        Assert.state(mergedSchema.isObject(), MUST_BE_JSON_OBJECT);

        // We have to make a deep copy of the mergedSchema before adding extra property values and objects.
        // mergedSchema is a reference to the definition's merged schema.  If we end up getting multiple
        // merged schemas from the repository before doing an update, we won't be using the real merged schema.
        // We should be adding these extra props to a copy and not to the actual one in the repository.
        ObjectNode updatedSchema = (ObjectNode) deepCopy(mergedSchema);

        String definitionType = getStringPropertyValue(updatedSchema, "definitionType", true);

        // Schemas without definition type of service don't get added to the path hierarchy.
        if ("service".compareTo(definitionType) == 0) {
            ObjectNode serviceConfiguration = (ObjectNode) getPropertyNode(updatedSchema, "serviceConfiguration", true);
            String path = getStringPropertyValue(serviceConfiguration, "path", true);

            // If repositoryConfiguration.collection is not specified use the path value
            ObjectNode repositoryConfiguration = getObject(serviceConfiguration, "repositoryConfiguration", true);
            // A missing collection reads as an empty string, which the check below treats as
            // unspecified.
            String collection = repositoryConfiguration.path("collection").asText();
            if (collection == null || collection.isEmpty()) {
                repositoryConfiguration.set("collection", new TextNode(path));
            }

            // Add path to the service configuration's _pathHierarchy.
            ArrayNode pathHierarchyArray = getArray(serviceConfiguration, "_pathHierarchy", true);
            pathHierarchyArray.add(path);
            serviceConfiguration.set("_pathHierarchy", pathHierarchyArray);
        }

        // Add modelType to the model configuration's _modelHierarchy
        ObjectNode modelConfiguration = (ObjectNode) getPropertyNode(updatedSchema, "modelConfiguration", true);
        ArrayNode modelHierarchyArray = getArray(modelConfiguration, "_modelHierarchy", true);
        String modelType = getStringPropertyValue(modelConfiguration, "modelType", true);
        // modelType is added at most once, even if the schema is adjusted again.
        boolean alreadyExists = false;
        for (int i = 0; i < modelHierarchyArray.size(); i++) {
            if (modelHierarchyArray.get(i).textValue().compareTo(modelType) == 0) {
                alreadyExists = true;
                break;
            }
        }
        if (!alreadyExists) {
            modelHierarchyArray.add(modelType);
        }

        modelConfiguration.set("_modelHierarchy", modelHierarchyArray);

        return updatedSchema;
    }

    // Replace the value of the 'additionalProperties' to false if 'properties' is included
    // and 'additionalProperties' is not included in the schema.
    public void addAdditionalProperties(JsonNode mergedSchema) {

        Assert.state(mergedSchema.isObject(), MUST_BE_JSON_OBJECT);

        Iterator<Map.Entry<String, JsonNode>> fields = mergedSchema.fields();
        boolean containsPropertiesWithoutAdditionalProperties = false;

        // Recurses into every object-valued field, so nested schemas get the same treatment.
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (field.getValue() == null || !field.getValue().isObject())
                continue;
            
            String key = field.getKey();
            // Only an absent additionalProperties counts; an explicit true or false is left as it
            // is. For example, {"properties":{...}} gains "additionalProperties": false.
            if(key.compareTo("properties") == 0 && mergedSchema.get("additionalProperties") == null) {
                containsPropertiesWithoutAdditionalProperties = true;
            }

            if (field.getValue().isObject()) {
                ObjectNode value = (ObjectNode) field.getValue();
                addAdditionalProperties(value);
            }
        }

        // The node is changed only after its fields have been iterated, so the iterator is never
        // invalidated.
        if (containsPropertiesWithoutAdditionalProperties) {
            ((ObjectNode) mergedSchema).set("additionalProperties", BooleanNode.getFalse());
        }
    }
    
    /*
        * Here we used following conventions for redfish schema:
        * "title" for model Type and Version
        * "definitionType": "model" and having modelConfiguration object
        * to make this schema as "model" definitionType.
    */
    public ObjectNode redfishHandler(ObjectNode schemaNode) {
        // A missing title gives an empty string from asText, so schemas without a title pass
        // through unchanged.
        String title = schemaNode.path("title").asText();
        if(title == null || title.isEmpty()) { // This is not a redfish config as No title attr is present, continue as it is.
            return schemaNode;
        }

        // For Redfish schema we should be ignoring following properties as in makeModelSchema flow schema definitionType will be enforced to "model" and 
        // configurations will be set using title only.
        // 1. "definitionType": "model" property OR
        // 2. modelConfiguration. OR
        // 3. serviceConfiguration. OR
        // 4. version attribute
        // If any of above is present in schema definition then it should be defined using convention not with model conf definition properties.
        titlePropertyCheck(schemaNode, "definitionType", false);
        titlePropertyCheck(schemaNode, "modelConfiguration", true);
        titlePropertyCheck(schemaNode, "serviceConfiguration", true);
        titlePropertyCheck(schemaNode, "version", false);

        return redfishUpdate(schemaNode, title);
    }

    // Use either title or model conf definition not both
    public void titlePropertyCheck(ObjectNode schemaNode, String propertyName, boolean bObject) {
        JsonNode titleProperty = null;
        if(bObject)
            titleProperty = getObject(schemaNode, propertyName, false);
        else
            titleProperty = getPropertyNode(schemaNode, propertyName, false);

        if(titleProperty != null){  // ERROR condition for titleInvalidProperty placed
            LOGGER.info("Property invalid when title specified. " + propertyName);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_TITLE_INVALID_PROPERTY, propertyName);
        }
    }
    
    // Set definitionType as model, modelConfiguration:modelType with modelType
    // And version property with version from title value.
    private ObjectNode redfishUpdate(ObjectNode schemaNode, String title) {

        // The title is split at the first dot only. For example, "Chassis.v1_2_0" gives modelType
        // "Chassis" and version "v1_2_0", and "A.b.c" gives version "b.c".
        int dotIndex = title.indexOf('.');
        if(dotIndex == -1) { // ERROR condition for titleFormat
            LOGGER.info("Schema title value not properly formatted. " + title);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_TITLE_FORMAT); 
        }

        String modelTypeTitle = title.substring(0, dotIndex);
        String versionTitle = title.substring(dotIndex+1, title.length());
        // A leading or trailing dot, as in ".v1" or "Chassis.", leaves one side empty and is
        // rejected.
        if(modelTypeTitle == null || modelTypeTitle.isEmpty() || versionTitle == null || versionTitle.isEmpty()) {    // ERROR condition for titleFormat
            LOGGER.info("ModelType and/or Version from title not valid. " + title);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_TITLE_FORMAT); 
        }

        schemaNode.set("definitionType", new TextNode ("model"));
        ObjectNode modelConfiguration = getObject(schemaNode, "modelConfiguration", true);
        modelConfiguration.set("modelType", new TextNode (modelTypeTitle));
        schemaNode.set("version", new TextNode (versionTitle));

        return schemaNode;
    }

    public JsonNode deepCopy(JsonNode jsonNode) {
        JsonNode copiedNode = null;

        try {
            // IOException from the round trip is wrapped as a schema processing error.
            copiedNode = MAPPER.readValue(jsonNode.toString(), JsonNode.class);
        } catch (IOException e) {
            LOGGER.error("Unable to copy node");
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        return copiedNode;
    }

    protected Collection<Map.Entry<String, JsonNode>> getFieldSet(ObjectNode objectNode) {
        // The list is separate from the object, so callers can change the object while walking the
        // list.
        List<Map.Entry<String, JsonNode>> list = new ArrayList<>();
        Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
        while (fields.hasNext()) {
            list.add(fields.next());
        }
        return list;
    }

    // Creating an ordered set of all entries
    protected Set<Map.Entry<String, JsonNode>> createUnifiedKeySet(ObjectNode objectNode1, ObjectNode objectNode2) {
        // Entries are ordered and deduplicated by key alone. On a shared key, the entry from
        // objectNode1 is kept because addAll does not replace equal elements.
        Set<Map.Entry<String, JsonNode>> setCombined = new TreeSet<>(new Comparator<Map.Entry<String, JsonNode>>() {
            @Override
            public int compare(Map.Entry<String, JsonNode> o1, Map.Entry<String, JsonNode> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        setCombined.addAll(getFieldSet(objectNode1));
        setCombined.addAll(getFieldSet(objectNode2));

        return setCombined;
    }

    protected void validateHandlerSequenceValues(JsonNode schemaNode) {
        // findPath returns the first "handlers" field found anywhere in the tree. Any later
        // "handlers" fields are not checked.
        JsonNode handlers = schemaNode.findPath("handlers");
        if (handlers.isMissingNode()) {
            return;
        }

        Set<String> sequenceSet = new HashSet<>();
        for (JsonNode child : handlers) {
            List<JsonNode> sequences = child.findValues("sequence");
            // Uniqueness is per handler child. The same sequence may appear under two different
            // children.
            sequenceSet.clear();
            for (JsonNode sequence : sequences) {
                // Values are compared as text, so 1 and "1" count as duplicates.
                if (!sequenceSet.add(sequence.asText())) {
                    LOGGER.info("sequence for handler is not unique");
                    throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_HANDLER_SEQUENCE_NOTUNIQUE, sequence.asText());
                }
            }
        }
    }

    // Returns the object.  If addIfNotFound is true, then if the object
    // It will be added if it can't be found.
    protected ObjectNode getObject(ObjectNode node, String objectName, boolean addIfNotFound) {
        // path returns a missing node only when the field is absent. When addIfNotFound is true,
        // the new node is attached to the parent, so later changes to it land in the parent.
        JsonNode object = node.path(objectName);
        if (object.isMissingNode()) {
            if (addIfNotFound) {
                ObjectNode newNode = JsonNodeFactory.instance.objectNode();
                node.set(objectName, newNode);
                object = newNode;

            } else {
                object = null;
            }
        }
        return (ObjectNode) object;
    }

    // Returns the array.  If addIfNotFound is true, then if the array
    // It will be added if it can't be found.
    protected ArrayNode getArray(ObjectNode node, String arrayName, boolean addIfNotFound) {
        // Same rule as getObject: an added array is attached to the parent before it is returned.
        JsonNode object = node.path(arrayName);
        if (object.isMissingNode()) {
            if (addIfNotFound) {
                ArrayNode newNode = JsonNodeFactory.instance.arrayNode();
                node.set(arrayName, newNode);
                object = newNode;

            } else {
                object = null;
            }
        }
        return (ArrayNode) object;
    }

    protected JsonNode getPropertyNode(ObjectNode node, String propertyName, boolean bRequired) {

        JsonNode propertyNode = node.path(propertyName);

        if (propertyNode.isMissingNode()) {
            if (bRequired) {
                LOGGER.info("Required property is not defined. " + propertyName);
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MISSING_PROPERTY, propertyName);
            } else {
                return null;
            }
        }

        return propertyNode;
    }

    protected String getStringPropertyValue(ObjectNode node, String propertyName, boolean bRequired) {

        JsonNode propertyNode = getPropertyNode(node, propertyName, bRequired);

        if (propertyNode == null) {
            return null;
        }

        // A required property must read as non-empty text. An object or array value reads as empty
        // and fails.
        String propertyValue = propertyNode.asText();

        if (bRequired && (propertyValue == null || propertyValue.isEmpty())) {
            LOGGER.info("Required property is null or empty. " + propertyName);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MISSING_PROPERTY, propertyName);
        }

        return propertyValue;
    }

    protected JsonNode findSchemaById(String schemaId) {
        return metaDataDefinitionRepository.findDefinitionById(schemaId);
    }

    protected MetaDataDefinition findDefinitionById(String schemaId) {
        return metaDataDefinitionRepository.findMetaDataDefinitionBySchemaId(schemaId);
    }

    protected Set<String> findEnhanceSchemaIdsBySchemaId(String schemaId) {
        return metaDataDefinitionRepository.findEnhanceSchemaIdsBySchemaId(schemaId);
    }

    protected JsonNode findMergedSchemaById(String schemaId) {
        // Returns the definition's stored merged schema node. adjustMergedSchema copies it before
        // changing anything.
        MetaDataDefinition def = findDefinitionById(schemaId);
        if (def != null) {
            return def.getMergedSchema();
        }
        return null;
    }

    protected MetaDataDefinition findDefinitionByPath(String path) {
        return metaDataDefinitionRepository.findMetaDataDefinitionByPath(path);
    }

    protected JsonNode findMergedSchemaByPath(String path) {
        MetaDataDefinition def = findDefinitionByPath(path);
        if (def != null) {
            return def.getMergedSchema();
        }
        return null;
    }

    public List<JsonNode> loadSchemas(String location) throws IOException {
        List<JsonNode> list = new ArrayList<>();

        // Only .json files directly under location are matched, not files in subdirectories.
        String filter = location + "/*.json";
        ClassLoader cl = this.getClass().getClassLoader();
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(cl);

        Resource[] resources = resolver.getResources(filter);
        for (Resource resource : resources) {
            String filePath = resource.getURI().toString();
            // The URI is cut back to start at location before being passed to JsonUtil.loadJson.
            String resourcePath = filePath.substring(filePath.indexOf(location));
            JsonNode schema = JsonUtil.loadJson(resourcePath);
            list.add(schema);
        }

        return list;
    }

    // Sort the schemas based on their "_dependencies".
    public List<MetaDataDefinition> sortSchemas(Iterable<MetaDataDefinition> unsorted) {
        List<MetaDataDefinition> sorted = new LinkedList<>();

        Map<String, List<String>> idToDependencyMap = new HashMap<>();
        Map<String, MetaDataDefinition> idToJsonNode = new HashMap<>();

        // A repeated schema id replaces the earlier definition in both maps, so only the last one
        // is sorted.
        for (MetaDataDefinition schema : unsorted) {
            String id = schema.getSchemaId();
            idToJsonNode.put(id, schema);

            List<String> dependencies = new ArrayList<>();
            ArrayNode dependencyArray = (ArrayNode) schema.getMergedSchema().get("_dependencies");
            // A schema without "_dependencies" or with an empty array gets an empty list and has
            // no incoming edges.
            if (dependencyArray != null && dependencyArray.size() > 0) {
                for (JsonNode dependencyNode : dependencyArray) {
                    dependencies.add(dependencyNode.asText());
                }
            }
            idToDependencyMap.put(id, dependencies);
        }

        sortDependencies(sorted, idToDependencyMap, idToJsonNode);
        return sorted;
    }

    // Sorts schemas based on their dependencies.
    // Definitions are stored in a map with the key being the ID of the definition.
    // Each key is associated with a list of Strings which are the keys of its dependencies.
    // We use the jgraphT library to order the definitions based
    public static <T> void sortDependencies(List<T> sorted, Map<String, List<String>> idToDependencyMap, Map<String, T> idToJsonNode) {

        // Note:  The direction we put this edges go from dependency to definition!

        DefaultDirectedGraph<String, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
        for (Map.Entry<String, List<String>> entry : idToDependencyMap.entrySet()) {

            String id = entry.getKey();
            graph.addVertex(id);

            List<String> dependencies = entry.getValue();
            for (String dependency : dependencies) {
                //
                // We only want dependencies that are in the map!  Throw away others!
                // However always try to add the vertex - no cost if already there
                if (idToDependencyMap.containsKey(dependency)) {
                    graph.addVertex(dependency);
                    graph.addEdge(dependency, id);
                }
            }
        }

        // Need to check for cycles and throw exception if they are detected
        CycleDetector<String, DefaultEdge> cycleDetector = new CycleDetector<>(graph);
        // Any cycle, including a schema listing itself, rejects the whole batch as a bad request
        // before anything is added to sorted.
        if (cycleDetector.detectCycles()) {

            // Leaving in error statement to hopefully make it easy to spot this in log
            LOGGER.error("Dependency cycles detected {}", cycleDetector.findCycles().toString());

            throw new MtpCoreRuntimeException(MtpCoreError.HTTP_BAD_REQUEST);
        }

        // at this point we know it is not cyclical
        // So need to order things so we iterate getting things onto sorted list.

        TopologicalOrderIterator<String, DefaultEdge> orderIterator = new TopologicalOrderIterator<>(graph);
        // Schemas with no ordering between them may come out in any order, since the input maps
        // are HashMaps.
        while (orderIterator.hasNext()) {
            String id = orderIterator.next();
            sorted.add(idToJsonNode.get(id));
        }
    }

    /**
     * Ids are compared as text, and an id already present is not added twice.
     */
    public void addDependency(ObjectNode schema, String id) {
        ArrayNode dependencies = getArray(schema, "_dependencies", true);

        boolean alreadyExists = false;
        for (int i = 0; i < dependencies.size(); i++) {
            if (dependencies.get(i).textValue().compareTo(id) == 0) {
                alreadyExists = true;
                break;
            }
        }
        if (!alreadyExists) {
            dependencies.add(id);
        }
    }

    // set the "_owner" property for any handler entries that do not have the property set.
    // Note this method operates on the handlerArray reference. So there is no need to do a "set" if the contents of the array
    // have been modified.
    public void setOwnerPropertyOfHandlerEntries(ArrayNode handlerArray, String owner) {
        Iterator<JsonNode> arrayItr = handlerArray.elements();
        while (arrayItr.hasNext()) {
            setOwnerPropertyOfHandlerEntry(arrayItr.next(), owner);
        }
    }

    public void setOwnerPropertyOfHandlerEntry(JsonNode handlerEntry, String owner) {
        // Only object entries that carry a sequence get an owner. An existing _owner is never
        // overwritten.
        if(handlerEntry.isObject() && (handlerEntry.get("sequence") != null) && (handlerEntry.get("_owner") == null)) {
            ((ObjectNode)handlerEntry).set("_owner", new TextNode(owner));
        }
    }

    public boolean isPlatformSchema(JsonNode schemaNode) {
        JsonNode id = schemaNode.get("id");
        // Exact string match on id. Any other id, or no id at all, is not the platform schema.
        if(id != null && id.asText().compareTo("http://valtarex.com/schemas/core-schema-v1") == 0) {
            return true;
        }
        return false;
    }

    // A schema has an id and $schema property.
    public boolean isSchema(JsonNode node) {
        // Only the presence of both fields is checked, not their values.
        if(node.get("id") != null && node.get("$schema") != null) {
            return true;
        }
        return false;
    }
}
