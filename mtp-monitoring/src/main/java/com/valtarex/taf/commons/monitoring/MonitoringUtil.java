/*
 * Static helpers that read monitoring details from asset and engine JSON without changing them.
 */
package com.valtarex.taf.commons.monitoring;

import com.fasterxml.jackson.databind.JsonNode;

public class MonitoringUtil {
  public static boolean assetIsMonitored(JsonNode asset) {    
    // path returns a missing node instead of null, so absent parent objects are handled; only the
    // exact, case-sensitive text Enabled counts as monitored.
    JsonNode monitoringState = asset.path("monitoringConfiguration").path("monitoringState");
    if (monitoringState.isMissingNode()) {
      return false;
    }
    return "Enabled".compareTo(monitoringState.asText()) == 0;
  }

  public static String getEngineIdOfAsset(JsonNode asset) {
    JsonNode engineId = asset.path("monitoringConfiguration").path("engineCriteria").path("engineId");
    if (engineId.isMissingNode()) {
      return null;
    }
    return engineId.asText();
  }
  
  public static String determineServiceNameForSpecificEngineInstance(JsonNode engine) {
    // Requires a _type field; type Snmp gives the service name snmps.
    return engine.get("_type").asText().toLowerCase() + "s";
  }
  
 
}
