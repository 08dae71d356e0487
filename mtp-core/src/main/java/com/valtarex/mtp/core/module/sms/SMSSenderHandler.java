/*
 * Sends an SMS to every enabled provider when an entry is added or when the collection action is
 * executed. Both entry points first resolve the SmsProvider registry service through the metadata
 * service and cache it. They then query that registry for records whose enabled flag is true, turn
 * each record's servicePath into a domain service, and create the message on each one. A failure
 * at one provider is logged and does not stop the others. An exception is thrown only when no
 * provider is found or none succeeded.
 */
package com.valtarex.mtp.core.module.sms;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnEntryAdded;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;

public class SMSSenderHandler implements OnEntryAdded, OnExecuteCollectionAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SMSSenderHandler.class);

    private SchemaValidator validator;
    private MetaDataDefinitionService metaDataDefinitionService;
    private DomainServiceFactory domainServiceFactory;
    /**
     * Cached SmsProvider registry service, filled on the first successful lookup in
     * getSmsProviderDomainService and reused afterwards.
     */
    private DomainService smsProviderDomainService;

    public SMSSenderHandler(SchemaValidator validator,
                            MetaDataDefinitionService metaDataDefinitionService,
                            DomainServiceFactory domainServiceFactory) {
        Objects.requireNonNull(validator);
        Objects.requireNonNull(metaDataDefinitionService);
        Objects.requireNonNull(domainServiceFactory);
        this.validator = validator;
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.domainServiceFactory = domainServiceFactory;
    }

    @Override
    public JsonNode onEntryAdded(JsonNode dataIn) {
        LOGGER.debug("SMSSenderHandler.onEntryAdded called.");
        // If no SmsProvider service is defined, nothing is sent and no error is raised; the input
        // is returned unchanged either way.
        getSmsProviderDomainService().ifPresent(service -> sendMessage(service, dataIn));
        return dataIn;
    }

    private void sendMessage(DomainService smsProviderDomainService, JsonNode dataIn) {
        // search for enabled SMS providers
        Criteria criteria = Criteria.where(SMSConstants.SMS_PROVIDER_ENABLED_ATTR).is(true);
        // Records without a servicePath yield an empty string from path().asText() and are
        // dropped, and paths whose service is not available are logged and dropped, so the list
        // holds only resolvable providers.
        List<DomainService> smsServices = QueryResultHelper
                .stream(smsProviderDomainService, Filter.create(criteria.getCriteriaObject().toString()))
                .map(node -> node.path(SMSConstants.SMS_PROVIDER_SERVICE_PATH_ATTR).asText())
                .filter(StringUtils::isNotEmpty)
                .filter(this::isServiceAvailable)
                .map(domainServiceFactory::get)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(smsServices)) {
            LOGGER.error("There are no SMS providers registered in the system. The SMS could not be sent.");
            throw new MtpCoreRuntimeException(MtpCoreError.SMS_MISSING_PROVIDERS);
        } else {
            // Every provider is attempted, because reduce consumes the whole stream and the
            // non-short-circuit | operator is used; for results false, true, false the OR is true
            // and nothing is thrown, while all false gives the configuration error.
            smsServices.stream()
                    .map(smsService -> serviceCreate(smsService, dataIn))
                    .reduce((left, right) -> left | right)
                    .filter(element -> element)
                    .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SMS_CONFIGURATION_ERROR));
        }
    }

    private boolean isServiceAvailable(String path) {
        boolean available = domainServiceFactory.isAvailable(path);
        if(!available) {
            LOGGER.warn("There is no service available for SMS provider service path {}.", path);
        }
        return available;
    }

    /**
     * Works on a deep copy, so stripping internal properties leaves the caller's node and the next
     * provider's input untouched; any exception is logged and turned into false.
     */
    private boolean serviceCreate(DomainService service, JsonNode dataIn) {
        boolean success = false;

        try {
            JsonNode copiedDataIn = JsonUtil.deepCopyJsonNode(dataIn);
            validator.removeInternalProperties(copiedDataIn);
            LOGGER.info("Dispatching SMS to provider with service path: {}", service.getPath());
            service.create(copiedDataIn);
            success = true;
        } catch (Exception e) {
            LOGGER.error("Execution of SMS to provider with service path '{}' failed.", service.getPath(), e);
        }
        return success;
    }

    static JsonNode smsEscape(JsonNode copiedDataIn) {
        JsonNode messageNode = copiedDataIn.path(SMSConstants.MESSAGE_TEXT);
        if (!messageNode.isMissingNode()) {
            String message = messageNode.asText();
            message = message.replaceAll("(\\^|\\{|\\}|\\\\|\\[|~|\\]|\\|)", "\u001b$1");
            ((ObjectNode) copiedDataIn).set(SMSConstants.MESSAGE_TEXT, new TextNode(message));
        }
        return copiedDataIn;
    }

    @Override
    public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
        // A null input or one without a parameter field is rejected; only the value under
        // parameter is passed on as the message.
        JsonNode message = Optional.ofNullable(dataIn)
                .map(node -> node.get("parameter"))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.EMAIL_MISSING_PARAMETER));

        getSmsProviderDomainService().ifPresent(service -> sendMessage(service, message));

        return null;
    }

    /**
     * An empty lookup result is not cached, so the metadata service is asked again on each later
     * call until an SmsProvider definition exists.
     */
    private Optional<DomainService> getSmsProviderDomainService() {
        Optional<DomainService> optional = Optional.ofNullable(smsProviderDomainService);
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(metaDataDefinitionService.getServiceByModelType(SMSConstants.SMS_PROVIDER_MODEL_TYPE))
                    .map(schema -> domainServiceFactory.get(schema.getServiceConfiguration().getPath()));
            smsProviderDomainService = optional.orElse(null);
        }
        return optional;
    }
}
