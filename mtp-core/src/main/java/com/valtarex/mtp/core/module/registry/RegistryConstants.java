/*
 * Names used for registry settings: the domain path, the property names of a setting record, the
 * three category values that scope a setting globally, to a service type or to one instance, the
 * labels describing the kind of value an entry holds, and the field that flags an encrypted value.
 */
package com.valtarex.mtp.core.module.registry;

public class RegistryConstants {

    private RegistryConstants() {
    }
    /** The Constant REGISTRY_PATH. */
    public static final String REGISTRY_PATH = "registry";
    
    public static final String CATEGORY_PROPERTY = "category";
    public static final String KEY_PROPERTY = "key";
    public static final String TYPE_PROPERTY = "type";
    public static final String INSTANCE_PROPERTY = "instanceId";
    public static final String ENTRY_TYPE_PROPERTY = "entryType";
    public static final String ENTRY_VALUE_PROPERTY = "entryValue";

    public static final String CATEGORY_GLOBALS = "Globals";
    public static final String CATEGORY_CLASSES = "Classes";
    public static final String CATEGORY_INSTANCES = "Instances";
    
    public static final String ENTRY_TYPE_NUMBER = "Number";
    public static final String ENTRY_TYPE_STRING = "String";
    public static final String ENTRY_TYPE_BOOLEAN = "Boolean";
    public static final String ENTRY_TYPE_ARRAY = "Array";
    public static final String ENTRY_TYPE_VALUE = "Value";
    public static final String ENTRY_TYPE_OBJECT = "Object";
    
    public static final String IS_ENCRYPTED_FIELD = "encrypted";


}
