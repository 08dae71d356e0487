package com.valtarex.mtp.core.generic.data.repository.support;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import java.io.InputStream;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Query;

public interface DataAccessDelegator {

  /**
   * Configure the datastore with the definition
   *
   * @param metaDataDefinition defines the definition data
   * @param collectionOptions  collection options
   */
  void configure(EntityMetadata metaDataDefinition, JsonNode collectionOptions);

  /**
   * Ensure Index
   *
   * @param metaDataDefinition defines the definition data
   * @param keys               index keys
   * @param options            index options
   */
  void createIndex(EntityMetadata metaDataDefinition, JsonNode keys, JsonNode options);

  /**
   * Drops an index
   *
   * @param indexName      name of the index
   * @param collectionName collection of the index
   */
  public void dropIndex(String indexName, JsonNode collectionName);

  /**
   * Finds a single document inside GridFS based on a query object
   *
   * @param mongoQuery can be null, if null, it does the same as a regular find
   * @return GridFSDBFile returns a single file that matches the criteria specified
   */
  GridFSDBFile findOne(Query mongoQuery);

  /**
   * Finds the file embedded with the document
   *
   * @param metaDataDefinition defines the definition data
   * @param fileName           of embedded file
   * @return file data
   */
  byte[] findEmbeddedFile(EntityMetadata metaDataDefinition, String fileName);

  /**
   * Removes multiple GridFS documents from this bucket based on the given gridFSQuery.
   *
   * @param mongoQuery allows create query to match set of files to remove
   */
  public void delete(Query mongoQuery);

  /**
   * Stores the given content in GridFS
   *
   * @param content     binary content
   * @param filename    name of the file
   * @param contentType content type of the file
   * @param metadata    optional file metadata
   * @return the stored file
   */
  GridFSFile store(InputStream content, String filename, String contentType, Object metadata);

  /**
   * Creates the given entity.
   *
   * @param metaDataDefinition defines the definition data
   * @param entity             resource to be created
   * @return the saved entity
   */
  <S extends JsonNode> S create(EntityMetadata metaDataDefinition, S entity);

  /**
   * Create Resources in bulk
   *
   * @param metaDataDefinition defines the definition data
   * @param entities           to be created
   */
  <S extends JsonNode> void bulkCreate(EntityMetadata metaDataDefinition, List<S> entities);

  /**
   * Creates the given entity with embedded file.
   *
   * @param metaDataDefinition defines the definition data
   * @param entity             resource to be created
   * @param fileData           - embedded file
   * @return the saved entity
   */
  <S extends JsonNode> S create(EntityMetadata metaDataDefinition, S entity, byte[] fileData);

  /**
   * Updates the given entity
   *
   * @param metaDataDefinition defines the definition data
   * @param entity             where the definition properties need to be updated
   * @return the saved entity
   */
  <S extends JsonNode> S update(EntityMetadata metaDataDefinition, S entity, String entityId);

  /**
   * Updates the given entity
   *
   * @param metaDataDefinition defines the definition data
   * @param entity             resource to be updated
   * @param entityId           resource id
   * @param fileData           - embedded file
   * @return the saved entity
   */
  <S extends JsonNode> S update(EntityMetadata metaDataDefinition, S entity, String entityId, byte[] fileData);

  /**
   * Retrieves an entity by its id.
   *
   * @param metaDataDefinition defines the definition data
   * @param entityId           must not be {@literal null}.
   * @param projection         properties which may need to be filtered out
   * @return the entity with the given id or {@literal null} if none found.
   */
  JsonNode findOne(EntityMetadata metaDataDefinition, String entityId, Filter projection);

  /**
   * Returns whether an entity with the given id exists.
   *
   * @param metaDataDefinition defines the definition data
   * @param entityId           must not be {@literal null}.
   * @return true if an entity with the given id exists, {@literal false} otherwise.
   */
  boolean exists(EntityMetadata metaDataDefinition, String entityId);

  /**
   * Determines whether data exists in the collection based on the filter provided
   *
   * @param metaDataDefinition defines the definition data
   * @param filter             the filter for the query
   * @return true if the record is found as per the filter {@literal false} otherwise.
   */
  boolean exists(EntityMetadata metaDataDefinition, Filter filter);

  /**
   * Returns all instances of the type.
   *
   * @param metaDataDefinition defines the definition data
   * @return all entities
   */
  Iterable<JsonNode> findAll(EntityMetadata metaDataDefinition);

