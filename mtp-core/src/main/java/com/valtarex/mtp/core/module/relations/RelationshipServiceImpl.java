/*
 * Reads and deletes relationship documents, each linking a sourceId to a targetId, and finds the
 * object at the other end of a link. The methods that take only an id work on the "relationships"
 * collection, while the overloads that take a relationship service name look up any repository by
 * path through GenericRepositoryFactory. Each query is built as a Spring Data Criteria, rendered
 * to a string and wrapped in a Filter. The node lookups first query a relationship repository for
 * ids and then query the source or target repository with a field projection.
 */
package com.valtarex.mtp.core.module.relations;

import com.valtarex.mtp.commons.json.ProjectionUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

/**
 * Service that provide methods for retrieving relationship objects.
 */
@Component
public class RelationshipServiceImpl implements RelationshipService {

    /**
     * Defines the injected {@link GenericRepositoryFactory} object.
     */
    @Autowired
    private GenericRepositoryFactory genericRepositoryFactory;

    /**
     * Text value indicating the name of the 'Relationships' genericRepository name/path.
     */
    public static final String COLLECTION_RELATIONSHIPS = "relationships";

    /**
     * The $or criteria matches links where memberId is at either end, so one delete call removes
     * every relationship the member is part of, in both directions.
     */
    @Override
    public void delete(String memberId) {
        final String queryString = new Criteria()
                .orOperator(buildSingleCriteria("sourceId", memberId), buildSingleCriteria("targetId", memberId))
                .getCriteriaObject().toString();
        final Filter filter = Filter.create(queryString);

        // Gets the same repository that getRelationshipRepository returns, but through the factory
        // directly.
        final GenericRepository repository = genericRepositoryFactory.getGenericRepositoryByPath(COLLECTION_RELATIONSHIPS);

        repository.delete(filter);
    }

    @Override
    public void deleteBySourceId(String sourceId) {
        // Removes only links whose sourceId equals the value exactly; links where the same id is
        // the target are kept.
        this.getRelationshipRepository().delete(Filter.create(buildSingleQueryString("sourceId", sourceId)));
    }

    @Override
    public void deleteByTargetId(String targetId) {
        this.getRelationshipRepository().delete(Filter.create(buildSingleQueryString("targetId", targetId)));
    }

    @Override
    public String getSourceId(String targetId) {
        final Filter filter = new Filter();
        filter.setQuery(buildSingleCriteria("targetId", targetId).getCriteriaObject().toString());
        final Iterator<JsonNode> iterator = this.getRelationshipRepository().find(filter).iterator();
        // When several links share the target, only the first document the repository returns is
        // read. With no match the result is null, and a match with no sourceId field gives an
        // empty string, because path yields a missing node.
        return iterator.hasNext() ? iterator.next().path("sourceId").asText() : null;
    }

    @Override
    public List<String> getSourceIds(String targetId) {
        // Delegates to the overload that takes a service name, fixed to the relationships
        // collection, so the result lists every linked source rather than only the first.
        return this.getSourceIds(RelationshipServiceImpl.COLLECTION_RELATIONSHIPS, targetId);
    }

    @Override
    public String getTargetId(String sourceId) {
        final Filter filter = new Filter();
        filter.setQuery(buildSingleCriteria("sourceId", sourceId).getCriteriaObject().toString());
        final Iterator<JsonNode> iterator = this.getRelationshipRepository().find(filter).iterator();
        // Mirrors getSourceId: it reads the first match's targetId, or returns null when no link
        // has this sourceId.
        return iterator.hasNext() ? iterator.next().path("targetId").asText() : null;
    }

    @Override
    public List<String> getTargetIds(String sourceId) {
        return this.getTargetIds(RelationshipServiceImpl.COLLECTION_RELATIONSHIPS, sourceId);
    }

    @Override
    public Optional<JsonNode> getTargetNode(String relationshipServiceName, String sourceId, String targetServiceName, String... targetPropertyNames) {
        // Builds an exact-match filter on sourceId and reuses the Filter-based overload, so both
        // overloads resolve the target the same way.
        Filter filter = Filter.create(buildSingleCriteria("sourceId", sourceId).getCriteriaObject().toString());
        return getTargetNode(relationshipServiceName, filter, targetServiceName, targetPropertyNames);
    }

    @Override
    public Optional<JsonNode> getTargetNode(String relationshipServiceName, Filter relationshipFilter, String targetServiceName, String... targetPropertyNames) {
        List<JsonNode> relationshipList = getRepository(relationshipServiceName).find(relationshipFilter);

        // Only the first relationship found is used. An empty result returns Optional.empty
        // without querying the target repository.
        if (relationshipList.size() <= 0) {
            return Optional.empty();
        }

        Filter targetFilter = new Filter();
        // Limits the fields of the returned target document to the requested property names.
        targetFilter.setPropertyNames(ProjectionUtil.includeFields(targetPropertyNames));

        String targetId = relationshipList.get(0).path("targetId").asText();
        JsonNode targetNode = getRepository(targetServiceName).findOne(targetId, targetFilter);

        // ofNullable turns a missing target document into an empty Optional instead of null.
        return Optional.ofNullable(targetNode);
    }

