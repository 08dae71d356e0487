/*
 * Sends a test SMS through the gateway provider only. It resolves the SmsProvider registry service
 * and looks for an enabled provider record whose servicePath equals the gateway service name. If
 * that service is available, it executes the service's send action with a payload built from the
 * request's message and optional server settings. The provider checks run before the request body
 * is examined, so a missing provider is reported even when the parameter is also missing.
 */
package com.valtarex.mtp.core.module.sms;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCollectionAction;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;

public class SendTestSMSHandler implements OnExecuteCollectionAction {
    /**
     * Gateway service path and action name that the test send is bound to; both are marked
     * deprecated but are still the only target used here.
     */
    @Deprecated
    private static final String SMS_GATEWAY_SERVICE_NAME = "gatewaysmsmessages";
    @Deprecated
    private static final String SMS_GATEWAY_SEND_ACTION_NAME = "sendinline";

    private static final Logger LOGGER = LoggerFactory.getLogger(SendTestSMSHandler.class);
    private MetaDataDefinitionService metaDataDefinitionService;
    private DomainServiceFactory domainServiceFactory;
    private DomainService smsProviderDomainService;

    public SendTestSMSHandler(MetaDataDefinitionService metaDataDefinitionService,
                              DomainServiceFactory domainServiceFactory) {
        Objects.requireNonNull(metaDataDefinitionService);
        Objects.requireNonNull(domainServiceFactory);
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.domainServiceFactory = domainServiceFactory;
    }


    @Override
    public JsonNode onExecuteCollectionAction(JsonNode dataIn) {
        // Unlike SMSSenderHandler, a missing SmsProvider definition is an error here rather than a
        // silent skip.
        DomainService smsProviderDomainService = getSmsProviderDomainService()
                .orElseThrow(() -> new MtpCoreRuntimeException(
                        MtpCoreError.SERVICE_DEFINITION_NOT_FOUND_FOR_MODEL_TYPE, SMSConstants.SMS_PROVIDER_MODEL_TYPE));
        Criteria criteria = Criteria.where(SMSConstants.SMS_PROVIDER_ENABLED_ATTR).is(true).and(SMSConstants.SMS_PROVIDER_SERVICE_PATH_ATTR).is(SMS_GATEWAY_SERVICE_NAME);

        // Only the first matching record is used; a blank servicePath or an unavailable service
        // leaves the Optional empty and leads to the specific-provider error below.
        Optional<DomainService> optional = QueryResultHelper
                .stream(smsProviderDomainService, Filter.create(criteria.getCriteriaObject().toString()))
                .findFirst()
                .map(node -> node.path(SMSConstants.SMS_PROVIDER_SERVICE_PATH_ATTR).asText())
                .filter(StringUtils::isNotEmpty)
                .filter(this::isServiceAvailable)
                .map(domainServiceFactory::get);

        if(!optional.isPresent()) {
            throw new MtpCoreRuntimeException(MtpCoreError.SMS_MISSING_SPECIFIC_PROVIDERS, SMS_GATEWAY_SERVICE_NAME);
        }

        JsonNode parameter = Optional.ofNullable(dataIn)
                .map(node -> node.get("parameter"))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.EMAIL_MISSING_PARAMETER));

        // get returns null for an absent field, which triggers the missing-message error; a JSON
        // null value is a node and passes through.
        JsonNode messageNode = Optional.ofNullable(parameter.get(SMSConstants.MESSAGE))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SMS_MISSING_MESSAGE));

        Optional<JsonNode> optionalServerNode = Optional.ofNullable(parameter.get(SMSConstants.SERVER));
        // The payload has the form {message: <message node>, configuration: <server node>}, with
        // the second field added only when server was sent.
        ObjectNode payload = JsonUtil.createObjectNode();
        payload.set(SMSConstants.MESSAGE, messageNode);

        optionalServerNode.ifPresent(node -> payload.set(SMSConstants.CONFIGURATION, node));

        // optional is known to be present here because of the check above, so the action always
        // runs.
        optional.ifPresent(service -> service.executeAction(SMS_GATEWAY_SEND_ACTION_NAME, payload));

        return null;
    }

    private boolean isServiceAvailable(String path) {
        boolean available = domainServiceFactory.isAvailable(path);
        if(!available) {
            LOGGER.warn("There is no service available for SMS provider service path {}.", path);
        }
        return available;
    }

    /**
     * Same lazy caching as in SMSSenderHandler: a found registry service is kept, and an empty
     * result is looked up again next time.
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
