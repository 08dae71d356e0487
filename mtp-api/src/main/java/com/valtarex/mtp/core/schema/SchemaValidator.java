package com.valtarex.mtp.core.schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collection;
import java.util.List;

/**
 * A class to represent a validator of Schema JSON data.
 */
public interface SchemaValidator
{
    /**
     * Level given to validateJson and isJsonValid to say which kind of request or operation the
     * data is checked for. These constants are compared by identity, and also by name() and
     * ordinal() if a caller uses them. Renaming a constant changes its name(), and reordering or
     * inserting one changes the ordinals of those after it. Any code that stores, parses or
     * switches on these values sees that change.
     */
    public static enum ValidationLevel { READ, CREATE, UPDATE, POST, POST_IN_MEMORY, PUT, PATCH };

    /**
     * Ensures that the passed schema is valid against the META-schema.
     * 
     * @param schema
     * @return the result returned by validator
     */
    public JsonNode validateSchema(ObjectNode schema);

    /**
     * Ensures that the passed schema adheres to the new schema conditions, while ensuring that if a schema property exists in the originalSchema, then it cannot be modified.
     * 
     * @param newSchema The new schema
     * @param persistedRelationshipReferences the list of persisted references from other services
     * @return the result returned by validator
     */
    public JsonNode validateSchemaUpdate(ObjectNode newSchema, Collection<String> persistedRelationshipReferences);

    /**
     * Ensures that the referenced schema property can be deleted, no delete is possible if the schema property is referenced by any other schema.
     * 
     * @param schema is the service schema
     * @param persistedRelationshipReferences the list of persisted references from other services
     */
    public void validateSchemaDelete(ObjectNode schema, Collection<String> persistedRelationshipReferences);

    /**
     * Ensures that the JSON data is valid with regard to the schema.
     * 
     * @param schema JSON Schema
     * @param data JSON data
     * @param level the validation level
     */
    public void validateJson(JsonNode schema, JsonNode data, ValidationLevel level);

    /**
     * Ensures that the JSON data is valid with regard to the schema.
     * 
     * @param serviceName name of REST service
     * @param data JSON data
     * @param level the validation level
     */
    public void validateJson(String serviceName, JsonNode data, ValidationLevel level);

    /**
     * Checks that the JSON data is valid with regard to the schema.
     * 
     * @param serviceName name of REST service
     * @param data JSON data
     * @param level the validation level
     * @return true if valid
     */
    public boolean isJsonValid(String serviceName, JsonNode data, ValidationLevel level);

    /**
     * Processes JSON data based on an internal properties in a schema.
     * 
     * @param originalJson JSON Data that should be updated
     * @param schema JSON Schema with internal properties
     */
    public void updateInternalProperties(JsonNode originalJson, JsonNode schema);

    /**
     * Removes all internal properties from JSON data.
     * 
     * @param originalJson JSON Data that should be updated
     */
    public void removeInternalProperties(JsonNode originalJson);

    /**
     * Removes all 'transient' properties from JSON data.
     *
     * @param originalJson JSON Data that should be updated
     * @param schema is the service JSON schema
     */
    public void removeTransientProperties(JsonNode originalJson, JsonNode schema);

    /**
     * Removes all 'writeOnly' properties from JSON data.
     *
     * @param originalJson JSON Data that should be updated
     * @param schema is the service JSON schema
     */
    public void removeWriteOnlyProperties(JsonNode originalJson, JsonNode schema);

    /**
     * Checks the 'final' properties from JSON data for updates.
     * 
     * @param originalJson JSON Data that should be updated
     * @param newJson is the new json data
     * @param schema is the service JSON schema
     */
    public void verifyFinalProperties(JsonNode originalJson, JsonNode newJson, JsonNode schema);

    /**
     * Removes all 'final' properties from JSON data for updates.
     * 
     * @param originalJson JSON Data that should be updated
     * @param schema is the service JSON schema
     */
    public void removeFinalProperties(JsonNode originalJson, JsonNode schema);

    /**
     * Merges sets any missing 'final' properties from the existing data to the new JSON object.
     * 
     * @param originalJson JSON Data that should be updated
     * @param existingJson is the current data of the object
     * @param newJson is the new json data from which final properties are removed from
     */
    public void mergeFinalProperties(JsonNode originalJson, JsonNode existingJson, JsonNode newJson);

    /**
     * Removes all 'calculatedRead' properties from JSON data.
     * 
     * @param originalJson JSON Data that should be updated
     * @param schema to process the calculatedRead properties
     */
    public void removeCalculatedReadProperties(JsonNode originalJson, JsonNode schema);

    /**
     * Removes all read-only properties from reqPayloadJson.
     *
     * @param reqPayloadJson JSON Data that should be updated
     * @param schema JSON Schema that can contain the internal properties
     */
    public void removeReadOnlyProperties(JsonNode reqPayloadJson, JsonNode schema);

    /**
     * Encrypts properties in data according to schema.
     * 
     * @param originalJson JSON Data to encrypt
     * @param schema JSON Schema with propeties that are encryptable
     */
    public void encryptEncryptableProperties(JsonNode originalJson, JsonNode schema);

    /**
     * Populates properties with default values if properties are undefined.
     * 
     * @param originalJson JSON Data to populate
     * @param schema JSON Schema with default values
     */
    public void populateUndefinedPropertiesWithDefaults(JsonNode originalJson, JsonNode schema);

    /**
     * Populates writeOnly properties into originalJson taken from originalJson and existingJson.
     * 
     * @param originalJson JSON Data to populate
     * @param existingJson is the current data of the json object
     * @param schema of the object
     */
    public void populateWriteOnlyProperties(JsonNode originalJson, JsonNode existingJson, JsonNode schema);

    /**
     * Decrypts properties in data according to schema.
     * 
     * @param originalJson JSON Data to decrypt
     * @param schemas JSON Schemas with properties that are encryptable
     */
    public void decryptEncryptableProperties(JsonNode originalJson, List<JsonNode> schemas);
}
