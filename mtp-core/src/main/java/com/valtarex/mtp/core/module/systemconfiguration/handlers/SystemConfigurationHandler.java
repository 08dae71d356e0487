package com.valtarex.mtp.core.module.systemconfiguration.handlers;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.PublicAPI;
import com.valtarex.mtp.core.config.PublicAPISupplier;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.systemconfiguration.support.PasswordRuleFunction;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.validators.PasswordComplexityValidator;
import com.valtarex.mtp.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.passay.Rule;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Class to handle the OnBeforeCreate and OnBeforeUpdate for the system configuration stream. This is
 * used to validate the passed in password rules against the meta data definitions to ensure that
 * all necessary properties are provided.
 * 
 */
public class SystemConfigurationHandler implements OnBeforeCreate, OnAfterCreate, OnBeforeUpdate, OnAfterUpdate, OnAfterDelete, PublicAPISupplier {

    /**
     * Name of the password rules property and projection.
     */
    private static final String PASSWORD_RULES_PROJECTION = "passwordRules";

    /**
     * The MetaDataDefinitionService.
     */
    private MetaDataDefinitionService metaDataDefinitionService;

    /**
     * The DomainServiceFactory.
     */
    private DomainServiceFactory domainServiceFactory;

    /**
     * The SchemaValidator.
     */
    private SchemaValidator schemaValidator;
    
    /**
     * The collection of password rule functions.
     */
    private Collection<PasswordRuleFunction> passwordRuleFunctions;
    
    /**
     * The PasswordComplexityValidator.
     */
    private PasswordComplexityValidator passwordComplexityValidator;

    /**
     * The system configuration DomainService.
     */
    private DomainService systemConfigurationDomainService;

    /**
     * Map of discovered password rule meta data identifiers to their definitions
     * in the meta data definition service.
     */
    private Map<String, MetaDataDefinitionData> passwordRuleSchemas = Maps.newConcurrentMap();

    /**
     * Constructor.
     * 
     * @param metaDataDefinitionService MetaDataDefinitionService to use for schemas.
     * @param domainServiceFactory DomainServiceFactory to allow access to system configuration.
     * @param schemaValidator SchemaValidator to determine password rule validity against schemas.
     * @param passwordRuleFunctions Collection of password rule functions to process each possible password rule type.
     * @param passwordComplexityValidator The PasswordComplexityValidator for password validation.
     */
    public SystemConfigurationHandler(MetaDataDefinitionService metaDataDefinitionService,
            DomainServiceFactory domainServiceFactory,
            SchemaValidator schemaValidator,
            Collection<PasswordRuleFunction> passwordRuleFunctions,
            PasswordComplexityValidator passwordComplexityValidator) {
        // All five collaborators are mandatory; a null argument fails construction at once with a
        // NullPointerException.
        this.metaDataDefinitionService = Objects.requireNonNull(metaDataDefinitionService);
        this.domainServiceFactory = Objects.requireNonNull(domainServiceFactory);
        this.schemaValidator = Objects.requireNonNull(schemaValidator);
        this.passwordComplexityValidator = Objects.requireNonNull(passwordComplexityValidator);
        this.passwordRuleFunctions = Objects.requireNonNull(passwordRuleFunctions);
    }

    /**
     * This method builds a map of all of the password rules via the <code>{@link MetaDataDefinitionService}</code>.
     * 
     * @return Map of schema ID to parsed schemas that represent password rules.
     */
    private Map<String, MetaDataDefinitionData> getPasswordRuleSchemas() {

        // built lazily on the first call and cached afterwards

        if (passwordRuleSchemas.isEmpty()) {

            // The walk below collects only dependents, found transitively; the root schema itself
            // is never put into the result.
            String rootSchemaId = "http://valtarex.com/schemas/system/password-rule-definition-schema-v1";

            Map<String, MetaDataDefinitionData> result = Maps.newHashMap();

            Queue<String> queue = Queues.newArrayDeque();
            queue.add(rootSchemaId);

            while (!queue.isEmpty()) {
                Collection<MetaDataDefinitionData> dependents = metaDataDefinitionService.getDependents(queue.poll());

                // Collectors.toMap throws IllegalStateException if a single getDependents call
                // returns two definitions with the same id.
                Map<String, MetaDataDefinitionData> map = dependents.stream().collect(Collectors.toMap(MetaDataDefinitionData::getId, Function.identity()));
                queue.addAll(map.keySet());
                result.putAll(map);
            }

            // The cache is filled only after the whole walk succeeds, so an exception leaves it
            // empty and the next call retries. If the root has no dependents, the cache stays
            // empty and the walk repeats on every call.
            passwordRuleSchemas.putAll(result);
        }

        return passwordRuleSchemas;
    }

