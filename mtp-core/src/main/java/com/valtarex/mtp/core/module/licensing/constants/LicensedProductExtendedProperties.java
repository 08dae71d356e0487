/*
 * Extends the licensed-product keys with an adapter path segment and six action names, each with
 * an adapter-prefixed twin: resolve entitled products, activate all, activate, deactivate, and
 * bulk activate and deactivate.
 */
package com.valtarex.mtp.core.module.licensing.constants;

public class LicensedProductExtendedProperties extends LicensedProductProperties  {
    
    public static final String EXTENDED_PATH = "adapterlicensedproducts";
    
    /**
     * Each adapter constant is the plain action name with adapter in front, so renaming one action
     * means renaming its twin too.
     */
    public static final String ACTION_RESOLVE_ENTITLED_PRODUCTS = "resolveentitledproducts";
    public static final String ADAPTER_ACTION_RESOLVE_ENTITLED_PRODUCTS = "adapterresolveentitledproducts";
    
    public static final String ACTION_ACTIVATE_ALL = "activateall";
    public static final String ADAPTER_ACTION_ACTIVATE_ALL = "adapteractivateall";
    
    public static final String ACTION_ACTIVATE = "activate";
    public static final String ADAPTER_ACTION_ACTIVATE = "adapteractivate";
    
    public static final String ACTION_DEACTIVATE = "deactivate";
    public static final String ADAPTER_ACTION_DEACTIVATE = "adapterdeactivate";
    
    /**
     * Bulk variants sit alongside the single activate and deactivate actions rather than replacing
     * them.
     */
    public static final String ACTION_BULK_ACTIVATE = "bulkactivate";
    public static final String ADAPTER_ACTION_BULK_ACTIVATE = "adapterbulkactivate";
    
    public static final String ACTION_BULK_DEACTIVATE = "bulkdeactivate";
    public static final String ADAPTER_ACTION_BULK_DEACTIVATE = "adapterbulkdeactivate";

}
