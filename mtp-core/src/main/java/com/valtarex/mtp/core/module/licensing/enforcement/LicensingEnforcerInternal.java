package com.valtarex.mtp.core.module.licensing.enforcement;

import com.valtarex.mtp.core.licensing.LicensingEnforcer;
import com.valtarex.mtp.core.module.licensing.constants.AcquireResultStatus;

import java.util.Optional;

/**
 * This interface defines contract for internal usage only in the licensing modile for {@link LicensingEnforcer}
 *
 */
public interface LicensingEnforcerInternal extends LicensingEnforcer {

    /**
     * Check if the capabilty name is working for licensing purposes.
     */
    Optional<AcquireResultStatus> checkLicensedCapability(String capabilityName);
}