  /**
   * Returns all instances with the given IDs.
   * <p>
   * If some or all ids are not found, no entities are returned for these IDs.
   * <p>
   * Note that the order of elements in the result is not guaranteed.
   *
   * @param metaDataDefinition defines the definition data
   * @param entityIds          must not be {@literal null}.
   * @return guaranteed to be not {@literal null}. The size can be equal or less
   * than the number of given {@literal ids}.
   */
  Iterable<JsonNode> findAll(EntityMetadata metaDataDefinition, Iterable<String> entityIds);

  /**
   * Returns the number of entities available.
   *
   * @param metaDataDefinition defines the definition data
   * @return the number of entities
   */
  long count(EntityMetadata metaDataDefinition);

  /**
   * Deletes the entity with the given id
   *
   * @param metaDataDefinition defines the definition data
   * @param entityId           must not be {@literal null}.
   */
  void delete(EntityMetadata metaDataDefinition, String entityId);

  /**
   * Deletes a given entity.
   *
   * @param metaDataDefinition defines the definition data
   * @param entity             the entity to delete
   */
  void delete(EntityMetadata metaDataDefinition, JsonNode entity);

  /**
   * Deletes all values matching the filter.
   *
   * @param metaDataDefinition defines the definition data
   * @param filter             entities to delete
   */
  void delete(EntityMetadata metaDataDefinition, Filter filter);

  /**
   * Deletes all data in the definition.
   *
   * @param metaDataDefinition meta data definition
   */
  void deleteAll(EntityMetadata metaDataDefinition);

  /**
   * Returns all entities sorted by the given options.
   *
   * @param metaDataDefinition defines the definition data
   * @param sort               property that needs to be sorted on
   * @return all entities sorted by the given options
   */
  List<JsonNode> findAll(EntityMetadata metaDataDefinition, Sort sort);

  /**
   * Returns all entities
   *
   * @param metaDataDefinition defines the definition data
   * @param pageable           provides sorting, pagination to the query.
   * @param filter             the filter
   * @return all entities
   */
  List<JsonNode> findAll(EntityMetadata metaDataDefinition, Pageable pageable, Filter filter);

  /**
   * Bulk update collection with the property
   *
   * @param metaDataDefinition defines the definition data
   * @param filter             the filter for the query
   * @param propertyName       the target property name to remove
   */
  public void deleteResourceProperty(EntityMetadata metaDataDefinition, Filter filter, String propertyName);

  /**
   * Update resource with target property name and value. Note this will only add the property
   * name and value to the resource. If the property name already exists, this method will
   * overwrite the existing value.
   * @param metaDataDefinition defines the definition data
   * @param filter             the filter for the query
   * @param propertyName       the target property name
   * @param propertyValue      the value to set
   */
  public void setResourceProperty(EntityMetadata metaDataDefinition, Filter filter, String propertyName,
      Object propertyValue);

  /**
   * Get the distinct values for the property
   * @param metaDataDefinition defines the definition data
   * @param filter             the filter for the query
   * @param field              the target property name to retrieve distinct values
   * return payload contains 'distinct' value as the property name and array of values.
   */
  ArrayNode distinct(EntityMetadata metaDataDefinition, Filter filter, String field);

  /**
   * Run aggregation
   * @param metaDataDefinition defines the definition data
   * @param pipeline           the operations of aggregation
   */
  ArrayNode aggregate(EntityMetadata metaDataDefinition, ArrayNode pipeline);

  /**
   * Run aggregation Command
   * @param metaDataDefinition defines the definition data
   * @param pipeline           the operations of aggregation
   */
  ArrayNode aggregate(EntityMetadata metaDataDefinition, List<DBObject> pipeline);
  
  /**
   * Returns the number of entities that matches the filter
   *
   * @param metaDataDefinition defines the definition data
   * @param filter the filter for the query
   * @return the number of entities
   */
  long count(EntityMetadata metaDataDefinition, Filter filter);

  /**
   * Returns the number of entities that matches the filter
   *
   * @param metaDataDefinition defines the definition data
   * @param filter the filter for the query
   * @param maxQueryLimit the maximum query limit used for counting
   * @return the number of entities
   */
  long count(EntityMetadata metaDataDefinition, Filter filter, long maxQueryLimit);
}
