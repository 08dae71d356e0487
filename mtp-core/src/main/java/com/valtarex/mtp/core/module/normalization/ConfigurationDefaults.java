/*
 * The two providers are created once per instance and returned on every call. options() builds a
 * new empty EnumSet on each call, so a caller that changes the returned set affects no later call.
 */
package com.valtarex.mtp.core.module.normalization;

import com.valtarex.mtp.core.generic.data.repository.support.memory.CustomJacksonJsonNodeJsonProvider;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingProvider;

import java.util.EnumSet;
import java.util.Set;

/**
 * JsonPath defaults for the transformations: documents are Jackson nodes, no option is set.
 */
public class ConfigurationDefaults implements Configuration.Defaults {

    private final JsonProvider jsonProvider = new CustomJacksonJsonNodeJsonProvider();
    private final MappingProvider mappingProvider = new JacksonMappingProvider();

    @Override
    public JsonProvider jsonProvider() {
        return jsonProvider;
    }

    @Override
    public Set<Option> options() {
        // With an empty set, JsonPath runs without options such as SUPPRESS_EXCEPTIONS or
        // DEFAULT_PATH_LEAF_TO_NULL.
        return EnumSet.noneOf(Option.class);
    }

    @Override
    public MappingProvider mappingProvider() {
        return mappingProvider;
    }
}
