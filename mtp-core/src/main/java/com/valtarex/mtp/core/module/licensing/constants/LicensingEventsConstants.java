package com.valtarex.mtp.core.module.licensing.constants;

/**
 * Container with licensing event constants.
 * 
 */
public abstract class LicensingEventsConstants {

    /**
     * This constructor is private, unlike the protected ones in the other constant holders.
     * Combined with abstract, it blocks instantiation and any subclass outside this class, so
     * events are read only as static fields.
     */
    private LicensingEventsConstants() {
        // Avoid initialization
    }

    /** Adapter acquire failed event */
    public static final String LICENSING_ADAPTER_ACQUIRE_FAILED_EVENT = "systemLicensingAdapterAcquireFailed";

    /** Adapter acquire timed out event */
    public static final String LICENSING_ADAPTER_ACQUIRE_TIMED_OUT_EVENT = "systemLicensingAdapterAcquireTimedOut";
    
    /** Adapter acquire incomplete message received */
    public static final String LICENSING_ADAPTER_ACQUIRE_WRONG_MESSAGE_EVENT = "systemLicensingAdapterAcquireWrongMessage";

    /** Licensing Acquire Features Exceeded Event */
    public static final String LICENSING_ACQUIRE_EXCEEDED = "systemLicensingAcquireExceeded";

    /** Licensing Grace Period Usage Event */
    public static final String LICENSING_GRACE_PERIOD_USED = "systemLicensingGracePeriodUsed";

    /** Licensing Grace Period Over Event */
    public static final String LICENSING_GRACE_PERIOD_ENDED = "systemLicensingGracePeriodEnded";
}
