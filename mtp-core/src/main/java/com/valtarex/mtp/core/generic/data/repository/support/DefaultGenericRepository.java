/*
 * Stores and queries JSON documents for one metadata definition by passing that definition with
 * each call to a DataAccessDelegator. Constructing the object already reaches the datastore,
 * because collection options are applied and indexes are created before it can be used. Create and
 * update add audit fields and run schema validation, and create also fills in a missing tenant id.
 * Paged reads and findOne with a filter first rewrite the filter's property names through a
 * RepositorySupport, which is looked up once and then cached.
 */
package com.valtarex.mtp.core.generic.data.repository.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;

/**
 * Implements {@link GenericRepository}.
 */
public class DefaultGenericRepository implements GenericRepository {

  /**
   * Key in the definition's repository configuration; its object value is handed to the
   * delegator's configure.
   */
  private static final String COLLECTION_OPTIONS = "collectionOptions";

  private static final Logger LOGGER = LoggerFactory
      .getLogger(DefaultGenericRepository.class);

  private DataAccessDelegator delegator;
  private MetaDataDefinition metaDataDefinition;
  private SchemaValidator validator;
  /**
   * Filled lazily by getRepositorySupport; read it only through that method so that it is never
   * null.
   */
  private RepositorySupport repositorySupport;

  public DefaultGenericRepository(MetaDataDefinition metaDataDefinition, DataAccessDelegator delegator,
      SchemaValidator validator) {
    this.delegator = delegator;
    this.validator = validator;
    this.metaDataDefinition = metaDataDefinition;

    // init runs inside the constructor, so a delegator failure there, or the runtime exception
    // from createIndexes, stops the repository from being created.
    init();
  }

  private void init() {
    JsonNode config = this.metaDataDefinition.getRepositoryConfiguration();
    if (config != null) {
      // path returns a missing node rather than null, so an absent or non-object collectionOptions
      // value skips configure without error.
      if (config.path(COLLECTION_OPTIONS).isObject()) {
        delegator.configure(this.metaDataDefinition, config.path(COLLECTION_OPTIONS));
      }
    }
    // Runs whether or not a repository configuration exists; index creation depends only on the
    // collection name.
    createIndexes();
  }

  /**
   * Create index for definition collection
   */
  private void createIndexes() {
    // When the collection name is null or empty, neither the declared indexes nor the hierarchy
    // index are created.
    if (!StringUtils.isEmpty(this.metaDataDefinition.getCollection())) {
      JsonNode indexes = this.metaDataDefinition.getIndexes();
      if (indexes != null && indexes.isArray()) {
        LOGGER.debug("About to create indexes for new definition");
        for (JsonNode index : indexes) {
          // get returns null when an index entry has no keys or options member, and that null is
          // passed to createIndex unchanged.
          JsonNode keys = index.get("keys");
          JsonNode options = index.get("options");
          delegator.createIndex(this.metaDataDefinition, keys, options);
        }
      }
      JsonNode config = this.metaDataDefinition.getRepositoryConfiguration();
      // asBoolean(false) reads a missing flag as false. A configuration of {} or no configuration
      // at all creates the ascending _hierarchy index, while {"noHierarchyIndex":true} skips it.
      if (config == null || !config.path("noHierarchyIndex").asBoolean(false)) {
        // default hierarchy index it's not created when the definition is annotated with noHierarchyIndex definition helper.
        try {
          JsonNode node = JsonUtil.toJsonNode("{\"_hierarchy\":1}");
          delegator.createIndex(this.metaDataDefinition, node, null);
        } catch (IOException e) {
          LOGGER.info("Error creating the hierarchy index for the definition.", e);
          // Parsing the fixed literal is the only step in the try that declares IOException;
          // rethrowing here aborts construction of the repository.
          throw new MtpCoreRuntimeException(e, MtpCoreError.SERVICE_DEFINITION_CREATE_FAILED, new Object[0]);
        }
      }
    }
  }

  @Override
  public Iterable<JsonNode> findAll(Sort sort) {
    return delegator.findAll(metaDataDefinition, sort);
  }

  @Override
  public JsonNode findOne(String id) {
    // A null projection asks the delegator for the whole document.
    return delegator.findOne(metaDataDefinition, id, null);
  }

