/*
 * Contract for acquiring a licensed feature with JSON parameters, returning a JSON result.
 */
package com.valtarex.mtp.core.module.licensing.adapter;

import com.valtarex.mtp.core.licensing.LicensedFeature;
import com.fasterxml.jackson.databind.JsonNode;

public interface InternalLicensedFeatureService {

  JsonNode acquireFeature(LicensedFeature feature, JsonNode parameter);

}
