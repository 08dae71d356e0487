/*
 * Builds and holds a JSON Schema validator, based on draft v4 and extended with custom keywords
 * and formats, for schema definitions and for data checked against them, plus helpers that edit
 * data along dotted property paths that schemas list. reset() must run before any validation: it
 * clears every cached piece, preloads the two core schemas, walks the platform schema to fill the
 * merge-info cache, builds a keyword library from that cache, and creates the factory, syntax
 * validator, JsonPath configuration and reserved-key rules used later. Schema validation merges a
 * definition, checks its syntax and business rules, and returns the merged form. Data validation
 * compiles merged schemas once per id into a concurrent map and drops warning-level messages from
 * failure reports. The remaining methods read path lists such as _finalProperties or
 * _encryptableProperties from a schema and then remove, fill, compare or encrypt the matching
 * values in data nodes.
 */
package com.valtarex.mtp.core.schema;

import com.valtarex.mtp.core.metadatadefinition.coreschemas.CoreSchemasCache;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreJsonSchemaValidationRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.format.IpV4CidrFormatAttribute;
import com.valtarex.mtp.core.schema.format.IpV6CidrFormatAttribute;
import com.valtarex.mtp.core.schema.format.ZoneIdFormatAttribute;
import com.valtarex.mtp.core.schema.keyword.ModifierDigester;
import com.valtarex.mtp.core.schema.keyword.ModifierSyntaxChecker;
import com.valtarex.mtp.core.schema.keyword.ModifierValidator;
import com.valtarex.mtp.core.schema.keyword.ReadOnlyDigester;
import com.valtarex.mtp.core.schema.keyword.ReadOnlySyntaxChecker;
import com.valtarex.mtp.core.schema.keyword.ReadOnlyValidator;
import com.valtarex.mtp.core.schema.keyword.RedfishReadonlyDigester;
import com.valtarex.mtp.core.schema.keyword.RedfishReadonlySyntaxChecker;
import com.valtarex.mtp.core.schema.keyword.RedfishReadonlyValidator;
import com.valtarex.mtp.core.schema.keyword.RequiredKeywordValidator;
import com.valtarex.mtp.core.schema.keyword.ValidationContext;
import com.valtarex.mtp.core.security.crypto.EncryptDecryptUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.cfg.ValidationConfiguration;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.draftv4.RequiredSyntaxChecker;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.helpers.TypeOnlySyntaxChecker;
import com.github.fge.jsonschema.core.load.configuration.LoadingConfiguration;
import com.github.fge.jsonschema.core.load.configuration.LoadingConfigurationBuilder;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.core.util.AsJson;
import com.github.fge.jsonschema.keyword.digest.draftv4.RequiredDigester;
import com.github.fge.jsonschema.library.DraftV4Library;
import com.github.fge.jsonschema.library.Keyword;
import com.github.fge.jsonschema.library.Library;
import com.github.fge.jsonschema.library.LibraryBuilder;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.github.fge.jsonschema.main.JsonSchemaFactoryBuilder;
import com.github.fge.jsonschema.processors.syntax.SyntaxValidator;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.JsonPathException;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Spring component; every field set up in reset() is null until reset() runs, and clear() sets it
 * back to null, so validation calls made before reset(), or while it runs, have no factory or
 * validator to use.
 */
