/*
 * Post-processes a queried list of capability records in place and returns the same node. For each
 * capability it first writes a "licensing" status string and then an "available" boolean.
 * Availability is true when at least one configuration has "enabled" set and the licensing check
 * for the capability's "programmaticName" passes. An MtpCoreRuntimeException raised during the
 * loop is logged, and the input is returned with whatever records were already updated.
 */
package com.valtarex.mtp.core.module.capability.support;

import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.licensing.constants.AcquireResultStatus;
import com.valtarex.mtp.core.module.licensing.enforcement.LicensingEnforcerInternal;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A handler for capability queries that updates the JSON to include an "available" value that is the
 * result of an or of all the "enabled" values on each capability's configuration, combined with the
 * capability's licensing state
 */
@Component("capabilityHandler")
public class CapabilityHandler implements OnAfterQuery {
    private static final Logger LOGGER = LoggerFactory.getLogger(CapabilityHandler.class);

    @Autowired
    private LicensingEnforcerInternal licensingEnforcer;

    @Override
    public JsonNode onAfterQuery(JsonNode dataIn) {
        LOGGER.debug("CapabilityHandler.onAfterQuery called.");

        try {
            // The query result must be a JSON array, and each element must be an object so that
            // "available" can be set on it.
            ArrayNode all = (ArrayNode) dataIn;

            // calculate the availability for each capability
            for (JsonNode capability : all) {
                ArrayNode configs = (ArrayNode) capability.get("configurations");

                // This runs before the && on purpose: if the configuration check came first and
                // returned false, short-circuiting would skip it and the "licensing" field would
                // never be written.
                boolean licensingAvailability = checkAndDecorateLicensing(capability);
                // Example: configs [{enabled:false},{enabled:true}] give true, so a
                // LICENSE_SUCCESS capability is available, while an EXCEEDED one is not.
                boolean available = calculateAvailability(configs) && licensingAvailability;

                LOGGER.debug("Set available to {} for capability {}.", available, capability.get("programmaticName"));
                ((ObjectNode) capability).set("available", BooleanNode.valueOf(available));
            }
        } catch (MtpCoreRuntimeException e) {
            LOGGER.error("Cannot Update Calculated Capability Fields", e);
        }

        return dataIn;
    }

    /**
     * Returns false for a missing or empty configurations array, so a capability with no configs
     * is never available.
     */
    private boolean calculateAvailability(ArrayNode configs) {
        boolean available = false;

        if (configs != null) {
            for (JsonNode config : configs) {
                // Once any config is true the result stays true. asBoolean(false) converts
                // non-boolean values by Jackson's rules and defaults to false.
                available = available || config.get("enabled").asBoolean(false);
            }
        }

        return available;
    }

    private boolean checkAndDecorateLicensing(JsonNode capability) {
        // Optional.get throws NoSuchElementException when the capability element is not an
        // ObjectNode.
        ObjectNode capabilityObjectNode = Optional.of(capability)
                .filter(ObjectNode.class::isInstance)
                .map(ObjectNode.class::cast)
                .get();

        Optional<AcquireResultStatus> acquireResultStatusOptional = licensingEnforcer.checkLicensedCapability(capabilityObjectNode
                .path("programmaticName")
                .asText());
        // An empty result means the enforcer has no licence rule for this capability.
        if (acquireResultStatusOptional.isPresent()) {
            // Only EXCEEDED maps to LICENSE_EXCEEDED, and every other present status counts as
            // LICENSE_SUCCESS.
            String licensing = acquireResultStatusOptional
                    .filter(status -> AcquireResultStatus.EXCEEDED.equals(status))
                    .map(status -> "LICENSE_EXCEEDED")
                    .orElseGet(() -> "LICENSE_SUCCESS");
            capabilityObjectNode.put("licensing", licensing);
            return StringUtils.equals("LICENSE_SUCCESS", licensing);
        }

        // Capabilities without a licence rule are marked NOT_LICENSED but do not block
        // availability.
        capabilityObjectNode.put("licensing", "NOT_LICENSED");
        return true;
    }
}