    @Override
    public Optional<JsonNode> getSourceNode(String relationshipServiceName, String targetId, String sourceServiceName, String... sourcePropertyNames) {
        Filter filter = Filter.create(buildSingleCriteria("targetId", targetId).getCriteriaObject().toString());
        return getSourceNode(relationshipServiceName, filter, sourceServiceName, sourcePropertyNames);
    }

    @Override
    public Optional<JsonNode> getSourceNode(String relationshipServiceName, Filter relationshipFilter, String sourceServiceName, String... sourcePropertyNames) {
        // Mirrors getTargetNode with the roles swapped: the sourceId of the first matching
        // relationship selects the document read from the source repository.
        List<JsonNode> relationshipList = getRepository(relationshipServiceName).find(relationshipFilter);

        if (relationshipList.size() <= 0) {
            return Optional.empty();
        }

        Filter sourceFilter = new Filter();
        sourceFilter.setPropertyNames(ProjectionUtil.includeFields(sourcePropertyNames));

        String sourceId = relationshipList.get(0).path("sourceId").asText();
        JsonNode sourceNode = getRepository(sourceServiceName).findOne(sourceId, sourceFilter);

        return Optional.ofNullable(sourceNode);
    }

    @Override
    public List<JsonNode> getTargetNodes(String relationshipServiceName, Filter relationshipFilter, String targetServiceName, Criteria targetCriteria, String... targetPropertyNames) {
        // Collects the targetId of every relationship that matches, not only the first, so several
        // targets can be returned.
        List<String> targetIds = this.getTargetIds(relationshipServiceName, relationshipFilter);

        // With no ids the target query is skipped and an immutable empty list is returned.
        if (targetIds.size() <= 0) {
            return Collections.emptyList();
        }

        Filter targetFilter = new Filter();

        Criteria idsCriteria = Criteria.where("_id").in(targetIds);

        if (null != targetCriteria) {
            // For example, target ids a and b with a status criteria give a query that requires
            // _id in [a, b] and, through $and, the extra criteria. The caller's criteria can
            // therefore only narrow the set of linked targets, never add others.
            idsCriteria = idsCriteria.andOperator(targetCriteria);
        }

        targetFilter.setQuery(idsCriteria.getCriteriaObject().toString());
        targetFilter.setPropertyNames(ProjectionUtil.includeFields(targetPropertyNames));

        return getRepository(targetServiceName).find(targetFilter);
    }

    @Override
    public List<String> getSourceIds(String relationshipServiceName, String targetId) {
        // Matches links by exact targetId and collects the sourceId of each one.
        final Filter filter = Filter.create(buildSingleQueryString("targetId", targetId));
        return getOtherIds(relationshipServiceName, filter, "sourceId");
    }

    @Override
    public List<String> getSourceIds(String relationshipServiceName, Filter relationshipFilter) {
        return getOtherIds(relationshipServiceName, relationshipFilter, "sourceId");
    }

    @Override
    public List<String> getTargetIds(String relationshipServiceName, String sourceId) {
        final Filter filter = Filter.create(buildSingleQueryString("sourceId", sourceId));
        return getOtherIds(relationshipServiceName, filter, "targetId");
    }

    @Override
    public List<String> getTargetIds(String relationshipServiceName, Filter relationshipFilter) {
        return getOtherIds(relationshipServiceName, relationshipFilter, "targetId");
    }

    /**
     * Find the '[sourceId|targetId]' for specified source/target '[targetId|sourceId]' using the given
     * {@link Filter} criteriaOrId to build the QUERY.
     *
     * @param relationshipServiceName <E>String</E>
     *            The service identifier/path that describes the location of the entity.
     * @param relationshipFilter <E>Filter</E>
     *            The filter object to determine how to process the request (on the "relationships" collection).
     * @param fieldName <code>String</code>
     *            The field name whose value to return; valid values are 'sourceId' and 'targetId'.
     * @return <E>List String</E>
     *         A list of sourceId strings or targetId strings, based on supplied value.
     */
    private List<String> getOtherIds(String relationshipServiceName, Filter relationshipFilter, String fieldName) {

        // Gives one entry per relationship document, in the order the repository returns them.
        // Duplicates are kept, and a document without fieldName adds an empty string.
        return getRepository(relationshipServiceName).find(relationshipFilter).stream().map(relationship -> relationship.path(fieldName).asText())
                .collect(Collectors.toList());

    }

    /**
     * Defines this code as a common call that returns the relationship repository.
     */
    private GenericRepository getRelationshipRepository() {
        return getRepository(RelationshipServiceImpl.COLLECTION_RELATIONSHIPS);
    }

    private GenericRepository getRepository(String repoName) {
        return this.genericRepositoryFactory.getGenericRepositoryByPath(repoName);
    }

    private String buildSingleQueryString(String fieldName, String value) {
        return this.buildSingleCriteria(fieldName, value).getCriteriaObject().toString();
    }

    private Criteria buildSingleCriteria(String fieldName, String value) {
        // Exact-equality criteria: for example, field sourceId and value abc match only documents
        // whose sourceId is the string abc.
        return Criteria.where(fieldName).is(value);
    }

}
