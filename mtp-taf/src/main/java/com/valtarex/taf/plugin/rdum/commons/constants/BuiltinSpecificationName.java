/*
 * Programmatic names of the two built-in door specifications, one for door access and one for the
 * door.
 */
package com.valtarex.taf.plugin.rdum.commons.constants;

public abstract class BuiltinSpecificationName {

    public final static String DOOR_ACCESS_SPECIFICATION_PROGRAMMATIC_NAME = "P-ENP-DOOR-ACCESS-RDU-A";
    public final static String DOOR_SPECIFICATION_PROGRAMMATIC_NAME = "P-ENP-DOOR-RDU-A";
}
