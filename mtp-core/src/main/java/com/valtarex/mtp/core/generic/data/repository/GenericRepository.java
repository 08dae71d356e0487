package com.valtarex.mtp.core.generic.data.repository;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Repository of schemaless JSON resources keyed by String ids, with one instance per
 * MetaDataDefinition. On top of CRUD and sorting it adds filter-based paging, bulk property
 * updates, distinct and aggregation. In the default implementation, findAll(Pageable, Filter) and
 * findOne(String, Filter) first rename filter properties through RepositorySupport. find, count,
 * distinct and the property updates pass the filter on unchanged. In the maxQueryLimit variants
 * the limit is passed only to the count query and never to the page fetch.
 */
public interface GenericRepository extends PagingAndSortingRepository<JsonNode, String> {

  /**
   * Returns the meta data definition associated with the repository
   * @return Meta Data Definition attached to the repository
   */
  MetaDataDefinition getMetaDataDefinition();

  /**
   * Returns a page of data for the criteria provided
   * @param pageable the pageable for the repository
   * @param filter the filter for the query
   * @return Page entity containing information relevant to the query
   */
  Page<JsonNode> findAll(Pageable pageable, Filter filter);

  /**
   * Returns a page of data for the criteria provided, counting with the given query limit
   * @param pageable the pageable for the repository
   * @param filter the filter for the query
   * @param maxQueryLimit the maximum query limit used for counting
   * @return Page entity containing information relevant to the query
   */
  Page<JsonNode> findAll(Pageable pageable, Filter filter, long maxQueryLimit);

  /**
   * Returns all data for the criteria provided
   * @param pageable the pageable for the repository
   * @param filter the filter for the query
   * @return list of resources matching the query
   */
  List<JsonNode> find(Pageable pageable, Filter filter);

  /**
   * Returns all data for the criteria provided
   * @param filter the filter for the query
   * @return list of resources matching the query
   */
  List<JsonNode> find(Filter filter);

  /**
   * Returns resource by id and filter.
   * @param id - resource id to search for
   * @param filter - additional filter to apply
   * @return found resource
   */
  JsonNode findOne(String id, Filter filter);

  /**
   * Bulk update collection with the property
   * @param filter the filter for the query
   * @param propertyName the target property name to remove
   */
  void deleteResourceProperty(Filter filter, String propertyName);

  /**
   * Update resource with target property name and value. Note this will only add the property
   * name and value to the resource. If the property name already exists, this method will
   * overwrite the existing value.
   * @param filter the filter for the query
   * @param propertyName the target property name
   * @param propertyValue the value to set
   */
  void setResourceProperty(Filter filter, String propertyName, Object propertyValue);

  /**
   * Get the distinct values for the property
   * @param filter the filter for the query
   * @param field the target property name to retrieve distinct values
   * return payload contains 'distinct' value as the property name and array of values.
   */
  ArrayNode distinct(Filter filter, String field);

  /**
   * run aggregation command on a collection
   * @param pipeline the list of operations for aggregation
   * @return result
   */
  ArrayNode aggregate(ArrayNode pipeline);
  
  /**
   * Get the total number of resources for the criteria provided
   * @param filter the filter for the query
   * @return number of resources
   */
  long count(Filter filter);

  /**
   * Get the total number of resources for the criteria provided
   * @param filter the filter for the query
   * @param maxQueryLimit the maximum query limit used for counting
   * @return number of resources
   */
  long count(Filter filter, long maxQueryLimit);
}
