/*
 * Acquires a licensed feature by finding its document, first in a Spring cache named through the
 * licensing manager and otherwise through the internal feature domain service. It then runs that
 * service's "acquire" action with the caller's parameters. A feature that cannot be found, either
 * before or during the action, becomes a NOT_FOUND status object.
 */
package com.valtarex.mtp.core.module.licensing.adapter;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.licensing.LicensedFeature;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.constants.AcquireResultStatus;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.valtarex.mtp.core.module.licensing.support.LicensedFeatureServiceResolver;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

import org.springframework.cache.Cache;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;

public class DefaultInternalLicensedFeatureService implements InternalLicensedFeatureService {

  private LicensedFeatureServiceResolver licensedFeatureServiceResolver;

  private Cache featuresCache;

  public DefaultInternalLicensedFeatureService(
      LicensedFeatureServiceResolver licensedFeatureServiceResolver,
      InternalLicensingManager licensingManager) {
    Assert.notNull(licensedFeatureServiceResolver);
    Assert.notNull(licensingManager);
    this.licensedFeatureServiceResolver = licensedFeatureServiceResolver;
    this.featuresCache = licensingManager.getCache("mtp.licensing.cache.features");
  }

  @Override
  public JsonNode acquireFeature(LicensedFeature feature, JsonNode parameter) {

    DomainService service = licensedFeatureServiceResolver.getInternalFeatureDomainService();

    // Spring's typed Cache.get returns null on a miss, which the Optional turns into the
    // load-and-store branch below.
    Optional<JsonNode> optional =
        Optional.ofNullable(featuresCache.get(feature.getId(), JsonNode.class));

    if (!optional.isPresent()) {
      optional = Optional.ofNullable(service.getById(feature.getId(), null));
      // Stored under the document's _id, which is also the id passed to executeAction.
      optional
          .ifPresent(f -> featuresCache.put(f.path("_id").asText(), f));
    }

    try {

      return optional
          .map(f -> service.executeAction(f.path("_id").asText(),
              "acquire", parameter))
          .orElseGet(this::featureNotFoundResult);

    } catch (MtpRuntimeException e) {
      // Only a not-found HTTP status is mapped to a result; any other failure propagates, as do
      // failures from getById, which runs outside the try.
      if (HttpStatus.NOT_FOUND.equals(e.getHttpStatus())) {
        return featureNotFoundResult();
      }
      throw e;
    }
  }

  private JsonNode featureNotFoundResult() {
    return JsonUtil.createObjectNode().put("status",
        AcquireResultStatus.NOT_FOUND.toString());
  }

}
