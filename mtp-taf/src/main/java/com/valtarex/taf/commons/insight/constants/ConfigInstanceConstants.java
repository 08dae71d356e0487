/*
 * Field name for a configuration instance's component, and the value that selects the Base
 * component.
 */
package com.valtarex.taf.commons.insight.constants;

public class ConfigInstanceConstants {
    private ConfigInstanceConstants() {
    }

    public final static String COMPONENT_IDENTIFIER = "componentIdentifier";
    public final static String COMPONENT_IDENTIFIER_BASE = "Base";
}
