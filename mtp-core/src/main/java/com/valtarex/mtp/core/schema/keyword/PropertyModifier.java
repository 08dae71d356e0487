/*
 * Lists the property modifiers a schema may name, each tied to its schema spelling, and resolves a
 * spelling back to its constant through a prebuilt immutable map.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public enum PropertyModifier {

    FINAL("final"),
    TRANSIENT("transient"),
    WRITEONLY("writeOnly"),
    CALCULATED_READ("calculatedRead"),
    ENCRYPTABLE("encryptable");

    private final String name;
    /**
     * Keyed by schema spelling; a new constant must also be added to the builder below, or
     * fromName will not find it.
     */
    private final static Map<String, PropertyModifier> NAME_MAP;
    
    static {
        // Use guava to build the immutable map
        final ImmutableMap.Builder<String, PropertyModifier> builder = ImmutableMap.builder();
        builder.put(FINAL.name, FINAL);
        builder.put(TRANSIENT.name, TRANSIENT);
        builder.put(WRITEONLY.name, WRITEONLY);
        builder.put(CALCULATED_READ.name, CALCULATED_READ);
        builder.put(ENCRYPTABLE.name, ENCRYPTABLE);

        // The Guava builder rejects a repeated key, so two constants sharing a spelling would stop
        // the enum from loading.
        NAME_MAP = builder.build();
    }
    
    /**
     * Constructor
     */
    private PropertyModifier(final String name)
    {
        this.name = name;
    }

    /**
     * Matching is case-sensitive: "writeonly" gives null while "writeOnly" gives WRITEONLY, and
     * ModifierSyntaxChecker reports null as invalid.
     */
    public static PropertyModifier fromName(String name) {
        return NAME_MAP.get(name);
    }
    
    /**
     * Returns the string value of this property modifier.
     *
     * @return the string value
     */
    @Override
    public String toString()
    {
        return this.name;
    }
}
