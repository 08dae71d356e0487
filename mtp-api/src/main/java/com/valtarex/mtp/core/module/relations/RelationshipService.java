package com.valtarex.mtp.core.module.relations;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

import org.springframework.data.mongodb.core.query.Criteria;

/**
 * Relationship service which describes and handles relationships between two resources.
 *
 */
public interface RelationshipService {
    /**
     * Deletes the relation with specified relation id.
     *
     * @param relationId
     *            relation id string
     */
    public void delete(String relationId);

    /**
     * Deletes any relations whose source matches the specified id.
     *
     * @param sourceId
     *            id matched against the property that refers the source
     */
    public void deleteBySourceId(String sourceId);

    /**
     * Deletes any relations whose target matches the specified id.
     *
     * @param targetId
     *            id matched against the property that refers to the target
     */
    public void deleteByTargetId(String targetId);

    /**
     * Gets a single source id referencing the target by its id.
     *
     * @param targetId
     *            target id
     * @return single source id referencing target id, or null if not found
     */
    public String getSourceId(String targetId);

    /**
     * Gets a list of source ids referencing the targets by its id.
     *
     * @param targetId
     *            target id
     * @return list of source ids referencing targets by id
     */
    public List<String> getSourceIds(String targetId);

    /**
     * Gets list of source ids, matching relation filter, referencing the target by its id.
     *
     * @param targetId
     *            target id
     * @param type
     *            relation type
     * @return list of source ids referencing targets by id
     */
    public List<String> getSourceIds(String targetId, String type);

    /**
     * Gets a single target id referenced by the source by its id.
     *
     * @param sourceId
     *            source id
     * @return target id which is referenced by source
     */
    public String getTargetId(String sourceId);

    /**
     * Gets a list of target ids referenced by the source by its id.
     *
     * @param sourceId
     *            source id
     * @return list of target ids referenced by source
     */
    public List<String> getTargetIds(String sourceId);

    /**
     * Gets list of target ids, matching relation filter, referenced by the source by its id.
     *
     * @param sourceId
     *            source id
     * @param type
     *            relation type
     * @return list of target ids referenced by source
     */
    public List<String> getTargetIds(String sourceId, String type);

    /**
     * Gets an optional json node which is referenced by source. If the no target for source and filter found, returns empty optional. If the json node
     * contains the field (property) using nested loop search algorithm, returns value behind the field.
     *
     * @param sourceId
     *            source id
     * @param relationFilter
     *            (optional) relation filter
     * @param targetIdProperty
     *            target id property in target node
     * @param targetProperty
     *            path to target property
     * @return optional target property value
     */
    public Optional<JsonNode> getTargetNode(String sourceId, String relationFilter, String targetIdProperty, String... targetProperty);

    /**
     * Gets an optional json node which is referenced by source. If the no target for source and filter found, returns empty optional. If the json node
     * contains the field (property) using nested loop search algorithm, returns value behind the field. To deduce appropriate target node, the
     * filter is used.
     *
     * @param sourceId
     *            source id
     * @param relationFilter
     *            (optional) relation filter
     * @param targetIdProperty
     *            target id property in target node
     * @param targetProperty
     *            path to target property
     * @return optional target property value
     */
    public Optional<JsonNode> getTargetNode(String sourceId, Filter relationFilter, String targetIdProperty, String... targetProperty);

    /**
     * Gets an optional json node which is referenced by target. If the no target for source and filter found, returns empty optional. If the json node
     * contains the field (property) using nested loop search algorithm, returns value behind the field.
     *
     * @param targetId
     *            target id
     * @param relationFilter
     *            (optional) relation filter
     * @param sourceIdProperty
     *            source id property in source node
     * @param sourceProperty
     *            path to source property
     * @return optional source property value
     */
    public Optional<JsonNode> getSourceNode(String targetId, String relationFilter, String sourceIdProperty, String... sourceProperty);

    /**
     * Gets an optional json node which is referenced by source. If the no target for source and filter found, returns empty optional. If the json node
     * contains the field (property) using nested loop search algorithm, returns value behind the field. To deduce appropriate source node, the filter
     * is used.
     *
     * @param targetId
     *            target id
     * @param relationFilter
     *            (optional) relation filter
     * @param sourceIdProperty
     *            source id property in source node
     * @param sourceProperty
     *            path to source property
     * @return optional source property value
     */
    public Optional<JsonNode> getSourceNode(String targetId, Filter relationFilter, String sourceIdProperty, String... sourceProperty);

    /**
     * Method used to get list of target nodes. The filter put on the collection is not applied to relation object, only to target objects matched by
     * relations. You should apply filters per condition, like:
     *
     * <pre>
     *      Optional.ofNullable(conditionFilter)
     *              .filter(filter -> filter.equals(Filter.id, "some id"))
     *              .ifPresent(synchronizationFilters::and);
     * </pre>
     *
     * @param sourceId
     *            source resource id
     * @param relationFilter
     *            optional relation filter
     * @param targetIdProperty
     *            target id property
     * @param targetFilter
     *            target filter
     * @param targetProperty
     *            target properties to get
     * @return list of target nodes matching specified filters
     */

    public List<JsonNode> getTargetNodes(String sourceId, Filter relationFilter, String targetIdProperty, Criteria targetFilter,
            String... targetProperty);

    /**
     * Gets a list of source ids referencing the targets by its id.
     *
     * @param targetId
     *            target id
     * @param relationFilter
     *            filter relation by custom filters (optional)
     * @return list of source ids referencing targets by id
     */
    public List<String> getSourceIds(String targetId, Filter relationFilter);

    /**
     * Gets list of target ids, matching relation filter, referenced by the source by its id.
     *
     * @param sourceId
     *            source id
     * @param relationFilter
     *            filter relation by custom filters
     * @return list of target ids referenced by source
     */
    public List<String> getTargetIds(String sourceId, Filter relationFilter);
}