    /**
     * Method to handle the onBeforeUpdate for the system configuration based on the SystemConfiguration meta data definition.
     * {@inheritDoc}
     * @see com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate#onBeforeUpdate(com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        
        Optional.ofNullable(dataIn)
            .map(node -> node.get("authentication"))
            .ifPresent(this::validateAuthentication);
        
        return dataIn;
    }

    /**
     * Method to handle the onBeforeCreate for the system configuration based on the SystemConfiguration meta data definition.
     * {@inheritDoc}
     * @see com.valtarex.mtp.core.generic.handlers.OnBeforeCreate#onBeforeCreate(com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {

        // we only want one of these
        validateConfigurationUniqueness(dataIn);

        // Uniqueness is checked before the payload. A second create is refused with 405 even when
        // its password rules are valid.
        Optional.ofNullable(dataIn)
            .map(node -> node.get("authentication"))
            .ifPresent(this::validateAuthentication);

        return dataIn;
    }

    /**
     * Validate that only one system configuration can exist.
     * 
     * @param dataIn About to be created system configuration
     */
    private void validateConfigurationUniqueness(JsonNode dataIn) {
        
        // when creating a configuration, ensure that we do not have one
        DomainService service = getSystemConfigurationDomainService()
                .orElseThrow(() -> new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST, MessageUtil.mtpCoreErrorServiceDefinitionNotFoundForModelType("SystemConfiguration")));

