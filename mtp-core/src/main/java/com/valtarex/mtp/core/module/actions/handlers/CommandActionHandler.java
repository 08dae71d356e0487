package com.valtarex.mtp.core.module.actions.handlers;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.util.Assert;

/**
 *  Class to contain the logic to validate the command actions.
 *
 */
public class CommandActionHandler implements OnBeforeCreate, OnBeforeUpdate {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommandActionHandler.class);

    /**
     * Relative pointers from commandParameterPath are resolved under this node, so "/speed"
     * becomes "/properties/speed" in the merged schema.
     */
    private static final JsonPointer METADATA_DEFINITION_PROPERTY_JSON_POINTER =
        JsonPointer.compile("/properties");

    private MetaDataDefinitionService metaDataDefinitionService;
    private TafI18n tafI18n;
    private SchemaValidator schemaValidator;
    private DomainServiceFactory domainServiceFactory;

    /**
     * Resolved on first use by getCommandServiceOrFail and reused afterwards; null until then.
     */
    private DomainService commandDomainService;

    /**
     * Instantiates a new command action handler.
     *
     * @param metaDataDefinitionService the meta data definition service
     * @param tafI18n the TafI18n object
     * @param schemaValidator the schema validator
     * @param domainServiceFactory the domain service factory
     */
    public CommandActionHandler(final MetaDataDefinitionService metaDataDefinitionService,
        final TafI18n tafI18n, final SchemaValidator schemaValidator,
        final DomainServiceFactory domainServiceFactory) {

        // Check
        Assert.notNull(metaDataDefinitionService);
        Assert.notNull(tafI18n);
        Assert.notNull(schemaValidator);
        Assert.notNull(domainServiceFactory);

        // Init
        this.tafI18n = tafI18n;
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.schemaValidator = schemaValidator;
        this.domainServiceFactory = domainServiceFactory;
    }

    /**
     * Returns the input unchanged; an invalid input fails with an exception instead of a result.
     */
    @Override
    public JsonNode onBeforeCreate(final JsonNode dataIn) {

        // Check input to see if it is ok
        validateInput(dataIn);

        // Return the data updated
        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(final JsonNode dataIn) {

        // Check input to see if it is ok
        validateInput(dataIn);

        // Return the data updated
        return dataIn;
    }

    /**
     * A missing commandProgrammaticName is looked up as empty text rather than rejected up front.
     * A command whose parameterSchemaId is absent or empty skips parameter validation entirely.
     */
    private void validateInput(final JsonNode dataIn) {

        // Get properties that will be used on the schema validation
        final String programmaticName = dataIn.path("commandProgrammaticName").asText();
        final DomainService commandService = getCommandServiceOrFail();

        // Find values that I need
        final Criteria criteria = Criteria.where("programmaticName").is(programmaticName);
        // Only the first matching command is used; no match fails with COMMAND_NOT_FOUND.
        final JsonNode command = QueryResultHelper
            .findFirst(commandService, Filter.create(criteria.getCriteriaObject().toString()))
            .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.COMMAND_NOT_FOUND,
                programmaticName));

        // Check if it has a schemaId
        Optional.ofNullable(command.get("parameterSchemaId")).map(parameter -> parameter.asText())
            .filter(StringUtils::isNotEmpty)
            .ifPresent(schemaId -> validateCommandParameterSchema(schemaId, dataIn));
    }

    /**
     * With a non-empty commandParameterPath, only the subschema at that path checks the template.
     * Otherwise the whole parameter schema does.
     */
    private void validateCommandParameterSchema(final String commandParameterSchemaId,
        final JsonNode dataIn) {

        // Get the values that can locate the desired subschema
        final Optional<String> optional = Optional.ofNullable(dataIn.get("commandParameterPath"))
            .map(path -> path.asText()).filter(StringUtils::isNotEmpty);

        // Value to be checked by the schema validator
        final JsonNode template = dataIn.path("template");

        // An empty commandParameterPath counts as absent, so the whole schema is applied.
        if (optional.isPresent()) {

            // Try to transform the series into a JsonPointer
            final JsonPointer jsonPointerPath =
                optional.flatMap(path -> mapExpressionToJsonPointer(path)).orElseThrow(() -> {
                    // JsonPointer only accepts expressions starting with "/", so a path such as
                    // "speed" ends up here.
                    return new MtpCoreRuntimeException(
                        MtpCoreError.SCHEMA_INVALID_JSON_POINTER_EXPRESSION, optional.get());
                });

            // Validate the path
            validatePath(jsonPointerPath, commandParameterSchemaId, template);
        } else {

            // Validate the whole json schema
            schemaValidator.validateJson(commandParameterSchemaId, template,
                SchemaValidator.ValidationLevel.POST_IN_MEMORY);
        }
    }

    /**
     * The "schema" argument is the template value being checked, not a schema.
     */
    private void validatePath(final JsonPointer jsonPointerPath,
        final String commandParameterSchemaId, final JsonNode schema) {

        // Get the original content
        final MetaDataDefinitionData commandParameterDefinition =
            Optional.ofNullable(metaDataDefinitionService.getModelById(commandParameterSchemaId))
                .orElseThrow(() -> {
                    // An unknown schema id fails here, before any pointer is resolved.
                    return new MtpCoreRuntimeException(
                        MtpCoreError.SCHEMA_UNABLE_TO_FIND_SPECIFIC_SCHEMA,
                        commandParameterSchemaId);
                });

        // create a pointer that contains the properties
        final JsonPointer pointer =
            METADATA_DEFINITION_PROPERTY_JSON_POINTER.append(jsonPointerPath);

        // Select just the property that I want
        final JsonNode schemaNode = Optional
            .ofNullable(commandParameterDefinition.getMergedSchema().at(pointer))
            .filter(node -> !node.isMissingNode()).orElseThrow(() -> {
                // at() returns a missing node rather than null for an absent path, so the filter
                // above is what catches it. The message carries the full pointer, e.g.
                // "/properties/speed".
                return new MtpCoreRuntimeException(
                    MtpCoreError.SCHEMA_UNABLE_TO_FIND_SCHEMA_LOCATION, pointer.toString(),
                    commandParameterSchemaId);
            });

        // Apply the filtered schema against the value
        schemaValidator.validateJson(schemaNode, schema,
            SchemaValidator.ValidationLevel.POST_IN_MEMORY);
    }

    /**
     * Returns empty instead of throwing, so the caller can raise its own error. The parse failure
     * is only logged.
     */
    private Optional<JsonPointer> mapExpressionToJsonPointer(final String expression) {

        // Return a pointer only when the expression can be parsed
        try {

            // Create the object
            return Optional.of(JsonPointer.compile(expression));
        } catch (Exception e) {
            LOGGER.warn("The expression could not be parsed to a JsonPointer", e);
        }

        // On exception, return empty
        return Optional.empty();
    }

    /**
     * Throws SERVICE_DEFINITION_NOT_FOUND_FOR_PATH when the factory has no "commands" service.
     */
    private DomainService getCommandServiceOrFail() {

        // The factory is only asked while the cached field is null. A failed lookup leaves it
        // null, so the next call tries again.
        commandDomainService = Optional.ofNullable(commandDomainService).orElseGet(() -> Optional
            .ofNullable(domainServiceFactory.get("commands"))
            .orElseThrow(() -> new MtpCoreRuntimeException(
                MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_PATH, "commands")));

        // return the object
        return commandDomainService;
    }
}