  @Override
  public boolean exists(String id) {
    return delegator.exists(metaDataDefinition, id);
  }

  @Override
  public boolean exists(Filter filter) {
    return delegator.exists(metaDataDefinition, filter);
  }

  @Override
  public Iterable<JsonNode> findAll() {
    return delegator.findAll(metaDataDefinition);
  }

  @Override
  public Iterable<JsonNode> findAll(Iterable<String> ids) {
    return delegator.findAll(metaDataDefinition, ids);
  }

  @Override
  public long count() {
    return delegator.count(metaDataDefinition);
  }

  @Override
  public void delete(String id) {
    delegator.delete(metaDataDefinition, id);
  }

  @Override
  public void delete(JsonNode entity) {
    delegator.delete(metaDataDefinition, entity);
  }

  @Override
  public void delete(Filter filter) {
    delegator.delete(metaDataDefinition, filter);
  }

  @Override
  public void deleteAll() {
    delegator.deleteAll(metaDataDefinition);
  }

  @Override
  public <S extends JsonNode> S create(S entity) {
    // Validation runs before the audit fields and tenant id are added, so the schema check sees
    // the entity as the caller sent it.
    validateEntity(entity, SchemaValidator.ValidationLevel.CREATE);
    // The entity must be a JSON object node; any other node type fails this cast with
    // ClassCastException after validation has passed.
    ObjectNode node = (ObjectNode) entity;
    node.set("_createdBy", new TextNode(SecurityUtils.getPrincipalUserName()));
    node.set("_createdDateTime", new TextNode(MtpI18n.getDateTime()));

    // Only the top level is checked for the tenant property. When it is missing there, the context
    // tenant id is added at the top level.
    if (metaDataDefinition.isTenantAware() && null == node.get(metaDataDefinition.getTenantIdProperty())) {
      // Example: for a tenant-aware definition whose tenant property is tenantId, the entity
      // {"name":"a"} gains tenantId from the security context. An entity that already has
      // tenantId, even as an explicit JSON null, keeps it, because get returns a NullNode there
      // and not null.
      String tenantId = SecurityUtils.getTenantIdFromContext();
      node.set(metaDataDefinition.getTenantIdProperty(), new TextNode(tenantId));
    }
    return delegator.create(metaDataDefinition, entity);
  }

  @Override
  public <S extends JsonNode> void bulkCreate(List<S> entities) {
    // Entities go to the delegator as given; unlike create, no validation is run and no audit
    // fields or tenant id are added here.
    delegator.bulkCreate(metaDataDefinition, entities);
  }

  protected <S extends JsonNode> void validateEntity(S entity, SchemaValidator.ValidationLevel vl) {
    // Validation is skipped entirely when no validator was supplied or the definition has no
    // merged schema.
    if (validator != null && this.metaDataDefinition.getMergedSchema() != null) {
      JsonNode schemaNode = this.metaDataDefinition.getMergedSchema();

      // Remove all transient properties before validating
      validator.removeTransientProperties(schemaNode, entity);
      // Runs after removeTransientProperties, so those properties are not checked against the
      // schema; the same entity object is then stored by the caller.
      validator.validateJson(schemaNode, entity, vl);
    }
  }

  @Override
  public <S extends JsonNode> S update(S entity, String id) {
    ObjectNode node = (ObjectNode) entity;
    // Unlike create, the audit fields are set before validation, so the UPDATE check sees
    // _modifiedBy and _modifiedDateTime.
    node.set("_modifiedBy", new TextNode(SecurityUtils.getPrincipalUserName()));
    node.set("_modifiedDateTime", new TextNode(MtpI18n.getDateTime()));
    validateEntity(entity, SchemaValidator.ValidationLevel.UPDATE);
    return delegator.update(metaDataDefinition, entity, id);
  }

  @Override
  public MetaDataDefinition getMetaDataDefinition() {
    return this.metaDataDefinition;
  }

