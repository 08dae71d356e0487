/*
 * Answers an internal acquire request by comparing the requested count with a feature's stored
 * count, without changing either. onExecuteCustomAction runs the manager's grace-period check and
 * validates the id, parameter and count fields. It then finds the feature through getFeatureById,
 * which reads a cache map shared through the licensing manager and falls back to the internal
 * feature domain service.
 */
package com.valtarex.mtp.core.module.licensing.adapter;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCustomAction;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.module.licensing.constants.AcquireResultStatus;
import com.valtarex.mtp.core.module.licensing.exception.LicensingMtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.valtarex.mtp.core.module.licensing.support.LicensedFeatureServiceResolver;
import com.valtarex.mtp.core.module.licensing.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.Optional;

import org.springframework.util.Assert;

public class AcquireFeatureInternalHandler implements OnExecuteCustomAction {

  private LicensedFeatureServiceResolver licensedFeatureServiceResolver;
  private InternalLicensingManager licensingManager;
  /**
   * Named map obtained from the licensing manager; this class only reads and adds entries, never
   * removes them.
   */
  private Map<String, JsonNode> internalFeaturesCache;

  public AcquireFeatureInternalHandler(MetaDataDefinitionService metaDataDefinitionService,
      LicensedFeatureServiceResolver licensedFeatureServiceResolver,
      InternalLicensingManager licensingManager) {
    Assert.notNull(metaDataDefinitionService);
    Assert.notNull(licensedFeatureServiceResolver);
    Assert.notNull(licensingManager);
    this.licensedFeatureServiceResolver = licensedFeatureServiceResolver;
    this.licensingManager = licensingManager;
    this.internalFeaturesCache =
        licensingManager.getCacheMap("mtp.licensing.cache.features.internal");
  }

  @Override
  public JsonNode onExecuteCustomAction(JsonNode dataIn) {
    // Runs before any input is read, so it applies even to requests that fail validation below.
    licensingManager.checkGracePeriod();

    String id = Optional.ofNullable(dataIn.get("id"))
        .orElseThrow(() -> new LicensingMtpRuntimeException(
            MessageUtil.serviceErrorMissingActionId())).asText();

    JsonNode parameter = Optional.ofNullable(dataIn.get("parameter"))
        .orElseThrow(() -> new LicensingMtpRuntimeException(
            MessageUtil.serviceErrorMissingActionParameters()));

    // A missing count throws one error, while zero, negative or non-numeric values all become the
    // invalid-count error, because Jackson's asInt yields 0 for text that is not a number; for
    // example count -2 or "abc" both fail the filter.
    Integer count = Optional.of(parameter).map(p -> Optional
        .ofNullable(p.get("count")).orElseThrow(() -> new LicensingMtpRuntimeException(
            MessageUtil.serviceErrorMissingFeatureCount())).asInt())
        .filter(c -> c > 0).orElseThrow(() -> new LicensingMtpRuntimeException(
            MessageUtil.serviceErrorInvalidFeatureCount()));

    Optional<JsonNode> optional = getFeatureById(id);
    if (optional.isPresent()) {
      // Example: asking for 3 of a feature whose count is 5 gives SUCCESS, and asking for 6 gives
      // EXCEEDED; both results carry the feature document.
      return optional.filter(f -> count <= f.get("count").asInt()).map(
          feature -> featureAcquireResult(feature, AcquireResultStatus.SUCCESS)).orElseGet(
              () -> featureAcquireResult(optional.get(), AcquireResultStatus.EXCEEDED));
    }
    // An unknown id yields only a status field, with no feature.
    return JsonUtil.createObjectNode().put("status",
        AcquireResultStatus.NOT_FOUND.toString());
  }

  private Optional<JsonNode> getFeatureById(String id) {

    Optional<JsonNode> optional = Optional.ofNullable(internalFeaturesCache.get(id));

    if (!optional.isPresent()) {
      optional =
          Optional.ofNullable(licensedFeatureServiceResolver.getInternalFeatureDomainService()
              .getById(id, null));

      // The entry is keyed by the loaded document's _id rather than the requested id, so later
      // lookups hit the cache only when the two agree.
      optional.ifPresent(
          f -> internalFeaturesCache.put(f.path("_id").asText(), f));
    }

    return optional;
  }

  private JsonNode featureAcquireResult(JsonNode feature, AcquireResultStatus status) {
    ObjectNode result = JsonUtil.createObjectNode().put("status",
        status.toString());
    result.set("feature", feature);
    return result;
  }

}
