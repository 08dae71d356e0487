/*
 * Before a create, reads grace period, timeout, grace quantity percentage and operational state
 * from the input, applying defaults. It writes these, with the current time, into the licensing
 * configuration held in the system settings and saves the settings back. The input itself is
 * returned unchanged.
 */
package com.valtarex.mtp.core.module.licensing.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.model.common.LicensingConfiguration;
import com.valtarex.mtp.core.model.common.LicensingConfiguration.OperationalState;
import com.valtarex.mtp.core.model.common.SystemSettings;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.util.Assert;

public class LicensingConfigurationHandler implements OnBeforeCreate {

  private SystemSettingsRepository system;

  public LicensingConfigurationHandler(SystemSettingsRepository system) {
    Assert.notNull(system);
    this.system = system;
  }

  @Override
  public JsonNode onBeforeCreate(JsonNode dataIn) {
    // asInt and asLong return the given default when the field is absent or not convertible, and
    // negative values are reset to that same default; gracePeriod -3 becomes 0 and
    // acquireExecutionTimeOut -5 becomes 1000.
    int gracePeriod = dataIn.path("gracePeriod").asInt(0);
    gracePeriod = gracePeriod >= 0 ? gracePeriod : 0;
    long acquireExecutionTimeOut = dataIn.path("acquireExecutionTimeOut").asLong(1000);
    acquireExecutionTimeOut = acquireExecutionTimeOut >= 0 ? acquireExecutionTimeOut : 1000;
    int graceQuantityPercentage = dataIn.path("graceQuantityPercentage").asInt(0);
    graceQuantityPercentage = graceQuantityPercentage >= 0 ? graceQuantityPercentage : 0;
    // When fromValue yields an empty Optional, the state falls back to NORMAL.
    OperationalState operationalState =
        OperationalState.fromValue(dataIn.path("operationalState").asText())
            .orElseGet(() -> OperationalState.NORMAL);
    SystemSettings settings = system.getSystemSettings();
    // A configuration is created when the settings hold none, so the first create also initializes
    // it.
    LicensingConfiguration configuration =
        Optional.ofNullable(settings.getLicensingConfiguration())
            .orElseGet(LicensingConfiguration::new);
    LocalDateTime now = LocalDateTime.now();

    configuration.setGracePeriodDays(gracePeriod);
    // The percentage is stored as a fraction, so 25 becomes 0.25; dividing by 100.0 avoids integer
    // truncation.
    configuration.setGraceQuantityCoefficient(graceQuantityPercentage / 100.0);
    configuration.setGracePeriodEndDate(now.plusDays(gracePeriod));
    configuration.setLastTimeLicenseUsed(now);
    configuration.setLastTimeGracePeriodUsed(now);
    configuration.setInstallationDateTime(now);
    configuration.setAcquireExecutionTimeOut(acquireExecutionTimeOut);
    configuration.setOperationalState(operationalState);
    settings.setLicensingConfiguration(configuration);
    system.setSystemSettings(settings);

    return dataIn;
  }
}