  /**
   * Returns a page of data; when skipProjectionCheck is set the property names of the filter are not adjusted.
   */
  public Page<JsonNode> findAll(Pageable pageable, Filter filter, boolean skipProjectionCheck) {
    // When true, adjustPropertyNames is skipped and the filter is used with its names exactly as
    // given; when false, the two-argument form adjusts them.
    if (skipProjectionCheck) {
      long count = delegator.count(metaDataDefinition, filter);
      List<JsonNode> list = delegator.findAll(metaDataDefinition, pageable, filter);
      return new PageImpl<>(list, pageable, count);
    } else {
      return findAll(pageable, filter);
    }
  }

  @Override
  public Page<JsonNode> findAll(Pageable pageable, Filter filter) {
    // The filter's names are adjusted in place before both queries, so the count and the page read
    // use the same adjusted filter.
    getRepositorySupport().adjustPropertyNames(this.metaDataDefinition, filter);

    long count = delegator.count(metaDataDefinition, filter);
    List<JsonNode> list = delegator.findAll(metaDataDefinition, pageable, filter);
    // The page total comes from the separate count, not from the list size: a 10-item page over 57
    // matches reports 57.
    return new PageImpl<>(list, pageable, count);
  }

  @Override
  public Page<JsonNode> findAll(Pageable pageable, Filter filter, long maxQueryLimit) {
    getRepositorySupport().adjustPropertyNames(this.metaDataDefinition, filter);

    // maxQueryLimit is passed only to the count; the page itself is read with the pageable alone.
    long count = delegator.count(metaDataDefinition, filter, maxQueryLimit);
    List<JsonNode> list = delegator.findAll(metaDataDefinition, pageable, filter);
    return new PageImpl<>(list, pageable, count);
  }

  @Override
  public List<JsonNode> find(Pageable pageable, Filter filter) {
    // Unlike the paged findAll methods, the filter's property names are not adjusted here and no
    // count is run.
    return delegator.findAll(metaDataDefinition, pageable, filter);
  }

  @Override
  public List<JsonNode> find(Filter filter) {
    // Passes null for the pageable and returns a plain list, with no count query and no name
    // adjustment.
    return delegator.findAll(metaDataDefinition, null, filter);
  }

  @Override
  public JsonNode findOne(String id, Filter filter) {
    // The adjusted filter is then passed as the projection argument of the delegator's findOne.
    getRepositorySupport().adjustPropertyNames(this.metaDataDefinition, filter);
    return delegator.findOne(metaDataDefinition, id, filter);
  }

  @Override
  public void deleteResourceProperty(Filter filter, String propertyName) {
    delegator.deleteResourceProperty(metaDataDefinition, filter, propertyName);
  }

  @Override
  public ArrayNode distinct(Filter filter, String field) {
    return delegator.distinct(metaDataDefinition, filter, field);
  }

  @Override
  public ArrayNode aggregate(ArrayNode pipeline) {
    return delegator.aggregate(metaDataDefinition, pipeline);
  }

  @Override
  public long count(Filter filter) {
    return delegator.count(metaDataDefinition, filter);
  }

  @Override
  public long count(Filter filter, long maxQueryLimit) {
    return delegator.count(metaDataDefinition, filter, maxQueryLimit);
  }

  @Override
  public void setResourceProperty(Filter filter, String propertyName, Object propertyValue) {
    delegator.setResourceProperty(metaDataDefinition, filter, propertyName, propertyValue);
  }

  /**
   * Gets the associated instance of RepositorySupport for this repository
   *
   * @return repository support instance
   */
  private RepositorySupport getRepositorySupport() {
    // The result is cached in the field, so the context is consulted only until a value is set;
    // after that the same instance serves every call.
    if (this.repositorySupport == null) {
      ApplicationContext context = ApplicationContextHolder.getContext();

      // A null context also leads to the default, which is then cached and kept even if a context
      // becomes available later.
      if (context != null) {
        try {
          // With several RepositorySupport beans, getBean throws NoUniqueBeanDefinitionException,
          // which extends NoSuchBeanDefinitionException, so that case also falls through to the
          // default.
          this.repositorySupport = context.getBean(RepositorySupport.class);
        } catch (NoSuchBeanDefinitionException ex) {
          // fall back to the default implementation below
        }
      }

      if (this.repositorySupport == null) {
        // No repository support bean defined in application context, so use default implementation
        this.repositorySupport = RepositorySupport.getDefault();
      }
    }

    return this.repositorySupport;
  }

}