@Component
public class SchemaManager implements SchemaValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaManager.class);

    /**
     * Built by reset() with the preloaded core schemas and the extended keyword library;
     * getJsonSchema() compiles data schemas with it.
     */
    private JsonSchemaFactory schemaFactory;
    /**
     * Taken from schemaFactory, so it checks schema syntax with the same extended library that
     * data validation uses.
     */
    private SyntaxValidator syntaxValidator;
    /**
     * JsonPath settings for the reserved-key scan only; getValueByPath() uses JsonPath defaults
     * instead.
     */
    private Configuration jsonPathConfiguration;
    /**
     * Rules applied by validateNoReservedKeys() to non-platform schemas, rebuilt on each reset().
     */
    private List<UnsupportedKey> unsupportedKeys;
    /**
     * Compiled schemas keyed by their id property; entries stay until reset() or
     * removeSchemaById(), so a changed definition keeps its old compiled form until its id is
     * removed.
     */
    private Map<String, JsonSchema> schemas = new ConcurrentHashMap<>();

    @Autowired
    SchemaUtils schemaUtils;

    @Autowired
    SchemaMerge schemaMerge;

    @Autowired
    SchemaReferenceResolver schemaReferenceResolver;

    @Autowired
    SchemaMergeInfoCache schemaMergeInfoCache;

    @Autowired
    CoreSchemasCache coreSchemasCache;

    /**
     * Used only to turn values read by JsonPath (maps, lists, scalars) back into JsonNode trees in
     * mergeProperties().
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The {0} and {1} slots receive serviceType and repositoryType, in that order.
     */
    private static final String INCOMPATIBLE_TYPES = "Incompatible serviceType {0} and repositoryType {1}.";

    /**
     * Rebuilds every piece of validation state from the core schemas held by coreSchemasCache;
     * call it at start-up and again whenever those schemas change.
     */
    public void reset() {
        clear();

        schemaMergeInfoCache.reset();

        LoadingConfigurationBuilder builder = LoadingConfiguration.newBuilder();
        try {
            // Each core schema is preloaded under its own id so that references to that id resolve
            // to the cached copy; a schema without an id cannot be registered, so reset() stops
            // here.
            JsonNode id = getPlatformSchema().get("id");
            if (id == null) {
                LOGGER.error("Unable to locate id of platform schema.");
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
            }
            builder.preloadSchema(id.asText(), getPlatformSchema());
            id = getBaseSchema().get("id");
            if (id == null) {
                LOGGER.error("Unable to locate id of managed element schema.");
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
            }
            builder.preloadSchema(id.asText(), getBaseSchema());
        } catch (Exception e) {
            LOGGER.error("Unable load platform schema.", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        // Must run after schemaMergeInfoCache.reset() and before loadKeywordsFromSchema(), which
        // reads the entries cached here.
        cacheMergeSettings(getPlatformSchema());

        JsonSchemaFactoryBuilder factoryBuilder = JsonSchemaFactory.newBuilder().setLoadingConfiguration(builder.freeze());

        // Starts from an editable copy of the draft v4 keywords, so the custom keywords added
        // below extend the standard set.
        LibraryBuilder libraryBuilder = DraftV4Library.get().thaw();

        // Registers top-level platform property names as keywords, so schemas that set those
        // properties pass the syntax check as long as each value has the right type.
        loadKeywordsFromSchema(libraryBuilder);

        addReadOnlyKeyword(libraryBuilder);

        addModifierKeyword(libraryBuilder);

        // Runs after the draft v4 copy is taken, so the stock "required" keyword is swapped for
        // the project's validator while keeping the stock syntax check and digester.
        replaceRequiredKeyword(libraryBuilder);

        IpV6CidrFormatAttribute.addFormatAttribute(libraryBuilder);

        IpV4CidrFormatAttribute.addFormatAttribute(libraryBuilder);

        ZoneIdFormatAttribute.addFormatAttribute(libraryBuilder);

        // "isId" is checked only for being a boolean; with no digester or validator it has no
        // effect on data validation.
        Library library = libraryBuilder.addKeyword(Keyword.newBuilder("isId")
            .withSyntaxChecker(new TypeOnlySyntaxChecker("isId", NodeType.BOOLEAN))
            .freeze()).freeze();

        // Schemas whose $schema names the platform schema are handled with this extended library
        // rather than plain draft v4.
        ValidationConfiguration schemaValidationConfiguration = ValidationConfiguration.newBuilder()
            .setDefaultLibrary("http://valtarex.com/schemas/core-schema-v1", library)
            .freeze();
        schemaFactory = factoryBuilder.setValidationConfiguration(schemaValidationConfiguration).freeze();

        syntaxValidator = schemaFactory.getSyntaxValidator();

        // AS_PATH_LIST makes read() return the matching paths as strings, and SUPPRESS_EXCEPTIONS
        // turns a failed lookup into an empty result, so the reserved-key scan only has to test
        // for an empty list.
        jsonPathConfiguration = Configuration.builder()
            .jsonProvider(new com.jayway.jsonpath.spi.json.JacksonJsonProvider())
            .options(Option.AS_PATH_LIST,
                Option.SUPPRESS_EXCEPTIONS)
            .build();

        // The first four rules use a deep JsonPath scan, so they match the keyword at any nesting
        // depth.
        unsupportedKeys = new ArrayList<>();

        unsupportedKeys.add(new UnsupportedKey("additionalProperties", true, "$..additionalProperties", MtpCoreError.HTTP_BAD_REQUEST, null, 0, 0));
        unsupportedKeys.add(new UnsupportedKey("anyOf", true, "$..anyOf", MtpCoreError.HTTP_BAD_REQUEST, null, 0, 0));
        unsupportedKeys.add(new UnsupportedKey("oneOf", true, "$..oneOf", MtpCoreError.HTTP_BAD_REQUEST, null, 0, 0));
        unsupportedKeys.add(new UnsupportedKey("allOf", true, "$..allOf", MtpCoreError.HTTP_BAD_REQUEST, null, 0, 0));
        // A regex rule on the serialized schema: it matches any quoted name that starts with an
        // underscore and is followed by a colon, that is, an object key. Trimming 1 leading and 2
        // trailing characters turns "_foo": into _foo, which is then tested against the allowed
        // set.
        unsupportedKeys.add(new UnsupportedKey("_leadingUnderscore", false, "\"_[^\"]*\":", MtpCoreError.HTTP_BAD_REQUEST,
            new HashSet<>(Arrays.asList("_type", "_hierarchy", "_createdDateTime",  "_owner", "_createdBy",
                "_modifiedDateTime", "_modifiedBy", "_transientProperties", "_writeOnlyProperties")), 1, 2));
    }

    private JsonNode getPlatformSchema() {
        return coreSchemasCache.getCoreSchema();
    }

    private JsonNode getBaseSchema() {
        return coreSchemasCache.getManagedElementSchema();
    }

    /**
     * Empties the compiled-schema cache and drops the objects built by reset(), so the next
     * reset() starts from nothing.
     */
    private void clear() {
        schemas.clear();
        if (unsupportedKeys != null) {
            unsupportedKeys.clear();
            unsupportedKeys = null;
        }

        schemaFactory = null;
        syntaxValidator = null;
        jsonPathConfiguration = null;
    }

    /**
     * Registers two read-only keywords: "readOnly" and the lowercase "readonly". Each has its own
     * syntax checker, digester and validator class.
     */
    private void addReadOnlyKeyword(LibraryBuilder libraryBuilder) {
        Keyword readOnlyKeyword = Keyword.newBuilder("readOnly")
            .withSyntaxChecker(ReadOnlySyntaxChecker.getInstance())
            .withDigester(ReadOnlyDigester.getInstance())
            .withValidatorClass(ReadOnlyValidator.class)
            .freeze();

        libraryBuilder.addKeyword(readOnlyKeyword);

        Keyword redfishReadonlyKeyword = Keyword.newBuilder("readonly")
            .withSyntaxChecker(RedfishReadonlySyntaxChecker.getInstance())
            .withDigester(RedfishReadonlyDigester.getInstance())
            .withValidatorClass(RedfishReadonlyValidator.class)
            .freeze();

        libraryBuilder.addKeyword(redfishReadonlyKeyword);
    }

    private void addModifierKeyword(LibraryBuilder libraryBuilder) {
        Keyword modifierKeyword = Keyword.newBuilder("modifier")
            .withSyntaxChecker(ModifierSyntaxChecker.getInstance())
            .withDigester(ModifierDigester.getInstance())
            .withValidatorClass(ModifierValidator.class)
            .freeze();

        libraryBuilder.addKeyword(modifierKeyword);
    }

    /**
     * The keyword must be removed before it is added again; removing it first makes sure the
     * custom validator takes the place of the stock draft v4 one.
     */
    private void replaceRequiredKeyword(LibraryBuilder libraryBuilder) {
        libraryBuilder.removeKeyword("required");
        Keyword requiredKeyword = Keyword.newBuilder("required")
            .withSyntaxChecker(RequiredSyntaxChecker.getInstance())
            .withDigester(RequiredDigester.getInstance())
            .withValidatorClass(RequiredKeywordValidator.class)
            .freeze();

        libraryBuilder.addKeyword(requiredKeyword);
    }

    /**
     * Returns the merged schema. The checks run in this order: the $schema reference,
     * single-valued "type", merging, syntax against the extended library, reserved keys
     * (non-platform schemas only), handler sequence values, and finally the base properties of the
     * merged schema.
     */
    @Override
    public JsonNode validateSchema(ObjectNode schemaNode) {
        boolean isPlatformSchema = schemaUtils.isPlatformSchema(schemaNode);
        verifySchemaReferencedValid(schemaNode, isPlatformSchema);
        verifyMultipleTypesInSchema(schemaNode);

        JsonNode mergedSchema = schemaMerge.mergeSchema(schemaNode);

        ProcessingReport report = syntaxValidator.validateSchema(mergedSchema);

        // A platform schema fails only on errors, while any other schema fails on any report
        // message at all, warnings included.
        if (!report.isSuccess() || (!isPlatformSchema && report.iterator().hasNext())) {
            JsonNode nodeSchemaErrors = ((AsJson)report).asJson();
            LOGGER.info("Error validating JSON schema against platform schema:" + nodeSchemaErrors);
            throw new MtpCoreJsonSchemaValidationRuntimeException(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR, nodeSchemaErrors);
        }

        // Reserved keys are scanned in the unmerged schema, so underscore keys that come in
        // through merging are not reported.
        if (!isPlatformSchema) {
            validateNoReservedKeys(schemaNode);
        }

        schemaUtils.validateHandlerSequenceValues(schemaNode);

        validateBaseProperties((ObjectNode)mergedSchema);

        return mergedSchema;
    }

    /**
     * findValues collects every "type" value at every depth, so a single array-valued "type"
     * anywhere, such as ["string","null"], rejects the whole schema.
     */
    private void verifyMultipleTypesInSchema(JsonNode schemaNode) {
        List<JsonNode> typeValues = schemaNode.findValues("type");
        Iterator<JsonNode> typeValueIterator = typeValues.iterator();
        while (typeValueIterator.hasNext()) {
            JsonNode typeValue = typeValueIterator.next();
            if (typeValue.isArray()) {
                LOGGER.info("Multiple TYPE values found in the schema");
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MULTIPLE_TYPES_CONSTRAINT, typeValue.toString());
            }
        }
    }

    /**
     * A missing $schema is always rejected; a non-platform schema must also name exactly the
     * platform schema URI, compared as a whole string.
     */
    private void verifySchemaReferencedValid(JsonNode schemaNode, boolean isPlatformSchema) {
        // Ensure that schema has a $schema reference
        JsonNode schemaReference = schemaNode.get("$schema");
        if (schemaReference == null) {
            LOGGER.info("Missing $schema property in the schema");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MISSING_SCHEMA);
        }

        String schemaName = schemaReference.asText();
        // Ensure that a non-platform schema references the supported platform schema.
        if (!isPlatformSchema && "http://valtarex.com/schemas/core-schema-v1".compareTo(schemaName) != 0) {
            LOGGER.info("Invalid $schema.  Must be platform schema or extension of another definition.");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_UNSUPPORTED_SCHEMA, schemaName);
        }
    }

    /**
     * Runs every rule before failing, so the error lists all offending names as a comma-separated
     * string: rule names for JsonPath hits and the trimmed keys themselves for regex hits.
     */
    protected void validateNoReservedKeys(ObjectNode schemaNode) {
        List<String> unsupportedKeysFound = new ArrayList<>();
        String schemaString = schemaNode.toString();

        for (UnsupportedKey unsupportedKey : unsupportedKeys) {
            if (unsupportedKey.jsonPathSearch) {
                // With AS_PATH_LIST the result holds path strings such as
                // $['properties']['anyOf'], not the matched values.
                List<String> matchesFound = JsonPath.using(jsonPathConfiguration).parse(schemaString).read(unsupportedKey.searchString);
                if (!matchesFound.isEmpty()) {
                    LOGGER.info("Unsupported property '" + unsupportedKey.name + "' used in schema." + matchesFound);
                    unsupportedKeysFound.add(unsupportedKey.name);
                }
            } else {
                validateNoReservedKeysRegexSearch(schemaString, unsupportedKey, unsupportedKeysFound);
            }
        }

        if (!unsupportedKeysFound.isEmpty()) {
            LOGGER.info("Unsupported properties used in schema." + unsupportedKeysFound);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_UNSUPPORTED_PROPERTIES,
                StringUtils.collectionToCommaDelimitedString(unsupportedKeysFound));
        }
    }

    /**
     * Adds one entry per match, so a disallowed key that appears twice in the schema is listed
     * twice.
     */
    protected void validateNoReservedKeysRegexSearch(String schemaString, UnsupportedKey unsupportedKey, List<String> unsupportedKeysFound) {
        Pattern regex = Pattern.compile(unsupportedKey.searchString);
        Matcher m = regex.matcher(schemaString);
        while (m.find()) {
            // The trims cut the quote and the quote-colon from each match; for the underscore
            // rule, "_owner": becomes _owner, which is in the allowed set and is therefore
            // skipped.
            String matching = schemaString.substring(m.start() + unsupportedKey.matchLeadingTrim, m.end() - unsupportedKey.matchTrailingTrim);
            if (unsupportedKey.allowedMatches == null || !unsupportedKey.allowedMatches.contains(matching)) {
                unsupportedKeysFound.add(matching);
                LOGGER.info("Unsupported property '" + unsupportedKey.name + "' used in schema. " + matching);
            }
        }
    }

    /**
     * Checks the merged schema's extension properties by definitionType: "service" and "model"
     * each have their own rules, and any other type gets no checks here.
     */
    protected void validateBaseProperties(ObjectNode schemaNode) {
        String definitionType = schemaUtils.getStringPropertyValue(schemaNode, "definitionType", true);

        if ("service".compareTo(definitionType) == 0) {
            // The return values of several of these lookups are discarded; the calls are made only
            // for the checks that the true flag asks schemaUtils to perform.
            JsonNode modelConfiguration = schemaUtils.getPropertyNode(schemaNode, "modelConfiguration", true);
            JsonNode serviceConfiguration = schemaUtils.getPropertyNode(schemaNode, "serviceConfiguration", true);
            schemaUtils.getStringPropertyValue((ObjectNode) modelConfiguration, "modelType", true);
            schemaUtils.getStringPropertyValue((ObjectNode) serviceConfiguration, "path", true);
            schemaUtils.getStringPropertyValue((ObjectNode) serviceConfiguration, "serviceExposed", true);

            // A repository collection is needed only when serviceType is absent or "synchronous";
            // for example, "asynchronous" skips the check.
            String serviceType = schemaUtils.getStringPropertyValue((ObjectNode) serviceConfiguration, "serviceType", false);
            if (serviceType == null || "synchronous".compareTo(serviceType) == 0) {
                JsonNode repositoryConfiguration = schemaUtils.getPropertyNode((ObjectNode) serviceConfiguration, "repositoryConfiguration", true);
                schemaUtils.getStringPropertyValue((ObjectNode) repositoryConfiguration, "collection", true);
            }

            validateServiceAndRepositoryTypes((ObjectNode) serviceConfiguration);
       }

        if ("model".compareTo(definitionType) == 0) {
            // A model definition must carry modelConfiguration.modelType and must not carry
            // serviceConfiguration at all.
            JsonNode modelConfiguration = schemaUtils.getPropertyNode(schemaNode, "modelConfiguration", true);
            schemaUtils.getStringPropertyValue((ObjectNode) modelConfiguration, "modelType", true);

            JsonNode serviceConfiguration = schemaUtils.getPropertyNode(schemaNode, "serviceConfiguration", false);
            if (serviceConfiguration != null) {
                LOGGER.info("serviceConfiguration not allowed in model definitions (non services)." + schemaNode);
                throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_INVALID_EXTENSION_PROPERTY, "serviceConfiguration");
            }
        }
    }

    /**
     * Returns without checking when serviceType, repositoryConfiguration or repositoryType is
     * absent. A serviceType other than the three tested below accepts any repositoryType.
     */
    protected void validateServiceAndRepositoryTypes(ObjectNode serviceConfiguration) {
        String serviceType = schemaUtils.getStringPropertyValue(serviceConfiguration, "serviceType", false);
        if (serviceType == null) {
            return;
        }
        JsonNode repositoryConfiguration = schemaUtils.getPropertyNode(serviceConfiguration, "repositoryConfiguration", false);
        if (repositoryConfiguration == null) {
            return;
        }
        String repositoryType = schemaUtils.getStringPropertyValue((ObjectNode) repositoryConfiguration, "repositoryType", false);
        if (repositoryType == null) {
            return;
        }

        // Synchronous services reject the asynchronous and mapListener repositories; every other
        // repositoryType is accepted.
        if ("synchronous".compareTo(serviceType) == 0
            && ("asynchronous".compareTo(repositoryType) == 0 ||
                "mapListener".compareTo(repositoryType) == 0)) {
            LOGGER.info(INCOMPATIBLE_TYPES, serviceType, repositoryType);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_INCOMPATIBLE_SERVICE_REPOSITORY_TYPE, serviceType, repositoryType);
        }
        // Asynchronous services accept only the asynchronous repository, and listener services,
        // below, accept only mapListener.
        if ("asynchronous".compareTo(serviceType) == 0
            && "asynchronous".compareTo(repositoryType) != 0) {
            LOGGER.info(INCOMPATIBLE_TYPES, serviceType, repositoryType);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_INCOMPATIBLE_SERVICE_REPOSITORY_TYPE, serviceType, repositoryType);
        }
        if ("listener".compareTo(serviceType) == 0
            && "mapListener".compareTo(repositoryType) != 0) {
            LOGGER.info(INCOMPATIBLE_TYPES, serviceType, repositoryType);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_INCOMPATIBLE_SERVICE_REPOSITORY_TYPE, serviceType, repositoryType);
        }
    }

    /**
     * Compiles a schema only the first time its id is seen. Get and put are separate steps, so two
     * threads may both compile the same id, and the last put wins.
     */
    private JsonSchema getJsonSchema(JsonNode schemaNode) throws ProcessingException {
        String schemaId = schemaUtils.getStringPropertyValue((ObjectNode) schemaNode, "id", true);
        JsonSchema schema = schemas.get(schemaId);
        if (schema == null) {
            schema = schemaFactory.getJsonSchema(schemaNode);
            schemas.put(schemaId, schema);
        }
        return schema;
    }

    /**
     * Validates a changed definition and then re-validates each dependent definition while the
     * update context is active; any failure in a dependent rejects the update, and the context is
     * always removed in finally.
     */
    public JsonNode validateSchemaUpdate(ObjectNode schemaNode, Collection<String> dependencies) {
        JsonNode mergedSchema = null;

        try {
            SchemaUpdateContext.setContext();
            JsonNode schemaNodeCopy = schemaUtils.deepCopy(schemaNode);
            // Works on a copy so that stripping the managed-element properties does not change the
            // caller's node.
            removeInternalProperties(schemaNodeCopy);
            mergedSchema = validateSchema((ObjectNode)schemaNodeCopy);

            // The merged result is put into the update context's merge cache under its id before
            // the dependents are re-validated.
            Map<String, JsonNode> mergeCache = SchemaUpdateContext.getContext();
            mergeCache.put(mergedSchema.get("id").asText(), mergedSchema);
            // force merge on all dependent schemas
            for (String schemaId : dependencies) {
                JsonNode schema = schemaUtils.findSchemaById(schemaId);
                if (schema == null) {
                    LOGGER.error("Definition not found for schema id that has been identified as dependent on schema being updated: " + schemaId);
                    throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
                }
                JsonNode dependentSchema = schemaUtils.deepCopy(schema);
                removeInternalProperties(dependentSchema);
                validateSchema((ObjectNode) dependentSchema);
            }
        } finally {
            SchemaUpdateContext.removeContext();
        }
        return mergedSchema;
    }

    /**
     * Like validateSchemaUpdate, except that the deleted id is put into the merge cache with a
     * null value before the dependents are re-validated.
     */
    public void validateSchemaDelete(ObjectNode schemaNode, Collection<String> dependencies) {
        try {
            SchemaUpdateContext.setContext();
            Map<String, JsonNode> mergeCache = SchemaUpdateContext.getContext();
            mergeCache.put(schemaNode.get("id").asText(), null);
            // force merge on all dependent schemas
            for (String schemaId : dependencies) {
                JsonNode schema = schemaUtils.findSchemaById(schemaId);
                if (schema == null) {
                    LOGGER.error("Definition not found for schema id that has been identified as dependent on schema being deleted: " + schemaId);
                    throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
                }
                JsonNode dependentSchema = schemaUtils.deepCopy(schema);
                removeInternalProperties(dependentSchema);
                validateSchema((ObjectNode) dependentSchema);
            }
        } finally {
            SchemaUpdateContext.removeContext();
        }
    }

    /**
     * Resolves the merged schema by id, rejects null data, and then hands off to the node-based
     * overload.
     */
    @Override
    public void validateJson(String schemaId, JsonNode dataNode, ValidationLevel validationLevel) {
        JsonNode schemaNode = schemaMerge.findMergedSchemaById(schemaId);
        if (schemaNode == null) {
            LOGGER.error("Unable to find schema {} ", schemaId);
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_UNABLE_TO_FIND_SCHEMA);
        }
        if (dataNode == null) {
            LOGGER.error("Null data cannot be validated. ");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_VALIDATION_MISSING_PROPERTY, "data");
        }
        validateJson(schemaNode, dataNode, validationLevel);
    }

    /**
     * Throws with the error report, warnings removed, when validation fails. ValidationContext
     * carries the validation level into the custom keyword validators and is removed in finally,
     * so the level does not carry over to later calls.
     */
    @Override
    public void validateJson(JsonNode schemaNode, JsonNode dataNode, ValidationLevel validationLevel) {
        // Platform schema documents given as data are not validated at all.
        if (schemaUtils.isPlatformSchema(dataNode)) {
            return;
        }
        // When the data is itself a schema, its "properties" and "definitions" are removed from a
        // copy, so only its top-level settings are checked and the caller's node stays whole.
        if (schemaUtils.isSchema(dataNode)) {
            ObjectNode workingNode  = (ObjectNode) schemaUtils.deepCopy(dataNode);
            workingNode.remove("properties");
            workingNode.remove("definitions");
            dataNode = workingNode;
        }
        ProcessingReport report;
        try {
            JsonSchema schema = getJsonSchema(schemaNode);
            ValidationContext.setContext(validationLevel);
            report = schema.validate(dataNode);
            if (!report.isSuccess()) {
                JsonNode nodeSchemaErrors = ((AsJson) report).asJson();
                // Only entries whose level is "warning" are dropped; the remaining errors go into
                // the exception.
                removeWarnings((ArrayNode)nodeSchemaErrors);
                LOGGER.error("Error validating JSON value against schema. Errors: {} ", nodeSchemaErrors);
                throw new MtpCoreJsonSchemaValidationRuntimeException(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR, nodeSchemaErrors);
            }
        } catch (ProcessingException e) {
            LOGGER.error("Error parsing JSON schema provided.", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.SCHEMA_PROCESSING_ERROR);
        } finally {
            ValidationContext.removeContext();
        }
    }

    /**
     * Follows the same steps as validateJson but returns false for a missing schema or data, for a
     * processing error or for an invalid result, and returns true for platform schema data.
     */
    @Override
    public boolean isJsonValid(String schemaId, JsonNode dataNode, ValidationLevel validationLevel) {
        JsonNode schemaNode = schemaMerge.findMergedSchemaById(schemaId);
        if (schemaNode == null || dataNode == null) {
            return false;
        }
        if (schemaUtils.isPlatformSchema(dataNode)) {
            return true;
        }
        if (schemaUtils.isSchema(dataNode)) {
            ObjectNode workingNode  = (ObjectNode) schemaUtils.deepCopy(dataNode);
            workingNode.remove("properties");
            workingNode.remove("definitions");
            dataNode = workingNode;
        }
        ProcessingReport report;
        try {
            JsonSchema schema = getJsonSchema(schemaNode);
            ValidationContext.setContext(validationLevel);
            report = schema.validate(dataNode);
            return report.isSuccess();
        } catch (ProcessingException e) {
            LOGGER.info("Error parsing JSON schema provided.", e);
            return false;
        } finally {
            ValidationContext.removeContext();
        }
    }

    /**
     * For each top-level property of the managed-element schema found in the previous data, the
     * previous node is put into the current data, replacing its value. Properties missing from the
     * previous data keep whatever the current data has; the current data must be an ObjectNode.
     */
    @Override
    public void updateInternalProperties(JsonNode currentDataNode, JsonNode previousDataNode) {
        JsonNode properties = getBaseSchema().path("properties");
        if (properties.isMissingNode()) {
            LOGGER.error("Unable to locate properties of managed element schema.");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        Iterator<Map.Entry<String, JsonNode>> fields = properties.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();

            JsonNode previous = previousDataNode.path(key);
            if (!previous.isMissingNode()) {
                ((ObjectNode)currentDataNode).set(key, previous);
            }
        }
    }

    /**
     * Removes every top-level property named in the managed-element schema, which keeps these
     * system-set values out of the data.
     */
    @Override
    public void removeInternalProperties(JsonNode currentDataNode) {
        JsonNode properties = getBaseSchema().path("properties");
        if (properties.isMissingNode()) {
            LOGGER.error("Unable to locate properties of managed element schema.");
            throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_PROCESSING_ERROR);
        }

        Iterator<Map.Entry<String, JsonNode>> fields = properties.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();

            ((ObjectNode)currentDataNode).remove(key);
        }
    }

    @Override
    public void removeTransientProperties(JsonNode schemaNode, JsonNode dataNode) {
        removeProperties(schemaNode, dataNode, "_transientProperties", false);
    }

    @Override
    public void removeWriteOnlyProperties(JsonNode schemaNode, JsonNode dataNode) {
        removeProperties(schemaNode, dataNode, "_writeOnlyProperties", false);
    }

    /**
     * For each path in _finalProperties, data must not change a value the stored entity already
     * has. Paths with "[]" are skipped. If both sides have a value, the values must be equal. If
     * only one side has it, the other side must also lack the parent: for "a.b" with entity
     * {"a":{"b":1}}, data {"a":{}} fails and data {} passes. A top-level path present on only one
     * side is allowed.
     */
    @Override
    public void verifyFinalProperties(JsonNode schemaNode, JsonNode dataNode, JsonNode entityNode) {
        if (schemaNode == null || !schemaNode.isObject()) {
            return;            
        }
        
        ArrayNode propertyArray = schemaUtils.getArray((ObjectNode) schemaNode, "_finalProperties", false);
        if (propertyArray == null) {
            return;
        }
        
        // Both nodes are serialized once, before the loop, because getValueByPath parses a JSON
        // string on each lookup.
        String dataString = dataNode.toString();
        String entityString = entityNode.toString();
        
        for (int i = 0; i < propertyArray.size(); i++) {
            String propertyPath = propertyArray.get(i).textValue();
            if (propertyPath.indexOf("[]") >= 0) {
                continue;
            }
            Object dataValue = getValueByPath(dataString, propertyPath, MissingNode.getInstance());
            Object entityValue = getValueByPath(entityString, propertyPath, MissingNode.getInstance());

            // The MissingNode singleton serves as a "not found" marker that differs from a JSON
            // null, which getValueByPath returns as null.
            if (dataValue != MissingNode.getInstance() && entityValue != MissingNode.getInstance()) {
                if (!valueEqual(dataValue, entityValue)) {
                    LOGGER.info("Data value different for final property. " + propertyPath);  
                    throw new MtpCoreRuntimeException(MtpCoreError.DATA_VALIDATION_FINAL_PROPERTY_DIFFERENT, propertyPath);                    
                }                 
            } else { 
                // startOfLast is the position of the last dot; a value of 0 or less means the path
                // has no parent segment.
                int startOfLast = propertyPath.lastIndexOf(".");
                if (entityValue != MissingNode.getInstance() && startOfLast > 0) {
                    // The entity value exists but the data doesn't; this is only allowed when the data lacks the parent too
                    dataValue = getValueByPath(dataString, propertyPath.substring(0, startOfLast), MissingNode.getInstance());
                    if (dataValue != MissingNode.getInstance()) {
                        LOGGER.info("Data value different for final property. " + propertyPath);
                        throw new MtpCoreRuntimeException(MtpCoreError.DATA_VALIDATION_FINAL_PROPERTY_DIFFERENT, propertyPath);
                    }
                } else if (dataValue == MissingNode.getInstance() || startOfLast <= 0) {
                    // Data value doesn't exist or the property does not have a parent, so nothing is checked
                    continue;
                } else {
                    // The data value exists but the entity value doesn't; this is only allowed when the entity lacks the parent too
                    entityValue = getValueByPath(entityString, propertyPath.substring(0, startOfLast), MissingNode.getInstance());
                    if (entityValue != MissingNode.getInstance()) {
                        LOGGER.info("Data value different for final property. " + propertyPath);
                        throw new MtpCoreRuntimeException(MtpCoreError.DATA_VALIDATION_FINAL_PROPERTY_DIFFERENT, propertyPath);
                    }
                }
            }
        }
    }
    
    /**
     * Reads "$." plus the dotted path with the default JsonPath configuration. An absent path
     * returns the caller's marker; any other JsonPath error returns null, as does a JSON null
     * value.
     */
    private Object getValueByPath(String data, String propertyPath, Object pathNotFoundValue) {
        Object value = null;
        try {
            value = JsonPath.parse(data).read("$." + propertyPath);
        } catch (PathNotFoundException e) {
            LOGGER.debug("Incoming data {} did not contain the property path {}: {}", data, propertyPath);
            return pathNotFoundValue;
        } catch (JsonPathException e) {
            LOGGER.warn("Error in getValueByPath(data='{}', propertyPath='{}'", data, propertyPath, e);
            value = null;
        }
        return value;
    }
    
    /**
     * Null only equals null. Other values compare with equals, except that two ArrayLists also
     * count as equal when they hold the same items in any order.
     */
    protected boolean valueEqual(Object dataValue, Object entityValue) {
        if ((dataValue == null && entityValue != null) ||
            (dataValue != null && entityValue == null)) {
            return false;
        }
        if ((dataValue == null && entityValue == null) ||
            (dataValue.equals(entityValue))) {
            return true;            
        }
        if ((dataValue instanceof ArrayList) &&
            (entityValue instanceof ArrayList)) {
            if (compareArrayList((ArrayList<Object>)dataValue, (ArrayList<Object>)entityValue)) {
                return true;
            }
        } 
       
        return false;
    }

    /**
     * Compares two arrays to see if they contain the same items. Order does not matter.
     * Removes the items from array2 as it finds them in array1.
     * If all items removed successfully, the two arrays contain the same items.
     * 
     * @param array1
     * @param array2
     * @return 
     */
    protected boolean compareArrayList(ArrayList<Object> array1, ArrayList<Object> array2) {
        // Trace: [1,2] against [2,1] removes 1, then 2, leaving an empty list, so the result is
        // true. [1,1] against [1,2] removes one 1, then finds no second 1, so the result is false.
        // array2 comes from a fresh parse in getValueByPath, so emptying it touches no JSON node.
        int index1 = 0;
        while(index1 < array1.size()) {
            if (!array2.remove(array1.get(index1))) {
                return false;
            }
            index1++;
        }

        if (array2.isEmpty()) {
            return true;            
        } 
        
        return false;
    }
    
    /**
     * Copies final values from the stored entity into the data, but only where the data lacks
     * them; existing data values are kept.
     */
    @Override
    public void mergeFinalProperties(JsonNode schemaNode, JsonNode dataNode, JsonNode entityNode) {
        mergeProperties(schemaNode, dataNode, entityNode, "_finalProperties");
    }

    @Override
    public void populateWriteOnlyProperties(JsonNode schemaNode, JsonNode dataNode, JsonNode entityNode) {
        mergeProperties(schemaNode, dataNode, entityNode, "_writeOnlyProperties");
    }

    /**
     * For each path without "[]" whose entity value is present and not null, the value is
     * converted to a JsonNode and added through processAllProperties with addDefault true, so
     * nothing already in the data is overwritten.
     */
    protected void mergeProperties(JsonNode schemaNode, JsonNode dataNode, JsonNode entityNode, String arrayName) {
        if (schemaNode == null || !schemaNode.isObject()) {
            return;
        }
        
        String entityString = entityNode.toString();
        ArrayNode propertyArray = schemaUtils.getArray((ObjectNode) schemaNode, arrayName, false);
        if (propertyArray == null) {
            return;
        }
        for (int i = 0; i < propertyArray.size(); i++) {
            String propertyPath = propertyArray.get(i).textValue();
            if (propertyPath.indexOf("[]") >= 0) {
                continue;
            }

            // Passing null as the not-found marker means that a missing path and a JSON null are
            // both skipped.
            Object entityValue = getValueByPath(entityString, propertyPath, null);
            if (entityValue != null) {
                String[] nodeNames = propertyPath.split("\\.");
                JsonNode value = MAPPER.convertValue(entityValue, JsonNode.class);
                processAllProperties(true, dataNode, nodeNames, 0, value);
            }
        }
    }

    @Override
    public void removeFinalProperties(JsonNode schemaNode, JsonNode dataNode) {
        removeProperties(schemaNode, dataNode, "_finalProperties", true);
    }

    /**
     * Removes the compiled schema for an id so that the next validation compiles the current
     * definition again; returns the removed entry, or null.
     */
    public JsonSchema removeSchemaById(String id) {
        Assert.notNull(id, "Id must not be null!");

        return schemas.remove(id);
    }

    @Override
    public void removeCalculatedReadProperties(JsonNode schemaNode, JsonNode dataNode) {
        removeProperties(schemaNode, dataNode, "_calculatedReadProperties", false);
    }

    @Override
    public void removeReadOnlyProperties(JsonNode schemaNode, JsonNode dataNode) {
        removeProperties(schemaNode, dataNode, "_readOnlyProperties", false);
    }

    /**
     * Removes from the data each path listed in the schema's named array. Only the
     * _finalProperties caller sets skipArrays; for the others, segments such as "items[]" make the
     * removal apply to every array element.
     */
    private void removeProperties(JsonNode schemaNode, JsonNode dataNode, String arrayName, boolean skipArrays) {
        if (schemaNode == null || !schemaNode.isObject()) {
            return;            
        }
        
        ArrayNode propertyArray = schemaUtils.getArray((ObjectNode) schemaNode, arrayName, false);
        if (propertyArray == null) {
            return;
        }
        for (int i = 0; i < propertyArray.size(); i++) {
            String propertyPath = propertyArray.get(i).textValue();
            if (skipArrays && propertyPath.indexOf("[]") >= 0) {
                continue;
            }
            String[] nodeNames = propertyPath.split("\\.");
            processAllProperties(false, dataNode, nodeNames, 0, null);
        }
    }

    /**
     * Decrypts the _encryptableProperties paths in each content entry, changing those nodes in
     * place.
     */
    @Override
    public void decryptEncryptableProperties(JsonNode schemaNode, List<JsonNode> content) {
        if (schemaNode == null || !schemaNode.isObject()) {
            return;
        }

        ArrayNode propertyArray = schemaUtils.getArray((ObjectNode) schemaNode, "_encryptableProperties", false);
        if (propertyArray == null) {
            return;
        }

        for (JsonNode entry : content) {
            for (int i = 0; i < propertyArray.size(); i++) {
                String propertyPath = propertyArray.get(i).textValue();
                String[] nodeNames = propertyPath.split("\\.");
                cryptAllProperties(entry, nodeNames, 0, false);
            }
        }
    }

    /**
     * Encrypts the _encryptableProperties paths of a single data node in place.
     */
    @Override
    public void encryptEncryptableProperties(JsonNode schemaNode, JsonNode dataNode) {
        if (schemaNode == null || !schemaNode.isObject()) {
            return;
        }

        ArrayNode propertyArray = schemaUtils.getArray((ObjectNode) schemaNode, "_encryptableProperties", false);
        if (propertyArray == null) {
            return;
        }

        for (int i = 0; i < propertyArray.size(); i++) {
            String propertyPath = propertyArray.get(i).textValue();
            String[] nodeNames = propertyPath.split("\\.");
            cryptAllProperties(dataNode, nodeNames, 0, true);
        }
    }

    /**
     * Walks the dotted path and replaces the leaf's text with its encrypted or decrypted form. A
     * segment ending in "[]" after at least one character, such as "keys[]", recurses into each
     * array element from the next segment. After that, the walk reaches the array itself, which is
     * not an object, so the tail step does nothing for it.
     */
    private void cryptAllProperties(JsonNode currentData, String[] nodeNames, int currentIndex, boolean encryptProperty) {
        JsonNode current = currentData;

        if (nodeNames.length > currentIndex) {
            for (int nodeNameIndex = currentIndex; current != null && nodeNameIndex < nodeNames.length - 1; nodeNameIndex++) {
                String nodeName = nodeNames[nodeNameIndex];
                int arrayIndicator = nodeName.indexOf("[]");
                // arrayIndicator > 0 requires a name before "[]"; a segment that is only "[]" is
                // looked up as a plain field name.
                if (arrayIndicator > 0) {
                    nodeName = nodeName.substring(0, arrayIndicator);
                }
                current = current.get(nodeName);
                // array
                if (arrayIndicator > 0) {
                    if (current != null && current.isArray()) {
                        Iterator<JsonNode> arrayItr = current.elements();
                        while (arrayItr.hasNext()) {
                            JsonNode arrayEntry = arrayItr.next();
                            cryptAllProperties(arrayEntry, nodeNames, nodeNameIndex+1, encryptProperty);
                        }
                    }
                }
            }
        }
        
        // The leaf is handled only when its parent is an object; missing and null leaves give a
        // null value from asText(null) and are left alone.
        if (current != null && current.isObject()) {
            String lastName = nodeNames[nodeNames.length - 1];
            String propertyValue = current.path(lastName).asText(null);
            if (propertyValue == null) {
                return;
            }
            String adjustedProperty = null;
            if (encryptProperty) {
                adjustedProperty = EncryptDecryptUtil.encrypt(propertyValue);
            } else {
                adjustedProperty =  EncryptDecryptUtil.decrypt(propertyValue);
            }
            ((ObjectNode)current).set(lastName, new TextNode(adjustedProperty));
        }
    }


    /**
     * Each _defaultProperties entry is an object mapping a dotted path to its default value; a
     * default is added only where the data has no value at that path.
     */
    @Override
    public void populateUndefinedPropertiesWithDefaults(JsonNode schemaNode, JsonNode dataNode) {
        if (schemaNode == null || !schemaNode.isObject()) {
            return;
        }

        ArrayNode propertyArray = schemaUtils.getArray((ObjectNode) schemaNode, "_defaultProperties", false);
        if (propertyArray == null) {
            return;
        }

        for (int i = 0; i < propertyArray.size(); i++) {
            populateProperty(propertyArray.get(i), dataNode);
        }
    }

    /**
     * Only the last field of the entry is used; for {"a.b": 5}, the path is a.b and the value is
     * 5.
     */
    private void populateProperty(JsonNode defaultNode, JsonNode dataNode) {
        String propertyPath = null;
        JsonNode value = null;

        Iterator<Map.Entry<String, JsonNode>> fields = defaultNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            propertyPath = field.getKey();
            value = field.getValue();
        }

        String[] nodeNames = propertyPath.split("\\.");
        processAllProperties(true, dataNode, nodeNames, 0, value);
    }

    /**
     * Shared path walker: with addDefault true, it sets the leaf to a copy of defaultValue when
     * absent; otherwise it removes the leaf. Intermediate nodes are never created, so a missing
     * parent leaves the data unchanged.
     */
    private void processAllProperties(boolean addDefault, JsonNode currentData, String[] nodeNames, int currentIndex, JsonNode defaultValue) {
        JsonNode current = currentData;

        if (nodeNames.length > currentIndex) {
            for (int nodeNameIndex = currentIndex; current != null && nodeNameIndex < nodeNames.length - 1; nodeNameIndex++) {
                String nodeName = nodeNames[nodeNameIndex];
                int arrayIndicator = nodeName.indexOf("[]");
                if (arrayIndicator > 0) {
                    nodeName = nodeName.substring(0, arrayIndicator);
                }
                // get() returns null for a missing field, which ends the walk through the loop
                // condition.
                current = current.get(nodeName);
                // array
                if (arrayIndicator > 0) {
                    if (current != null && current.isArray()) {
                        Iterator<JsonNode> arrayItr = current.elements();
                        while (arrayItr.hasNext()) {
                            JsonNode arrayEntry = arrayItr.next();
                            // Each element continues the walk from the segment after the array, so
                            // "items[].name" reaches name in every element of items.
                            processAllProperties(addDefault, arrayEntry, nodeNames, nodeNameIndex + 1, defaultValue);
                        }
                    }
                }
            }
        }

        // The leaf step runs only if the final parent is an object; when the path went through an
        // array, the array elements were already handled by the recursion.
        if (current != null && current.isObject()) {
            String lastName = nodeNames[nodeNames.length - 1];
            if (addDefault) {
                JsonNode propertyNode = current.get(lastName);
                // The default is copied for each insertion, so data nodes never share one mutable
                // default node.
                if (propertyNode == null) {
                    ((ObjectNode)current).set(lastName, schemaUtils.deepCopy(defaultValue));
                }
            } else {
                ((ObjectNode)current).remove(lastName);
            }
        }
    }

    /**
     * Walks backward so that removing an entry does not shift the entries still to be visited;
     * [warning, error, warning] becomes [error].
     */
    public void removeWarnings(ArrayNode nodeSchemaErrors) {
        for (int i = nodeSchemaErrors.size() - 1; i >= 0; i--) {
            JsonNode level = nodeSchemaErrors.get(i).get("level");
            if (level != null && "warning".compareTo(level.asText()) == 0) {
                nodeSchemaErrors.remove(i);
            }
        }
    }

    /**
     * One reserved-key rule: a JsonPath deep scan or a regex over the serialized schema, with an
     * optional allowed set and trims for the regex matches.
     */
    protected class UnsupportedKey {
        String name;
        boolean jsonPathSearch;
        String searchString;
        MtpCoreError errorCode;
        Set<String> allowedMatches;
        /**
         * Counts of characters cut from the start and end of each regex match before it is
         * compared with allowedMatches.
         */
        int matchLeadingTrim;
        int matchTrailingTrim;
        
        public UnsupportedKey(String name, boolean jsonPathSearch, String searchString,
                          MtpCoreError errorCode, Set<String> allowedMatches, int matchLeadingTrim, int matchTrailingTrim) {
            this.name = name;
            this.jsonPathSearch = jsonPathSearch;
            this.searchString = searchString;
            this.errorCode = errorCode;
            this.allowedMatches = allowedMatches;
            this.matchLeadingTrim = matchLeadingTrim;
            this.matchTrailingTrim = matchTrailingTrim;
        }
    }

    /**
     * Resolves references on a copy, so the cached core schema is left as it is, and then walks
     * the resolved properties.
     */
    private void cacheMergeSettings(JsonNode schema) {
        Assert.state(schema.isObject(), "Schema must be a JSON object");
        JsonNode updatedSchema = schemaUtils.deepCopy(schema);
        schemaReferenceResolver.resolveReferences((ObjectNode)updatedSchema);
        cacheMergeSettings(updatedSchema, null);
    }

    /**
     * Records merge info for every object-valued property at every depth under its dotted path,
     * such as "a.b". Properties without a _merge node are cached with the "normal" mode and a true
     * flag.
     */
    private void cacheMergeSettings(JsonNode schema, String parentPath) {
        Assert.state(schema.isObject(), "Schema must be a JSON object");

        JsonNode properties = schema.path("properties");
        if (properties.isMissingNode()) {
            return;
        }

        Iterator<Map.Entry<String, JsonNode>> fields = properties.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();

            if (field.getValue() == null || !field.getValue().isObject()) {
                continue;
            }

            String key = field.getKey();
            String propertyPath = key;
            if (parentPath != null) {
                propertyPath  = parentPath + "." + key;
            }

            // A missing type counts as STRING.
            JsonNode typeNode = field.getValue().path("type");
            NodeType nodeType = NodeType.STRING;
            if (!typeNode.isMissingNode()) {
                // The type must be a single name that matches a NodeType constant once
                // upper-cased, for example "integer" gives INTEGER; any other text makes valueOf
                // throw.
                nodeType = NodeType.valueOf(typeNode.asText().toUpperCase());
            }
            JsonNode mergeNode = field.getValue().path("_merge");
            if (!mergeNode.isMissingNode()) {
                schemaMergeInfoCache.cacheMergeInfo(new SchemaMergeInfo(propertyPath, nodeType, mergeNode));
            } else {
                schemaMergeInfoCache.cacheMergeInfo(new SchemaMergeInfo(propertyPath, nodeType, "normal", true));
            }

            cacheMergeSettings(field.getValue(), propertyPath);
        }
    }

    /**
     * Adds a type-only keyword for each cached property whose path has no dot and whose
     * add-keyword flag is set, which in practice means the top-level platform properties.
     */
    private void loadKeywordsFromSchema(LibraryBuilder libraryBuilder) {
        Collection<SchemaMergeInfo> mergeInfos = schemaMergeInfoCache.getAllMergeInfo();
        for (Iterator<SchemaMergeInfo> iterator = mergeInfos.iterator(); iterator.hasNext();) {
            SchemaMergeInfo mergeInfo = iterator.next();
            if (!mergeInfo.getPropertyPath().contains(".") && mergeInfo.getAddKeyword()) {
                libraryBuilder.addKeyword(Keyword.newBuilder(mergeInfo.getPropertyPath())
                        .withSyntaxChecker(new TypeOnlySyntaxChecker(mergeInfo.getPropertyPath(), mergeInfo.getPropertyType()))
                        .freeze());
            }
        }
    }
}