        // if there are no results, good to go - count should be 0
        if (service.count(null) > 0) {
            // Any existing record blocks a create; updates are never checked here.
            throw new MtpCoreRuntimeException(HttpStatus.METHOD_NOT_ALLOWED, MessageUtil.mtpCoreErrorSystemConfigurationAlreadyExists());
        }
    }

    /**
     * Method to validate the authentication node in the supplied system configuration node.
     * 
     * @param authenticationNode JsonNode in which data may be present to update the authentication node
     */
    private void validateAuthentication(JsonNode authenticationNode) {

        // For an object node, Jackson's withArray adds an empty "passwordRules" array when the
        // property is absent, so the payload passed on gains it. An empty array passes both
        // checks. A rule with no "_type" reads as blank and is rejected before any schema check.
        if (StreamSupport.stream(authenticationNode.withArray(PASSWORD_RULES_PROJECTION).spliterator(), false)
                .map(node -> node.path("_type").asText())
                .anyMatch(StringUtils::isBlank)) {
            throw new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST,
                    MessageUtil.mtpCoreErrorSystemMissingPasswordRuleType());
        }

        // now validate each rule found based on its modelType
        Set<ObjectNode> nonComliantRules = Sets.newIdentityHashSet();

        // ensure that the password rules are valid based on the matching type
        if (!StreamSupport.stream(authenticationNode.withArray(PASSWORD_RULES_PROJECTION).spliterator(), false)
                .filter(ObjectNode.class::isInstance)
                .map(ObjectNode.class::cast)
                .allMatch(node -> isPasswordRulePayloadValid(node, nonComliantRules))) {

            // allMatch stops at the first failing rule, so the set, and the message built from it,
            // holds only that one rule. Elements that are not JSON objects were filtered out and
            // never fail. Identity comparison keeps rules with equal content as separate entries.
            String rules = nonComliantRules.stream()
                    .map(node -> node.toString())
                    .collect(Collectors.joining(","));

            throw new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST,
                    MessageUtil.mtpCoreErrorSystemPasswordRulesFailedSchemaValidation(rules));
        }
    }

    /**
     * Determine if a password rule matches one of the defined schema (e.g. Length, Digit, etc.).
     * 
     * @param node ObjectNode that represents an input password rule
     * @param nonComliantRules Set in which to place non matching password rules in order to report back to the caller
     * @return boolean true if the password rule matches the schema of a defined password rule; false, otherwise
     */
    private boolean isPasswordRulePayloadValid(ObjectNode node, Set<ObjectNode> nonComliantRules) {

        // A single schema entry must pass both predicates; a payload valid for one schema whose
        // model type matches another is rejected. With no schemas discovered, every rule is
        // rejected.
        boolean anyMatch = getPasswordRuleSchemas().entrySet().stream()
                .anyMatch(jsonValid(node)
                        .and(typeValid(node)));

        if (!anyMatch) {
            nonComliantRules.add(node);
        }

        return anyMatch;
    }

    /**
     * Method used to determine that the JSON payload matches one of the possible meta data definition schemas.
     * 
     * @param node ObjectNode representing the password rule candidate payload
     * @return Predicate that can be applied to evaluate the relationship between a password rule and one of the schemas
     */
    private Predicate<Map.Entry<String, MetaDataDefinitionData>> jsonValid(ObjectNode node) {

        // remove the private fields before validating
        ObjectNode copiedNode = JsonUtil.copyWithoutPrivateFields(node);

        // we are validating the partial payload so validate only up to the post level
        return entry -> schemaValidator.isJsonValid(entry.getKey(), copiedNode, SchemaValidator.ValidationLevel.POST);
    }

    /**
     * Method used to determine that the password rule type (_type) represents a known rule.
     * 
     * @param node ObjectNode representing the password rule candidate payload
     * @return Predicate that can be applied to evaluate a password rule that matches a MM model type
     */
    private Predicate<Map.Entry<String, MetaDataDefinitionData>> typeValid(ObjectNode node) {
        // The comparison is exact and case-sensitive against the definition's model type.
        return entry -> StringUtils.equals(node.path("_type").asText(), entry.getValue().getModelConfiguration().getModelType());
    }

    /**
     * Method to handle the onAfterCreate by updating the actual security configuration.
     * {@inheritDoc}
     * @see com.valtarex.mtp.core.generic.handlers.OnAfterCreate#onAfterCreate(com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        // The rules are rebuilt only when an "authentication" node is present. A payload without
        // one leaves the current validator rules in place.
        Optional.ofNullable(dataIn)
            .map(node -> node.get("authentication"))
            .ifPresent(this::configureAuthentication);
        
        return dataIn;
    }
    
    /**
     * Method to handle the onAfterUpdate by updating the actual security configuration.
     * {@inheritDoc}
     * @see com.valtarex.mtp.core.generic.handlers.OnAfterUpdate#onAfterUpdate(com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode onAfterUpdate(JsonNode dataIn) {
        Optional.ofNullable(dataIn)
            .map(node -> node.get("authentication"))
            .ifPresent(this::configureAuthentication);
        
        return dataIn;
    }

    /**
     * Method to update the security configuration using the supplied authentication node data.
     * 
     * @param authenticationNode JsonNode representing the authentication subset of the system configuration
     */
    private void configureAuthentication(JsonNode authenticationNode) {

        // Every function is applied to every rule, and the reduce keeps the first present result
        // in collection order. Rules that no function maps are dropped without error. An empty or
        // absent array yields an empty list, not the default rules.
        List<Rule> rules = StreamSupport.stream(authenticationNode.withArray(PASSWORD_RULES_PROJECTION).spliterator(), false)
            .filter(ObjectNode.class::isInstance)
            .map(ObjectNode.class::cast)
            .map(node -> passwordRuleFunctions.stream()
                    .map(function -> function.apply(node))
                    .reduce(Optional.empty(), (left, right) -> left.isPresent() ? left : right))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());
        
        // This replaces the validator's whole rule set rather than merging into it.
        passwordComplexityValidator.setPasswordValidatorRules(rules);
    }

    /**
     * Method to handle the onAfterDelete. Will reset the password validator to default.
     * {@inheritDoc}
     * @see com.valtarex.mtp.core.generic.handlers.OnAfterDelete#onAfterDelete(com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        // Only a delete restores the defaults; an update with an empty rule array installs no
        // rules at all.
        passwordComplexityValidator.setPasswordValidatorRules(passwordComplexityValidator.getDefaultRules());
        return dataIn;
    }

    /**
     * Internal method to get the DomainService for the system configuration meta data
     * definition.
     * 
     * @return Optional DomainService representing the domain service for system configuration data
     */
    private Optional<DomainService> getSystemConfigurationDomainService() {

        // cached after the first successful lookup

        Optional<DomainService> optional = Optional.ofNullable(systemConfigurationDomainService);

        // A failed lookup stores null, so the lookup is tried again on the next call instead of
        // caching the failure.
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType("SystemConfiguration"))
                .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));

            systemConfigurationDomainService = optional.orElse(null);
        }

        return optional;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.valtarex.mtp.core.config.PublicAPISupplier#get()
     */
    @Override
    public Collection<PublicAPI> get() {
        List<PublicAPI> apis = Lists.newArrayList();

        // Registers GET requests on systemconfiguration whose only projection is passwordRules.
        // For example, "/api/rest/v1/systemconfiguration?projection=passwordRules" matches. Any
        // other projection, extra parameter or extra path segment does not match.
        apis.add(new PublicAPI(
            "^(/api/rest/v1/" + "systemconfiguration" + "\\?projection\\s*=\\s*"
                + PASSWORD_RULES_PROJECTION + "\\s*)$",
            HttpMethod.GET,
            PublicAPI.MatchType.REGEX));

        return apis;
    }
}
