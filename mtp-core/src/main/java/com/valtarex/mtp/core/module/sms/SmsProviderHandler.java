package com.valtarex.mtp.core.module.sms;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.mds.ModelConfiguration;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SmsProviderHandler implements OnBeforeCreate, OnBeforeUpdate {
    private MetaDataDefinitionService metaDataDefinitionService;

    public SmsProviderHandler(MetaDataDefinitionService metaDataDefinitionService) {
        this.metaDataDefinitionService = metaDataDefinitionService;
    }

    /**
     * Updates get the same check as creates, so a valid provider cannot be changed to point at a
     * non-SMS service.
     */
    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        validateProvider(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        validateProvider(dataIn);
        return dataIn;
    }

    /**
     * Provider validation assures that this is a service that can be used as an SMS provider.
     * <br>
     * A service is considered a valid provider if either:
     * <ul>
     * <li>
     * It has the SMS definition schema in its dependencies;
     * </li>
     * <li>
     * If the model type of the definition has the model type Sms in its model hierarchy.
     * </li>
     * </ul>
     * @param provider a JsonNode of type SmsProvider that should be validated.
     */
    private void validateProvider(JsonNode provider) {
        // A missing servicePath reads as an empty string and goes through the same definition
        // lookup.
        String servicePath = provider.path(SMSConstants.SMS_PROVIDER_SERVICE_PATH_ATTR).asText();

        // No metadata definition for the path rejects the provider with the path in the error.
        MetaDataDefinitionData metaDataDefinitionData = Optional
                .ofNullable(metaDataDefinitionService.getMetaDataDefinitionByPath(servicePath))
                .orElseThrow(() -> new MtpCoreRuntimeException(MtpCoreError.SMS_INVALID_PROVIDER, servicePath));

        // A null dependencies list or model hierarchy counts as empty, so the provider then passes
        // only if the other check holds.
        List<String> dependencies = Optional.ofNullable(metaDataDefinitionData.getDependencies())
                .orElseGet(Collections::emptyList);
        List<String> modelHierarchy = Optional.ofNullable(metaDataDefinitionData.getModelConfiguration())
                .map(ModelConfiguration::getModelHierarchy)
                .orElseGet(Collections::emptyList);

        // Either condition alone is enough to accept the provider.
        if (!(dependencies.contains(SMSConstants.SMS_DEFINITION_SCHEMA) || modelHierarchy.contains(SMSConstants.SMS_MODEL_TYPE))) {
            throw new MtpCoreRuntimeException(MtpCoreError.SMS_INVALID_PROVIDER, servicePath);
        }
    }
}
