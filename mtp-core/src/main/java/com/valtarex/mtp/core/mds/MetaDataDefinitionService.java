/*
 * Declares lookups of metadata definitions by path, id or model type, collection queries by key,
 * by relationship model types and by dependents of an id, and deletion by id and update from a
 * JSON tree, all in terms of MetaDataDefinitionData.
 */
package com.valtarex.mtp.core.mds;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.List;

public interface MetaDataDefinitionService {

    MetaDataDefinitionData getMetaDataDefinitionByPath(String path);

    MetaDataDefinitionData getModelById(String id);

    MetaDataDefinitionData getModelByModelType(String modelType);

    MetaDataDefinitionData getServiceByModelType(String modelType);

    Collection<MetaDataDefinitionData> getRelationshipModels(List<String> modelTypes);

    Collection<MetaDataDefinitionData> getMetaDataDefinitions(String key);

    Collection<MetaDataDefinitionData> getDependents(String id);

    MetaDataDefinitionData deleteModelById(String id);

    MetaDataDefinitionData update(JsonNode json);
}
