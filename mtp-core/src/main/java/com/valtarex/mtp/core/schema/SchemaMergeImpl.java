/*
 * Builds a fully merged JSON schema from one stored schema definition and records the property
 * lists that other code reads from it. mergeSchema first prepares a copy of the input: it resolves
 * references, stamps the `_owner` text onto handler entries and records path dependencies. It then
 * folds in other schemas in a fixed order: the parent, the managed-element base (non-platform
 * schemas only), each include, and finally any enhancements. Every fold goes through merge, a
 * recursive key-by-key walk in which per-path merge info chooses between normal, custom,
 * child-only or parent-only handling. Lookups of other merged schemas go through a per-update map
 * from SchemaUpdateContext when one exists, and call mergeSchema again for entries not yet in the
 * map. The finished schema is adjusted, and its property tree is walked to gather the transient,
 * write-only, final, encryptable, calculated-read, read-only and default property paths.
 */
package com.valtarex.mtp.core.schema;

import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.metadatadefinition.coreschemas.CoreSchemasCache;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.keyword.PropertyModifier;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Spring singleton whose collaborators are field-injected, so one instance serves every merge; its
 * only own state is the static logger and ObjectMapper.
 */
@Component
public class SchemaMergeImpl implements SchemaMerge {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaMergeImpl.class);
    /**
     * Shared mapper used only to convert required lists, projection property names and handler
     * arrays between JsonNode and plain Java collections.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    SchemaUtils schemaUtils;

    @Autowired
    SchemaReferenceResolver schemaReferenceResolver;

    @Autowired
    SchemaMergeInfoCache schemaMergeInfoCache;

    /**
     * Source of the managed-element base schema, which findMergedSchemaById serves from here
     * instead of the regular lookups.
     */
    @Autowired
    CoreSchemasCache coreSchemasInMemStorage;
    
    /**
     * Used only by mergeEnhancements, to hold a per-schema lock while enhancement schemas are
     * merged in.
     */
    @Autowired
    private DistributedLockService distributedLockService;

    /**
     * Assertion messages shared by the helpers that combine array values.
     */
    private final static String CHILD_MUST_BE_ARRAY = "Child must be a JSON array";
    private final static String PARENT_MUST_BE_ARRAY = "Parent must be a JSON array";

    @Override
    public JsonNode mergeSchema(JsonNode schemaNode) {
        // Assert.state throws IllegalStateException for a non-object input, so arrays and scalars
        // are rejected before any work is done.
        Assert.state(schemaNode.isObject(), "Schema must be a JSON object");
        ObjectNode mergedSchema = (ObjectNode)schemaUtils.deepCopy(schemaNode);
        // The platform flag is read once, before references are resolved or handlers run, and
        // decides both the managed-element merge and addAdditionalProperties further down.
        boolean bPlatformSchema = schemaUtils.isPlatformSchema(mergedSchema);

        schemaReferenceResolver.resolveReferences(mergedSchema);

        // The node returned by redfishHandler replaces mergedSchema, so every later step works on
        // that returned node.
        mergedSchema = schemaUtils.redfishHandler(mergedSchema);
        // Owner stamping and dependency collection run before any merge, so they see only this
        // schema's own serviceConfiguration and not entries inherited from parents or includes.
        populateOwnerProperties(mergedSchema);
        addServiceDefinitionDependencies(mergedSchema);

        // Each merge result becomes the child of the next merge, so under normal merging values
        // already gathered win over those from later sources: parent, then managed element, then
        // includes, then enhancements. parent and includes are read from the unmodified input
        // schemaNode.
        mergedSchema  = mergeParentSchema(mergedSchema, schemaNode);
        if (bPlatformSchema == false) {
            /* Merging the managed element schema */
            /* managed-element-schema-v1 */
            mergedSchema = locateAndMergeSchema("http://valtarex.com/schemas/managed-element-schema-v1", mergedSchema, true, false, false);
        }
        mergedSchema  = mergeIncludeSchema(mergedSchema, schemaNode);
        mergedSchema = mergeEnhancements(mergedSchema);

        // From here on the adjusted node is used; mergedSchema is not consulted again.
        JsonNode adjustedSchema = schemaUtils.adjustMergedSchema(mergedSchema);
        if (bPlatformSchema == false) {
            schemaUtils.addAdditionalProperties(adjustedSchema);
        }
        /* Collect the transient, write-only, final, encryptable, calculated, read-only and default property lists */
        addingListsOfProperties(adjustedSchema, (ObjectNode)adjustedSchema, null);
        return adjustedSchema;
    }

    /**
     * Does nothing unless `_owner` is a text value. It passes the owner to schemaUtils for each
     * array under serviceConfiguration.handlers, for each action's onExecuteAction array and its
     * onExecuteCustomAction and onExecuteCollectionAction objects, and for every handler under
     * listenerConfiguration entries.
     */
    public void populateOwnerProperties(ObjectNode mergedSchema) {
    	
    	String owner = null;
    	
    	JsonNode ownerNode = mergedSchema.get("_owner");
    	if(ownerNode != null && ownerNode.isTextual()) {
    		owner = ownerNode.asText();
    	}
    	if(owner == null) return;
    	
    	// No serviceConfiguration means there are no handlers to stamp, so the method returns
    	// early.
    	JsonNode serviceConfiguration = schemaUtils.getPropertyNode(mergedSchema,"serviceConfiguration", false);
    	if(serviceConfiguration == null) return;
    	 
    	// The handlers node is treated as a map from handler kind to an array of entries; entries
    	// whose value is not an array are skipped.
    	JsonNode handlers = schemaUtils.getPropertyNode((ObjectNode)serviceConfiguration,"handlers", false);
     	if(handlers != null){	
     		Iterator<Map.Entry<String, JsonNode>> fields = handlers.fields();
     		while(fields.hasNext()) {	
     			
     			Map.Entry<String, JsonNode> field = fields.next();
     			
     			if (field.getValue() != null && field.getValue().isArray()) {
     				//set _owner property in each handler
     				schemaUtils.setOwnerPropertyOfHandlerEntries((ArrayNode) field.getValue(), owner);
     			}		
     		}	 
     	}
     		 
    	 JsonNode actions = schemaUtils.getPropertyNode((ObjectNode)serviceConfiguration,"actions", false);
    	 // actions must be an array; each element is checked separately for the three action
    	 // handler keys, using the node type each key expects.
    	 if (actions != null && actions.isArray()) {
    		 
    		 Iterator<JsonNode> arrayItr = actions.elements();
    		 while(arrayItr.hasNext()) {
    			 
    			 JsonNode action = arrayItr.next();
    			 
    			 JsonNode actionHandler = action.get("onExecuteAction");
    			 if(actionHandler != null && actionHandler.isArray()) {
    				 //set _owner property in each handler
     				schemaUtils.setOwnerPropertyOfHandlerEntries((ArrayNode) actionHandler, owner);
    			 }
    			 JsonNode actionCustomHandler = action.get("onExecuteCustomAction");
    			 // Custom and collection action handlers are single objects, so the single-entry
    			 // setter is used, unlike onExecuteAction, which holds an array.
    			 if(actionCustomHandler != null && actionCustomHandler.isObject()) {
     				schemaUtils.setOwnerPropertyOfHandlerEntry(actionCustomHandler, owner);
    			 }
    			 JsonNode actionCollectionHandler = action.get("onExecuteCollectionAction");
    			 if(actionCollectionHandler != null && actionCollectionHandler.isObject()) {
     				schemaUtils.setOwnerPropertyOfHandlerEntry(actionCollectionHandler, owner);
    			 }
    			 
    		 }
    	 } 	 
		 // Each object-valued listener configuration entry may carry a handler list under
		 // "handler"; entries whose value is not an object are skipped.
		 JsonNode listenerConfiguration = schemaUtils.getPropertyNode((ObjectNode)serviceConfiguration,"listenerConfiguration", false);
    	 if(listenerConfiguration != null){	
    		 	
     		Iterator<Map.Entry<String, JsonNode>> fields = listenerConfiguration.fields();
     		
     		while(fields.hasNext()) {	
     			
     			Map.Entry<String, JsonNode> field = fields.next();
     			
     			if (field.getValue() != null && field.getValue().isObject()) {
     				
     				JsonNode listenerHandler = field.getValue().get("handler");
     				
     				if (listenerHandler != null) {
         				schemaUtils.setOwnerPropertyOfHandlerEntries((ArrayNode) listenerHandler, owner);

     				}
     				
     			}		
     		}	 
     	}
     	   	
    }  

    /**
     * Runs only when definitionType is exactly "service". Every path named in
     * relationConfiguration (sourcePath, targetPath), in each action (returnedResourcePath) and in
     * listenerConfiguration (inMemoryServicePath) must resolve to a loaded schema, whose id is
     * then added as a dependency.
     */
    public void  addServiceDefinitionDependencies(ObjectNode mergedSchema) {

        String definitionType = schemaUtils.getStringPropertyValue(mergedSchema, "definitionType", true);
        if ("service".compareTo(definitionType) != 0)
            return;

        ObjectNode serviceConfiguration = (ObjectNode)schemaUtils.getPropertyNode(mergedSchema, "serviceConfiguration", true);

        ObjectNode relationConfiguration = schemaUtils.getObject(serviceConfiguration, "relationConfiguration", false);
        if (relationConfiguration != null) {
            validatePathAddToDependencies(mergedSchema, relationConfiguration, "sourcePath");
            validatePathAddToDependencies(mergedSchema, relationConfiguration, "targetPath");
        }

        ArrayNode actionsConfiguration = schemaUtils.getArray(serviceConfiguration, "actions", false);
        if (actionsConfiguration != null) {
            // Each action element is cast to ObjectNode, so the actions array must hold objects.
            for (JsonNode action : actionsConfiguration) {
                validatePathAddToDependencies(mergedSchema, (ObjectNode)action, "returnedResourcePath");
            }
        }
        
        ObjectNode listenerConfiguration = schemaUtils.getObject(serviceConfiguration, "listenerConfiguration", false);
        if (listenerConfiguration != null) {
            validatePathAddToDependencies(mergedSchema, listenerConfiguration, "inMemoryServicePath");
        }

    }

    /**
     * A missing or empty path value is skipped silently. A path that resolves to no schema aborts
     * the whole merge with SCHEMA_VALIDATION_PATH_NOTLOADED, unlike a missing parent or include,
     * which is only logged.
     */
    private void validatePathAddToDependencies(ObjectNode mergedSchema, ObjectNode configuration, String pathPropertyName) {

        String pathProperty = schemaUtils.getStringPropertyValue(configuration, pathPropertyName, false);

        if (pathProperty != null && !pathProperty.isEmpty()) {

            JsonNode pathSchema = findSchemaByPath(pathProperty);

            if (pathSchema == null) {
                // Path not found in product or platform
                LOGGER.info("Schema for referenced path not found: " + pathProperty);
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_PATH_NOTLOADED, pathProperty);
            }

            // The dependency records the referenced schema's id, not the path, so the referenced
            // schema must carry an id.
            String pathSchemaId = schemaUtils.getStringPropertyValue((ObjectNode)pathSchema, "id", true);
            schemaUtils.addDependency(mergedSchema, pathSchemaId);
        }

    }

    /**
     * Parent merges pass includeSchema=false, so parent-merge keys take the parent's value and
     * _modelHierarchy can be inherited. The parent id is also added as a dependency.
     */
    private ObjectNode mergeParentSchema(ObjectNode mergedSchema, JsonNode schemaNode) {
        ObjectNode updatedSchema = mergedSchema;
        JsonNode parent = schemaNode.get("parent");
        if (parent != null) {
            updatedSchema = locateAndMergeSchema(parent.asText(), updatedSchema, false, true, false);
        }
        return updatedSchema;
    }

    /**
     * Includes are merged in array order, each result feeding the next, with includeSchema=true.
     * Parent-merge keys from an include are therefore dropped, and only the child's own
     * _modelHierarchy survives.
     */
    private ObjectNode mergeIncludeSchema(ObjectNode mergedSchema, JsonNode schemaNode) {
        ObjectNode updatedSchema = mergedSchema;
        ArrayNode includes = (ArrayNode)schemaNode.get("includes");
        if (includes != null && includes.size() > 0) {
            for (JsonNode include : includes) {
                updatedSchema = locateAndMergeSchema(include.asText(), updatedSchema, true, true, false);
            }
        }
        return updatedSchema;
    }

    /**
     * Enhancements apply only when enhancementPolicy is exactly "allowed". The lock key is
     * "enhanceSchema" followed by the schema id, so merges of the same schema on different nodes
     * are serialised. The finally block releases the lock even when a merge throws.
     */
    private ObjectNode mergeEnhancements(ObjectNode mergedSchema) {
        String enhancementPolicy = schemaUtils.getStringPropertyValue(mergedSchema, "enhancementPolicy", false);
        if (enhancementPolicy != null && "allowed".compareTo(enhancementPolicy) == 0)
        {
            String id = schemaUtils.getStringPropertyValue(mergedSchema, "id", true);
            Set<String> enhanceSchemaIds = schemaUtils.findEnhanceSchemaIdsBySchemaId(id);
            if (enhanceSchemaIds != null && ! enhanceSchemaIds.isEmpty()) {
                ObjectNode updatedSchema = mergedSchema;
                String distributedLockKey = "enhanceSchema" + id;
                try {
                   distributedLockService.lock(distributedLockKey);
                    // Enhancements are folded in in the order the returned set iterates, each as
                    // an include that also becomes a dependency.
                    for (String enhanceId : enhanceSchemaIds) {
                        updatedSchema = locateAndMergeSchema(enhanceId, updatedSchema, true, true, true);
                    }
                } finally {
                    distributedLockService.unlock(distributedLockKey);
                }
                return updatedSchema;
            }
        }
        return mergedSchema; 
    }
    
    /**
     * The dependency is recorded before the lookup, so a schema that is not yet loaded still
     * appears among the dependencies while the merge carries on without it. The found schema's
     * definitionType is passed on, because modelType and modelConfiguration are inherited only
     * from a "model" source.
     */
    private ObjectNode locateAndMergeSchema(String schemaId, ObjectNode mergedSchema,
                                            boolean includeSchema, boolean addToDependencies, boolean enhancementSchema) {
    	if (addToDependencies) {
            schemaUtils.addDependency(mergedSchema, schemaId);
        }

        JsonNode mergedInclude = findMergedSchemaById(schemaId);
        if (mergedInclude == null) {
            LOGGER.info("Schema (Extension, Include, or Parent) required has not yet been loaded. [{}].", schemaId);
            return mergedSchema;
        }
        
        String definitionType = schemaUtils.getStringPropertyValue((ObjectNode)mergedInclude, "definitionType", true);
        return (ObjectNode)merge(mergedSchema, mergedInclude, definitionType, includeSchema, null);
    }
    
    /**
     * The managed-element id is matched case-insensitively and always served from the core cache,
     * even inside an update context.
     */
    @Override
    public JsonNode findMergedSchemaById(String schemaId) {
        /* Return /resolve the managed element schema model */
        if (schemaId.equalsIgnoreCase("http://valtarex.com/schemas/managed-element-schema-v1")) {
            return coreSchemasInMemStorage.getManagedElementSchema();
        }
        
        // Without an update context, the already stored merged form is returned as is.
        Map<String, JsonNode> mergeCache = SchemaUpdateContext.getContext();
        if (mergeCache == null) {
            return schemaUtils.findMergedSchemaById(schemaId);
        }

        JsonNode mergedSchema = mergeCache.get(schemaId);
        if (mergedSchema != null) {
            /* Found id, return mergedSchema */
            return mergedSchema;
        }
        // A key mapped to null marks a schema already known to be missing, so the lookup is not
        // repeated.
        if (mergeCache.containsKey(schemaId)) {
            /* Previously not found and cached that fact */
            return null;
        }

        JsonNode schema = schemaUtils.findSchemaById(schemaId);
        if (schema == null) {
            return null;
        }

        // The raw schema is merged on demand through mergeSchema, which may land back here for its
        // own parents and includes. The result is cached under the id for later lookups in the
        // same update.
        mergedSchema = mergeSchema(schema);
        mergeCache.put(schemaId, mergedSchema);
        return mergedSchema;
    }

    /**
     * The path is always resolved against the stored merged schemas first, only to learn the
     * target's id. Inside an update context, the id then selects a cached or freshly merged
     * schema, as in findMergedSchemaById, except that the raw schema comes from the definition
     * store.
     */
    private JsonNode findSchemaByPath(String path) {

        JsonNode mergedSchema = schemaUtils.findMergedSchemaByPath(path);

        Map<String, JsonNode>  mergeCache = SchemaUpdateContext.getContext();
        if (mergeCache == null) {
            /* No update context, use the stored merged schema */
            return mergedSchema;
        }

        String schemaId = null;
        if (mergedSchema != null) {
            // asText(null) yields null when "id" is absent, so a stored schema without an id is
            // treated as not found.
            schemaId = mergedSchema.path("id").asText(null);
        }

        if (schemaId == null) {
            return null;
        }

        mergedSchema = mergeCache.get(schemaId);
        if (mergedSchema != null) {
            /* Found id, return mergedSchema */
            return mergedSchema;
        }
        if (mergeCache.containsKey(schemaId)) {
            /* Previously not found and cached that fact */
            return null;
        }

        MetaDataDefinition definition = schemaUtils.findDefinitionById(schemaId);
        if (definition == null) {
            return null;
        }
        mergedSchema = mergeSchema(definition.getSchema());
        mergeCache.put(schemaId, mergedSchema);
        return mergedSchema;
    }

    /**
     * Builds a new object over the union of child and parent keys. Each key's dotted path selects
     * its merge info: for example, key "name" under propertyPath "properties" is looked up as
     * "properties.name". "required" is always unioned; keys with no info or normal info merge
     * recursively; custom keys have dedicated rules; no-merge keys keep only the child value;
     * parent-merge keys keep only the parent value, and only outside include merges.
     */
    protected JsonNode merge(JsonNode childNode, JsonNode parentNode, String parentDefinitionType,
            boolean schemaInclude, String propertyPath) {
        Assert.state(childNode.isObject(), "Child must be a JSON object");
        Assert.state(parentNode.isObject(), "Parent must be a JSON object");
        
        ObjectNode childObjectNode = (ObjectNode)childNode;
        ObjectNode parentObjectNode = (ObjectNode)parentNode;
        ObjectNode mergeResult = JsonNodeFactory.instance.objectNode();
        Set<Map.Entry<String, JsonNode>> setCombined = schemaUtils.createUnifiedKeySet(childObjectNode, parentObjectNode);
        for (Map.Entry<String, JsonNode> s : setCombined) {
            String key = s.getKey();
            String currentPropertyPath = key;
            if (propertyPath != null) {
                currentPropertyPath = propertyPath + "." + key;
            }
            // Find the merge Info
            SchemaMergeInfo mergeInfo = schemaMergeInfoCache.getMergeInfoByPropertyPath(currentPropertyPath);
            JsonNode childValue = childObjectNode.get(key);
            JsonNode parentValue = parentObjectNode.get(key);

            if (key.compareTo("required") == 0) {
                mergeRequired(key, mergeResult, childValue, parentValue);
            }
            else if (mergeInfo == null || mergeInfo.isNormalMerge()) {
                mergeNormal(key, mergeResult, childValue, parentValue, parentDefinitionType, schemaInclude, currentPropertyPath);
            }
            else if (mergeInfo.isCustomMerge()) {
                mergeCustom(key, mergeResult, childValue, parentValue, parentDefinitionType, schemaInclude, currentPropertyPath);
            }
            else if (mergeInfo.isNoMerge()) {
                mergeNonNullValue(key, mergeResult, childValue);
            }
            else if (mergeInfo.isParentMerge()) {
                if (! schemaInclude) {
                    mergeNonNullValue(key, mergeResult, parentValue);
                }
            }
        }
        return mergeResult;
    }

    /**
     * A null value leaves the key out of the result entirely rather than setting a JSON null.
     */
    private void mergeNonNullValue(String key, ObjectNode mergeResult, JsonNode value) {
        if (value != null) {
            mergeResult.set(key, schemaUtils.deepCopy(value));
        }
    }


    /**
     * One-sided or identical values are settled by mergeNoConflicts. Two objects must both look
     * like object schemas and are then merged recursively. Any other pair must share a JSON node
     * type, and the child wins: "string" over "integer" passes, while 5 against "5" throws. Two
     * arrays are not combined; the child array replaces the parent's.
     */
    private void mergeNormal(String key, ObjectNode mergeResult, JsonNode childValue, 
            JsonNode parentValue, String parentDefinitionType, boolean schemaInclude, String propertyPath) {
        if (mergeNoConflicts(key, mergeResult, childValue, parentValue)) {
            return;
        }

        // Both values are non-null here, because mergeNoConflicts returns true whenever either one
        // is missing.
        if (childValue.isObject() && parentValue.isObject()) {
            validObjectForMerge(key, childValue, parentValue);
            mergeResult.set(key, merge(childValue, parentValue, parentDefinitionType, schemaInclude, propertyPath));
            return;
        }
        else {
            mergeResult.set(key, mergeNonObject(key, childValue, parentValue));
        }   
    }

    /**
     * modelType, modelConfiguration, _modelHierarchy and actions handle their own missing sides.
     * All other custom keys first pass through mergeNoConflicts, and only projections and handlers
     * have a rule for two differing values.
     */
    private void mergeCustom(String key, ObjectNode mergeResult, JsonNode childValue, 
            JsonNode parentValue, String parentDefinitionType, boolean schemaInclude, String propertyPath) {
        if (key.compareTo("modelType") == 0) {
            mergeModelType(key, mergeResult, childValue, parentValue, parentDefinitionType);

        } else if (key.compareTo("modelConfiguration") == 0) {
            mergeModelConfiguration(key, mergeResult, childValue, parentValue, parentDefinitionType, schemaInclude, propertyPath);

        } else if (key.compareTo("_modelHierarchy") == 0) {
            mergeModelHierarchy(key, mergeResult, childValue, parentValue, parentDefinitionType, schemaInclude, propertyPath);
    
        } else if (key.compareTo("actions") == 0) {
            mergeActions(key, mergeResult, childValue, parentValue, parentDefinitionType, schemaInclude, propertyPath);
    
        } 
        else { 
            if (mergeNoConflicts(key, mergeResult, childValue, parentValue)) {
                return;
            }

            if (key.compareTo("projections")== 0) {
                mergeResult.set(key, mergeProjections(childValue, parentValue));
            } 
            else if (key.compareTo("handlers") == 0) {
                mergeResult.set(key, mergeHandlers(childValue, parentValue));
            }
            
        }
    }

    /**
     * A node counts as an object schema when it has no enum and its type is absent, is itself an
     * object, or is the text "object". For example, {"properties":{}} is true, {"type":"string"}
     * is false, and {"type":"object","enum":[1]} is false.
     */
    private boolean isObjectNode(JsonNode node) {
        boolean isObject = false;
        JsonNode typeNode = node.path("type");
        JsonNode enumNode = node.path("enum");
        if (enumNode.isMissingNode() && (typeNode.isMissingNode() || ((typeNode.isObject()) || (typeNode.asText().compareTo("object") == 0)))) {
            isObject = true;
        }
        return isObject;
    }

    private void validObjectForMerge(String key, JsonNode childValue, JsonNode parentValue) {
        boolean childIsObject = isObjectNode(childValue);
        boolean parentIsObject = isObjectNode(parentValue);

        // Both sides must count as object schemas; otherwise the key is rejected. This includes
        // two differing string property definitions, such as maxLength 5 against maxLength 10.
        if (childIsObject && parentIsObject) {
            return;
        }

        // One is an object and the other is not; throw error
        LOGGER.info("Property Definition Conflict for "+key);
        throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MERGE_DIFFERENT_VALUE, key);
    }


    /**
     * Returns true after writing the result when only one side is present (that side is used) or
     * when both are equal by Jackson's deep value equality (the child is used). Returning false
     * means both are present and differ, and nothing has been written yet.
     */
    private boolean mergeNoConflicts(String key, ObjectNode mergeResult, JsonNode childValue, JsonNode parentValue) {
        boolean valueMerged = false;

        // Callers iterate a key set built from the two nodes, so a key missing from both is
        // treated as an internal processing error.
        if (childValue == null && parentValue == null) {
            // Should never get here because should not be called if no property name in child or parent
            LOGGER.error("Unexpected Situation - No value for property.  Property "+key);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }
        // Determine if a conflict
        if (childValue == null) {
            mergeResult.set(key, schemaUtils.deepCopy(parentValue));
            valueMerged = true;
        }
        else if (parentValue == null) {
            mergeResult.set(key, schemaUtils.deepCopy(childValue));
            valueMerged = true;
        }
        else if (childValue.equals(parentValue)) {
            // Both child and parent are the exact same value
            mergeResult.set(key, schemaUtils.deepCopy(childValue));
            valueMerged = true;
        }
        return valueMerged;
    }

    private JsonNode mergeNonObject(String mergeKey, JsonNode childNode, JsonNode parentNode) {
        // JsonNodeType values are compared, so any two numbers, or any two strings, pass
        // regardless of content.
        if (childNode.getNodeType().compareTo(parentNode.getNodeType()) != 0) {
            LOGGER.info("Merge of different non-objects is not allowed. Child["+childNode+"] Parent["+parentNode+"]");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MERGE_DIFFERENT_VALUE, mergeKey);  
        }
        return schemaUtils.deepCopy(childNode);
    }

    /**
     * A present child value is used alone or merged recursively with the parent's. With no child
     * value, the parent's value is inherited only when the source's definitionType is "model"; a
     * "service" source, for example, contributes nothing.
     */
    private void mergeModelConfiguration(String key, ObjectNode mergeResult, 
            JsonNode childValue, JsonNode parentValue, String parentDefinitionType, 
            boolean schemaInclude, String propertyPath) {
        if (childValue != null) {
            if (parentValue == null) {
                mergeResult.set(key, schemaUtils.deepCopy(childValue));
            }
            else {
                mergeResult.set(key, merge(childValue, parentValue, parentDefinitionType, schemaInclude, propertyPath));
            }
            return;
        }
        if ("model".compareTo(parentDefinitionType) == 0) {
            if (parentValue != null) {
                mergeResult.set(key, schemaUtils.deepCopy(parentValue));
            }
        }
    }

    /**
     * The child's modelType is never combined with the parent's. Inheritance, when the child has
     * none, is limited to sources whose definitionType is "model".
     */
    private void mergeModelType(String key, ObjectNode mergeResult, JsonNode childValue, JsonNode parentValue, String parentDefinitionType) {
        if (childValue != null) {
            mergeResult.set(key, schemaUtils.deepCopy(childValue));
            return;
        }
        if ("model".compareTo(parentDefinitionType) == 0) {
            if (parentValue != null) {
                mergeResult.set(key, schemaUtils.deepCopy(parentValue));
            }
        }
    }

    /**
     * For include merges, only the child's hierarchy is kept, and a missing one becomes an empty
     * array, so an include never contributes its hierarchy. For parent merges: the parent is
     * inherited when the child lacks one, the child stands alone when the parent lacks one or the
     * two are not both objects, and two objects are merged recursively.
     */
    private void mergeModelHierarchy(String key, ObjectNode mergeResult, 
            JsonNode childValue, JsonNode parentValue, String parentDefinitionType, 
            boolean schemaInclude, String propertyPath) {

        if (schemaInclude) {
            // During include processing, only save the child hierarchy values if exist
            if (childValue == null) {
                childValue = JsonNodeFactory.instance.arrayNode();
            }
            mergeResult.set(key, schemaUtils.deepCopy(childValue));
        }
        else if (childValue == null && parentValue != null)
        {
                mergeResult.set(key, schemaUtils.deepCopy(parentValue));
        }
        else if (parentValue == null || !(childValue.isObject() && parentValue.isObject())) {
                mergeResult.set(key, schemaUtils.deepCopy(childValue));
        }
        else {
            mergeResult.set(key, merge(childValue, parentValue, parentDefinitionType, schemaInclude, propertyPath));
        }

    }
    
    /**
     * Required lists that differ are unioned rather than overridden, so a child can add required
     * fields but cannot drop the parent's.
     */
    protected void mergeRequired(String key, ObjectNode mergeResult, JsonNode childValue, JsonNode parentValue) {

        if (mergeNoConflicts(key, mergeResult, childValue, parentValue)) {
            return;
        }

        mergeResult.set(key, mergeRequiredValue(childValue, parentValue));
    }
        
    /**
     * Child ["a","b"] and parent ["b","c"] produce a, b and c once each. The result order comes
     * from the Set that Jackson builds, not from either input array.
     */
    protected JsonNode mergeRequiredValue(JsonNode childValue, JsonNode parentValue) {

        Assert.state(childValue.isArray(), CHILD_MUST_BE_ARRAY);
        Assert.state(parentValue.isArray(), PARENT_MUST_BE_ARRAY);

        // The Set will not duplicate required field names
        CollectionType collectionType = TypeFactory.defaultInstance().constructCollectionType(Set.class, String.class);
        Set<String> requiredFields = null;
        try {
            requiredFields = MAPPER.reader(collectionType).readValue(childValue);
            requiredFields.addAll(MAPPER.reader(collectionType).readValue(parentValue));
        }
        catch (IOException e) {
            LOGGER.error("Unable convert required properties");
            // A list that cannot be read as strings, such as one holding objects, aborts the merge
            // as a processing error.
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        return MAPPER.valueToTree(requiredFields);
    }

    /* Expected indexes to behave like non-objects not arrays, so no longer used */
    protected JsonNode mergeIndexes(JsonNode childValue, JsonNode parentValue) {

        Assert.state(childValue.isArray(), CHILD_MUST_BE_ARRAY);
        Assert.state(parentValue.isArray(), PARENT_MUST_BE_ARRAY);

        // Return the child, they have to be the same
        return schemaUtils.deepCopy(childValue);
    }

    /**
     * Projections are keyed by "name". Child entries are collected first, then parent entries, and
     * any repeated name, within one array or across both, has its propertynames unioned into the
     * entry seen first. For example, child p:["a"] and parent p:["b"] give one p:[a,b], keeping
     * the child entry's other fields. Output order follows HashMap iteration.
     */
    protected JsonNode mergeProjections(JsonNode childValue, JsonNode parentValue) {

        Assert.state(childValue.isArray(), CHILD_MUST_BE_ARRAY);
        Assert.state(parentValue.isArray(), PARENT_MUST_BE_ARRAY);

        Map<String, JsonNode> projections = new HashMap<String, JsonNode>();
        for (JsonNode  entry : schemaUtils.deepCopy(childValue)) {
            // Each projection entry is expected to carry a name; it is the only key used to match
            // entries.
            String name = entry.get("name").asText();
            JsonNode match = projections.get(name);
            if (match == null) {
                projections.put(name, entry);
            } else {
                mergeProjection(match, entry);
            }
        }
        for (JsonNode  entry : schemaUtils.deepCopy(parentValue)) {
            String name = entry.get("name").asText();
            JsonNode match = projections.get(name);
            if (match == null) {
                projections.put(name, entry);
            } else {
                mergeProjection(match, entry);
            }
        }

        ArrayNode mergeResult = JsonNodeFactory.instance.arrayNode();
        for (JsonNode entry : projections.values()) {
            mergeResult.add(entry);
        }
        return mergeResult;
    }

    // The two projections must have same projection name.  Adds propertynames from secondProjection to 
    // firstProjection
    protected void mergeProjection(JsonNode firstProjection, JsonNode secondProjection) {
        Assert.state(firstProjection.isObject(), "Base must be a JSON object");
        Assert.state(secondProjection.isObject(), "Addition must be a JSON object");
        
        JsonNode basePropertyNames = firstProjection.get("propertynames");
        JsonNode additionPropertyNames = secondProjection.get("propertynames");
        CollectionType collectionType = TypeFactory.defaultInstance().constructCollectionType(Set.class, String.class);
        Set<String> projectionPropertyNames = null;
        try {
            projectionPropertyNames = MAPPER.reader(collectionType).readValue(basePropertyNames);
            projectionPropertyNames.addAll(MAPPER.reader(collectionType).readValue(additionPropertyNames));
        }
        catch (IOException e) {
            LOGGER.error("Unable convert projection properties");
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        // Update base entry with the final value
        JsonNode mergedValue = MAPPER.valueToTree(projectionPropertyNames);
        ((ObjectNode)firstProjection).set("propertynames", mergedValue);
    }

    /**
     * Unlike merge, this uses no merge info and does not recurse. Keys present on one side are
     * copied, description takes the child's text, and every other key is treated as a pair of
     * handler arrays to concatenate.
     */
    protected JsonNode mergeHandlers(JsonNode childObject, JsonNode parentObject) {
        Assert.state(childObject.isObject(), "Child must be a JSON object");
        Assert.state(parentObject.isObject(), "Parent must be a JSON object");
        
        ObjectNode childObjectNode = (ObjectNode)childObject;
        ObjectNode parentObjectNode = (ObjectNode)parentObject;
        ObjectNode mergeResult = JsonNodeFactory.instance.objectNode();
        Set<Map.Entry<String, JsonNode>> setCombined = schemaUtils.createUnifiedKeySet(childObjectNode, parentObjectNode);
        for (Map.Entry<String, JsonNode> s : setCombined) {
            String key = s.getKey();
            JsonNode childValue = childObjectNode.get(key);
            JsonNode parentValue = parentObjectNode.get(key);

            if (childValue == null && parentValue == null) {
                LOGGER.error("Unexpected Situation - No value for property.  Property "+key);
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
            }
            else if (childValue == null) {
                mergeResult.set(key, schemaUtils.deepCopy(parentValue));
            }
            else if (parentValue == null) {
                mergeResult.set(key, schemaUtils.deepCopy(childValue));
            }      
            else if (key.compareTo("description") == 0) {
                mergeResult.set(key, schemaUtils.deepCopy(childValue));
            }
            else {
                mergeResult.set(key, mergeHandlerValues(childValue, parentValue));
            }
        }
        return mergeResult;
    }

    @SuppressWarnings({ "unchecked" })
    protected JsonNode mergeHandlerValues(JsonNode childValue, JsonNode parentValue) {
        Assert.state(childValue.isArray(), CHILD_MUST_BE_ARRAY);
        Assert.state(parentValue.isArray(), PARENT_MUST_BE_ARRAY);

        // The data type of list values is not known, use Map for each entry 
        List<Map<String, Object>> parentHandlerValues = null;
        List<Map<String, Object>> childHandlerValues = null;
        try {
            // Convert the values to Maps, so the Keys and Values can be used
            parentHandlerValues = (List<Map<String, Object>>)MAPPER.readValue(parentValue.toString(), MAPPER.getTypeFactory().constructCollectionType(List.class, Map.class));
            childHandlerValues = (List<Map<String, Object>>)MAPPER.readValue(childValue.toString(), MAPPER.getTypeFactory().constructCollectionType(List.class, Map.class));
        }
        catch (IOException e) {
            LOGGER.error("Unable convert handler properties");
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        // Determine the maximum sequence value in the parent
        int maxSequence = 0;
        for (Map<String, Object> element : parentHandlerValues) {
            Integer sequence = (Integer)element.get("sequence");
            if (sequence != null && sequence > maxSequence) {
                maxSequence = sequence;
            }
        }

        // Update the sequence values of all the values in the child to be after the parent values
        for (Map<String, Object> element : childHandlerValues) {
            Integer sequence = (Integer)element.get("sequence");
            if (sequence != null) {
                Integer newSequence = new Integer(sequence + maxSequence);
                element.put("sequence", newSequence);
            }
        }
        
        // Create final result with child following the parent, then write it to a JsonNode
        childHandlerValues.addAll(parentHandlerValues);
        JsonNode mergedHandlerValues = MAPPER.valueToTree(childHandlerValues);
        return schemaUtils.deepCopy(mergedHandlerValues);
    }

    /**
     * A child-only or parent-only actions array is copied as is. When both exist, the result
     * starts from the parent's actions and each child action is folded in by name, so parent
     * actions that the child does not mention stay in place.
     */
    private void mergeActions(String key, ObjectNode mergeResult, 
            JsonNode childValue, JsonNode parentValue, String parentDefinitionType,
            boolean schemaInclude, String propertyPath) {
        if (childValue != null) {
            if (parentValue == null) {
                /* only a child, use child */
                mergeResult.set(key, schemaUtils.deepCopy(childValue));
            }
            else {
                /* child and parent, so iterate through child values adding or updating in the parent */
                ArrayNode actions = (ArrayNode)schemaUtils.deepCopy(parentValue);
                ArrayNode childActions = (ArrayNode)childValue;
                for (JsonNode childAction : childActions) {
                    mergeAction(actions, (ObjectNode)childAction);
                }
                mergeResult.set(key, actions);
            }
            return;
        }
        if (parentValue == null) {
            // Should never get here because should not be called if no actions in child or parent
            LOGGER.error("Unexpected Situation - No actions, but merge called.");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }
        /* only a parent, use parent */
        mergeResult.set(key, schemaUtils.deepCopy(parentValue));
    }

    /**
     * A child action with a new name is appended. A matched action may not change
     * returnedResourcePath, parameterSchemaId or returnSchemaId. Only its three handler keys are
     * copied onto the parent's entry; any other child field is ignored for a matched action.
     */
    protected void mergeAction(ArrayNode actions, ObjectNode action) {
        String actionName = schemaUtils.getStringPropertyValue(action, "name", true);
        int matchIndex = getActionIndex(actions, actionName);

        if (matchIndex == -1) {
            actions.add(schemaUtils.deepCopy(action));
            return;
        }

        ObjectNode previousAction = ((ObjectNode)actions.get(matchIndex));
        validateFiedlDidNotChange(previousAction, action, "returnedResourcePath");
        validateFiedlDidNotChange(previousAction, action, "parameterSchemaId");
        validateFiedlDidNotChange(previousAction, action, "returnSchemaId");

        // Because an action from the parent can be overridden, a check is done if a handler exists to ensure 
        // both handler types, relation and custom, are not in the child and the parent. 
        ArrayNode previousHandlers = schemaUtils.getArray(previousAction, "onExecuteAction", false);
        ObjectNode previousCustomHandler = schemaUtils.getObject(previousAction, "onExecuteCustomAction", false);

        ArrayNode handlers = schemaUtils.getArray(action, "onExecuteAction", false);
        if (handlers != null) {
            if (previousCustomHandler != null) {
                // Switching from a custom handler to relation handlers (or back, below) is
                // rejected. Supplying the same kind again replaces the parent's handler.
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_PROPERTY_UPDATE_NOT_ALLOWED, "onExecuteAction", "actions");
            }
            previousAction.set("onExecuteAction", schemaUtils.deepCopy(handlers));
        }

        ObjectNode handler = schemaUtils.getObject(action, "onExecuteCustomAction", false);
        if (handler != null) {
            if (previousHandlers != null) {
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_PROPERTY_UPDATE_NOT_ALLOWED, "onExecuteCustomAction", "actions");
            }
            previousAction.set("onExecuteCustomAction", schemaUtils.deepCopy(handler));
        }

        // The collection handler has no exclusivity rule and simply replaces any existing one.
        ObjectNode handlerColl = schemaUtils.getObject(action, "onExecuteCollectionAction", false);
        if (handlerColl != null) {
            previousAction.set("onExecuteCollectionAction", schemaUtils.deepCopy(handlerColl));
        }
    }

    /**
     * Linear scan that returns the index of the first action with exactly this name, or -1 when
     * none matches.
     */
    private int getActionIndex(ArrayNode actions, String actionName) {
        int matchIndex = -1;
        for (int actionIndex=0; actionIndex < actions.size(); actionIndex++) {
            if (actionName.compareTo(schemaUtils.getStringPropertyValue((ObjectNode)actions.get(actionIndex), "name", true)) == 0) {
                matchIndex = actionIndex;
                break;
            }
        }
        return matchIndex;
    }

    /**
     * A child that omits the field passes. A child value must equal the parent's: parent "/a" with
     * child "/b" throws, and so does a child value when the parent has none. The log text always
     * names returnedResourcePath, while the exception names the actual field.
     */
    private void validateFiedlDidNotChange(ObjectNode previousAction, ObjectNode action, String field) {
        String actionReturnPath = schemaUtils.getStringPropertyValue(action, field, false);
        String previousActionReturnPath = schemaUtils.getStringPropertyValue(previousAction, field, false);
        if (actionReturnPath != null && (previousActionReturnPath == null || actionReturnPath.compareTo(previousActionReturnPath) != 0)) {
            LOGGER.error("The returnedResourcePath of action cannot be updated");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_PROPERTY_UPDATE_NOT_ALLOWED, field, "actions");
        }
    }

    /**
     * Walks the property tree depth-first, building dotted paths and appending each property's
     * path to the list on the root node that matches its modifier, read-only flag or default. A
     * schema without properties is followed into its items object, but only below a named
     * property, with "[]" appended, giving paths such as "addresses[].city".
     */
    private void addingListsOfProperties(JsonNode schema, ObjectNode full, String parentPath) {
    	
    	Assert.state(schema.isObject(), "Schema must be a JSON object");
        JsonNode properties = schema.path("properties");
        /* If no properties field found, check for array item field */
        if (properties.isMissingNode()) {
            JsonNode items = schema.path("items");
            if (!items.isMissingNode() && items.isObject()) {
                String propertyPath = "[]";
                if (parentPath != null) {
                    propertyPath = parentPath + "[]";
                    addingListsOfProperties(items, full, propertyPath);
                }
            }
                
            return;
        }
        Iterator<Map.Entry<String,JsonNode>> fields = properties.fields();
        while (fields.hasNext()) {
            Map.Entry<String,JsonNode> field = fields.next();
            
            if (field.getValue() != null && field.getValue().isObject()) {
            	
            	String key = field.getKey();
            	
            	// Underscore keys are skipped together with their whole subtree.
            	if(isSystemProperty(key)) continue;
            	
            	String propertyPath = key;
                if (parentPath != null) {
                    propertyPath = parentPath + "." + key;
                }
                
           	

	            JsonNode modifierNode = field.getValue().path("modifier");
            	if(!modifierNode.isMissingNode()){
            		// Only one modifier is read per property, so a property lands in at most one
            		// of the five modifier lists.
            		PropertyModifier propertyModifier = PropertyModifier.fromName(modifierNode.asText());
            		if(propertyModifier == PropertyModifier.TRANSIENT) {
            			/** Transient Attributes **/
            			ArrayNode transientArray = schemaUtils.getArray(full, "_transientProperties", true);
            			transientArray.add(propertyPath);
                        // This strips readOnly flags and FINAL modifiers from the transient
                        // property and its descendants before the read-only check and the
                        // recursion below. A transient property marked readOnly therefore never
                        // reaches _readOnlyProperties, and its nested final properties never reach
                        // _finalProperties.
                        processTransientChildren((ObjectNode)field.getValue());
            		}else if(propertyModifier == PropertyModifier.WRITEONLY) {
            			/** Write Only Attributes **/
            			ArrayNode writeOnlyArray = schemaUtils.getArray(full, "_writeOnlyProperties", true);
            			writeOnlyArray.add(propertyPath);
            		}else if(propertyModifier == PropertyModifier.FINAL) {
            			/** Final Attributes **/
            			ArrayNode finalArray = schemaUtils.getArray(full, "_finalProperties", true);
            			finalArray.add(propertyPath);
            		}else if(propertyModifier == PropertyModifier.ENCRYPTABLE) {
            			ArrayNode encArray = schemaUtils.getArray(full, "_encryptableProperties", true);
            			encArray.add(propertyPath);
            		}else if(propertyModifier == PropertyModifier.CALCULATED_READ) {
            			ArrayNode calculatedReadArray = schemaUtils.getArray(full, "_calculatedReadProperties", true);
            			calculatedReadArray.add(propertyPath);
            		}
            	}
            	
            	JsonNode readOnlyNode = field.getValue().path("readOnly");
                JsonNode redfishReadonlyNode = field.getValue().path("readonly");
                // Both the camel-case readOnly and the lower-case readonly spelling are honoured.
                // Jackson's asBoolean treats true and the text "true" as true.
                if((!readOnlyNode.isMissingNode() && readOnlyNode.asBoolean()) 
                		|| (!redfishReadonlyNode.isMissingNode() && redfishReadonlyNode.asBoolean())) {
                	/** Read Only Attributes **/
	            	ArrayNode readOnlyArray = schemaUtils.getArray(full, "_readOnlyProperties", true);
		            readOnlyArray.add(propertyPath);
                }
                JsonNode defaultNode = field.getValue().path("default");
                if(!defaultNode.isMissingNode()) {
                	/** Default Attributes **/
	            	ArrayNode defaultArray = schemaUtils.getArray(full, "_defaultProperties", true);
	            	// Each default is stored as a single-key object mapping path to value, for
	            	// example {"timeout": 30}, because default values can be of any JSON type.
	            	ObjectNode defaultNodeEntry = JsonNodeFactory.instance.objectNode();
	            	defaultNodeEntry.set(propertyPath, schemaUtils.deepCopy(defaultNode));
		            defaultArray.add(defaultNodeEntry);
                }
	            
	            // The recursion passes this property's path, so nested properties become
	            // "parent.child"; it also sees any changes processTransientChildren made.
	            addingListsOfProperties(field.getValue(), full, propertyPath);
            }
        }
    }

    /**
     * Field names are copied into a list first, so fields can be removed without disturbing the
     * node's own field iterator. Object-valued children are descended into unless their name
     * starts with an underscore.
     */
    private void processTransientChildren(ObjectNode value) {
        List<String> fieldNames = new ArrayList<>();
        value.fieldNames().forEachRemaining(fieldNames::add);
        fieldNames.forEach(field->{
            if (value.path(field).isObject()){
                if (!isSystemProperty(field)) {
                    processTransientChildren((ObjectNode)value.path(field));
                }
            }else if (field.equals("modifier") 
                            && value.path(field).asText().equals(PropertyModifier.FINAL.toString())
                            || field.equalsIgnoreCase("readOnly")){
                value.remove(field);
            }
        });
    }

    /**
     * Any key beginning with an underscore, such as "_owner", counts as a system property and is
     * excluded from the collected lists.
     */
    private boolean isSystemProperty(String key) {
    	if(key.startsWith("_"))
    		return true;
    	return false;
    }
}
