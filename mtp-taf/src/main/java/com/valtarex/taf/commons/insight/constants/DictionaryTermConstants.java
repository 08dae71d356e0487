/*
 * Service names of the dictionary-term collections and the field names found on the terms they
 * hold; the private constructor keeps the class from being instantiated.
 */
package com.valtarex.taf.commons.insight.constants;

public class DictionaryTermConstants {

    private DictionaryTermConstants() {
    }

    /**
     * Service names, in lower case, that lookups address.
     */
    public static final String EVENTTYPES = "eventtypes";
    public static final String ALARMTYPES = "alarmtypes";
    public static final String EVENTSEVERITIES = "eventseverties";
    public final static String DICTIONARYTERMS = "dictionaryterms";


    public static final String CLASSIFICATION = "classification";

    public static final String PROGRAMMATIC_NAME = "programmaticName";

    public static final String PROVIDED_BY_PLUGIN = "providedByPlugin";

    /**
     * Programmatic-name references from a term to its primary category and to its default and
     * effective severities.
     */
    public static final String PRIMARY_CATEGORY_PROGRAMMATIC_NAME = "primaryCategoryProgrammaticName";
    public static final String DEFAULT_SEVERITY_PROGRAMMATIC_NAME = "defaultSeverityProgrammaticName";
    public static final String EFFECTIVE_SEVERITY_PROGRAMMATIC_NAME = "effectiveSeverityProgrammaticName";

}
