/*
 * Serves one model type's REST operations over a JSON repository. Reads and writes publish Spring
 * before/after events whose sources are read back, so listeners can change what is queried or
 * saved. The "Directly" variants skip the events but keep validation. Updates, deletes and
 * per-resource actions first load the stored entity, then hand off to the service registered for
 * that entity's own type. Query results are decrypted and rebuilt through a RepositorySupport that
 * is looked up lazily and cached in a field.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.BulkWrapper;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.DefaultGenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.RepositorySupport;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.rest.events.AfterCreateEvent;
import com.valtarex.mtp.core.generic.rest.events.AfterDeleteEvent;
import com.valtarex.mtp.core.generic.rest.events.AfterQueryEvent;
import com.valtarex.mtp.core.generic.rest.events.AfterUpdateEvent;
import com.valtarex.mtp.core.generic.rest.events.BeforeCreateEvent;
import com.valtarex.mtp.core.generic.rest.events.BeforeDeleteEvent;
import com.valtarex.mtp.core.generic.rest.events.BeforeQueryEvent;
import com.valtarex.mtp.core.generic.rest.events.BeforeUpdateEvent;
import com.valtarex.mtp.core.generic.rest.events.GenericApplicationEvent;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.SecurityUtils;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * The Class DefaultDomainService.
 */
public class DefaultDomainService implements DomainService
{

    /**
     * Prefix for the log line written when getEntityOrFail finds no entity; the id is appended.
     */
    private static final String ENTITY_NOT_FOUND = "Entity not found with id: ";
    /**
     * Key under which the pageable is serialised into the before-query event source; listeners
     * read it from this key.
     */
    public final static String PAGEABLE = "pageable";
    private static final String ID = "id";
    /**
     * Key for the filter in before-query event sources; determineFinalFilter and getById read the
     * filter back from this key after listeners have run.
     */
    public final static String FILTER = "filter";
    public final static String QUERY = "query";
    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(DefaultDomainService.class);

    /** Chunk size used when paging through all entities */
    private static final int MAX_PAGE_SIZE = 1000;

    /**
     * Supplies the default and maximum page sizes used by determinePageableToUse.
     */
    private final GenericRestConfiguration config;

    /** The path. */
    protected String path;

    /** The repository. */
    private GenericRepository repository;

    /** The publisher. */
    private ApplicationEventPublisher publisher;

    /** The validator. */
    private SchemaValidator validator;

    /** the default pageable */
    private PageRequest defaultPageable;

    /** the handler utility class */
    protected HandlerUtils handlerUtils;

    /** the audit event manager */
    private AuditEventManager auditEventManager;

    /** the definition manager */
    private MetaDataDefinitionService definitionService;
    /**
     * Resolves the sibling service for a path when getBestServiceForEntity finds a more specific
     * type; its results are cast to DefaultDomainService.
     */
    private DomainServiceFactory serviceFactory;

    /**
     * Null until getRepositorySupport first runs; getPage reads this field directly and relies on
     * publishAfterQueryEvent having filled it.
     */
    private RepositorySupport repositorySupport;

    /**
     * Instantiates a new default domain service.
     *
     * @param path
     *            the path
     * @param repository
     *            the repository
     * @param publisher
     *            the publisher
     * @param config
     *            the config
     * @param validator
     *            the validator
     */
    public DefaultDomainService(String path,
            GenericRepository repository,
            ApplicationEventPublisher publisher,
            GenericRestConfiguration config,
            SchemaValidator validator,
            HandlerUtils handlerUtils,
            AuditEventManager auditEventManager,
            MetaDataDefinitionService definitionService,
            DomainServiceFactory serviceFactory)
    {
        this.path = path;
        this.repository = repository;
        this.publisher = publisher;
        this.config = config;
        this.validator = validator;
        this.handlerUtils = handlerUtils;
        this.auditEventManager = auditEventManager;
        this.definitionService = definitionService;
        this.serviceFactory = serviceFactory;
        // Built once from the configuration at construction: page 0, the configured default size
        // and no sort, used whenever a caller passes no pageable.
        this.defaultPageable = new PageRequest( 0, config.getDefaultPageSize() );
    }

    /*
     * (non-Javadoc)
     * @see com.valtarex.mtp.core.generic.service.DomainService#getPath()
     */
    @Override
    public String getPath()
    {
        return this.path;
    }

    /*
     * (non-Javadoc)
     * @see com.valtarex.mtp.core.generic.service.DomainService#getType()
     */
    @Override
    public String getType()
    {
        return repository.getMetaDataDefinition().getModelType();
    }

    @Override
    public List<String> getHierarchyList()
    {
        return repository.getMetaDataDefinition().getModelHierarchyList();
    }

    public JsonNode getMergedSchema()
    {
        return repository.getMetaDataDefinition().getMergedSchema();
    }

    /**
     * With skipProjectionCheck true the repository is cast to DefaultGenericRepository, so it must
     * be one, and the call skips page-size capping, both query events and decryption; with false
     * it is the normal getPage.
     */
    public Page<JsonNode> getPage( Pageable pageable,
            Filter filter,
            boolean skipProjectionCheck )
    {
        if ( skipProjectionCheck )
        {
            return ((DefaultGenericRepository) this.repository).findAll( pageable, filter, true );
        }
        return this.getPage( pageable, filter );
    }

    @Override
    public Page<JsonNode> getPage( Pageable pageable,
            Filter filter )
    {
        // Caps or defaults the pageable before it goes into the event, so listeners and the
        // repository both see the same page size.
        Pageable pageableToUse = determinePageableToUse( pageable );
        // Listeners receive {pageable, filter} and may rewrite the filter; only the filter is read
        // back, and the pageable used is still pageableToUse.
        JsonNode beforePageNode = publishBeforeQueryEvent( pageableToUse, filter );
        Filter finalFilter = determineFinalFilter( filter, beforePageNode );
        Page<JsonNode> page = repository.findAll( pageableToUse, finalFilter );
        // Decrypts the page content and publishes the after-query event; this call also fills the
        // repositorySupport field read on the next line.
        ApplicationEvent age = publishAfterQueryEvent( page );
        // The returned page keeps the repository's total count but takes its content from the
        // after-event source, so listeners can replace or change the returned items.
        return new PageImpl<JsonNode>( repositorySupport.createContentFromAfterGetEventSource( age.getSource() ), pageableToUse, page.getTotalElements() );
    }

    @Override
    public Page<JsonNode> getPage( Pageable pageable,
            Filter filter,
            long maxQueryLimit )
    {
        // Same flow as getPage above, except the repository query also receives maxQueryLimit.
        Pageable pageableToUse = determinePageableToUse( pageable );
        JsonNode beforePageNode = publishBeforeQueryEvent( pageableToUse, filter );
        Filter finalFilter = determineFinalFilter( filter, beforePageNode );
        Page<JsonNode> page = repository.findAll( pageableToUse, finalFilter, maxQueryLimit );
        ApplicationEvent age = publishAfterQueryEvent( page );
        return new PageImpl<JsonNode>( repositorySupport.createContentFromAfterGetEventSource( age.getSource() ), pageableToUse, page.getTotalElements() );
    }

    @Override
    public List<JsonNode> find( Pageable pageable,
            Filter filter )
    {
        // Passes straight to the repository: no paging cap, no events and no decryption;
        // forEachDirectly relies on this.
        return repository.find( pageable, filter );
    }

    /**
     * List form of getPage: caps the pageable, lets listeners rewrite the filter, decrypts and
     * publishes the after event, but returns the repository list itself rather than the
     * after-event content.
     */
    public List<JsonNode> findWithEvent( Pageable pageable,
            Filter filter )
    {
        Pageable pageableToUse = determinePageableToUse( pageable );
        JsonNode beforePageNode = publishBeforeQueryEvent( pageableToUse, filter );
        Filter finalFilter = determineFinalFilter( filter, beforePageNode );
        List<JsonNode> nodeList = repository.find( pageableToUse, finalFilter );
        publishAfterQueryEvent( nodeList );
        return nodeList;
    }

    /**
     * Returns the default pageable for null, a capped copy when the size is over the configured
     * maximum, and otherwise the argument unchanged.
     */
    private Pageable determinePageableToUse( Pageable pageable )
    {
        Pageable pageableToUse = null;

        // If the pageable is null then we go with the default pagable of default page size with sort 
        // based on repository implementation (normally should be no sort)
        if ( pageable == null )
        {
            pageableToUse = defaultPageable;
        }
        // If the page size is > than the max page size then we need to reduce and create new pageable
        else if ( pageable.getPageSize() > config.getMaxPageSize() )
        {
            // Keeps page number and sort but shrinks the size, so the offset changes too; with a
            // maximum of 500, page 3 of size 2000 becomes page 3 of size 500, starting at item
            // 1500 rather than 6000.
            pageableToUse = new PageRequest( pageable.getPageNumber(), config.getMaxPageSize(), pageable.getSort() );
        }
        // Otherwise we can use the incoming without modifications
        else
        {
            pageableToUse = pageable;
        }
        return pageableToUse;
    }

    /**
     * Reads the filter back from the event source after listeners have run; only a
     * JsonProcessingException falls back to the caller's filter.
     */
    private Filter determineFinalFilter( Filter filter,
            JsonNode beforePageNode )
    {
        Filter finalFilter;
        try
        {
            finalFilter = JsonUtil.toValueType( beforePageNode.get( FILTER ), Filter.class );
        }
        catch ( JsonProcessingException e )
        {
            finalFilter = filter;
            LOGGER.error( "JSON Processing error", e );
        }
        return finalFilter;
    }

    /**
     * Serialises pageable and filter into a new object node that becomes the mutable event source.
     */
    private JsonNode publishBeforeQueryEvent( Pageable pageable,
            Filter filter )
    {
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

        ObjectNode nd = nodeFactory.objectNode();

        nd.set( PAGEABLE, JsonUtil.toJsonNode( pageable ) );
        nd.set( FILTER, JsonUtil.toJsonNode( filter ) );
        return publishBeforeQueryEvent( nd );
    }

    private JsonNode publishBeforeQueryEvent( JsonNode nd )
    {
        ApplicationEvent bge = new BeforeQueryEvent( nd, repository.getMetaDataDefinition() );
        publisher.publishEvent( bge );
        // Publishing is synchronous with Spring's default multicaster, so the source read here
        // carries any changes listeners made.
        return (JsonNode) bge.getSource();
    }

    private ApplicationEvent publishAfterQueryEvent( Page<JsonNode> page )
    {
        return publishAfterQueryEvent( page.getContent() );
    }

    /**
     * Decrypts nodes in place before the event, so after-query listeners and callers see plain
     * values.
     */
    private ApplicationEvent publishAfterQueryEvent( List<JsonNode> nodeList )
    {
        RepositorySupport repositorySupport = getRepositorySupport();
        repositorySupport.decryptProperties( repository.getMetaDataDefinition(), validator, nodeList );

        // The payload is built by RepositorySupport; callers turn the event source back into a
        // list with createContentFromAfterGetEventSource.
        ApplicationEvent age = new AfterQueryEvent( repositorySupport.createAfterGetEventPayload( nodeList ), repository.getMetaDataDefinition() );
        publisher.publishEvent( age );
        return age;
    }

    /**
     * Validates and stamps the body, lets before-create listeners see it, saves the event's source
     * rather than the original body, and returns the after-create event's source.
     */
    @Override
    public JsonNode create( JsonNode body )
    {
        MetaDataDefinition definition = repository.getMetaDataDefinition();
        validate( body, definition );
        // Overwrites any type or hierarchy the client sent with the definition's values; the body
        // must be an ObjectNode or the cast fails.
        populateDefaultProperties( body, definition );

        // before event
        BeforeCreateEvent ev = new BeforeCreateEvent( body, definition );
        publisher.publishEvent( ev );

        JsonNode savedObject = repository.create( ev.getSource() );

        // after event
        AfterCreateEvent ace = new AfterCreateEvent( savedObject, definition );
        publisher.publishEvent( ace );
        // Returning the event source lets after-create listeners change the response.
        return ace.getSource();
    }

    /**
     * Same validation and stamping as create, but saves without publishing either event.
     */
    public JsonNode createDirectly( JsonNode body )
    {
        MetaDataDefinition definition = repository.getMetaDataDefinition();
        validate( body, definition );
        populateDefaultProperties( body, definition );
        return repository.create( body );
    }

    /**
     * Runs the create checks and adds system properties, then returns the body without saving it,
     * showing what a create would store.
     */
    public JsonNode virtualCreate( JsonNode body )
    {
        MetaDataDefinition definition = repository.getMetaDataDefinition();
        validate( body, definition );
        populateDefaultProperties( body, definition );
        // Runs after validate has already encrypted encryptable properties, so this CREATE-level
        // check sees encrypted values and first strips transient properties.
        validateEntity( body, definition, SchemaValidator.ValidationLevel.CREATE );
        // Adds creator and creation time and, for tenant-aware types, a tenant id; create and
        // createDirectly never call this.
        populateSystemProperties( body, definition );
        return body;
    }

    /**
     * Mutates the body in place: fills schema defaults, validates, then encrypts.
     */
    private void validate( JsonNode body,
            MetaDataDefinition definition )
    {

        JsonNode mergedSchema = definition.getMergedSchema();
        validator.populateUndefinedPropertiesWithDefaults( mergedSchema, body );
        // Defaults are filled in before validateJson runs, so validation sees them. Encryptable
        // properties are encrypted afterwards, so the schema checks plain values.
        // in-memory repositories are validated with their own level
        SchemaValidator.ValidationLevel validationLevel = SchemaValidator.ValidationLevel.POST;
        JsonNode repoType = definition.getRepositoryType();
        // Only a repository type whose text is exactly "inMemory" switches the level; a missing or
        // different value keeps POST.
        if ( repoType != null && "inMemory".compareTo( repoType.asText() ) == 0 )
        {
            validationLevel = SchemaValidator.ValidationLevel.POST_IN_MEMORY;
        }
        validator.validateJson( mergedSchema, body, validationLevel );
        // Encryption must come after validateJson, or the schema would see ciphertext instead of
        // the plain values it describes.
        validator.encryptEncryptableProperties( mergedSchema, body );

    }

    /**
     * Sets the type and hierarchy properties named by the definition, replacing whatever the body
     * held under those names.
     */
    private void populateDefaultProperties( JsonNode body,
            MetaDataDefinition definition )
    {

        ((ObjectNode) body).set( definition.getTypeProperty(), new TextNode( definition.getModelType() ) );
        ((ObjectNode) body).set( definition.getHierarchyProperty(), definition.getHierarchy() );
    }

    /**
     * Creator comes from the security context's principal and the time from MtpI18n; both always
     * replace existing values, whereas the tenant id is only added when absent.
     */
    private void populateSystemProperties( JsonNode body,
            MetaDataDefinition definition )
    {
        ((ObjectNode) body).set( "_createdBy", new TextNode( SecurityUtils.getPrincipalUserName() ) );
        ((ObjectNode) body).set( "_createdDateTime", new TextNode( MtpI18n.getDateTime() ) );

        // Only the top level is checked for the tenant property. When it is missing there, the
        // context tenant id is added at the top level.
        if ( definition.isTenantAware() && (null == body.get( definition.getTenantIdProperty() )) )
        {
            // A tenant id already in the body is kept, so this context value is used only when the
            // top-level property is absent.
            String tenantId = SecurityUtils.getTenantIdFromContext();
            ((ObjectNode) body).set( definition.getTenantIdProperty(), new TextNode( tenantId ) );
        }
    }

    /**
     * Does nothing when there is no validator or no merged schema; otherwise strips transient
     * properties from the entity in place before validating at the given level.
     */
    protected <S extends JsonNode> void validateEntity( JsonNode entity,
            MetaDataDefinition dataDefinition,
            SchemaValidator.ValidationLevel validationLevel )
    {
        if ( validator != null && dataDefinition.getMergedSchema() != null )
        {
            // remove transient properties from entity prior to validation
            JsonNode schemaNode = dataDefinition.getMergedSchema();
            this.validator.removeTransientProperties( schemaNode, entity );
            validator.validateJson( schemaNode, entity, validationLevel );
        }
    }

    /**
     * An empty bulk is skipped without calling the repository; non-empty bodies go to the
     * repository with no validation or events.
     */
    public void bulkCreate( BulkWrapper bulkWrapper )
    {
        if ( !bulkWrapper.getBulkBodies().isEmpty() )
        {
            this.repository.bulkCreate( bulkWrapper.getBulkBodies() );
        }
    }

    /**
     * Returns null when nothing matches; otherwise the one entity after listeners on both events
     * have run.
     */
    @Override
    public JsonNode getById( String id,
            Filter filter )
    {

        // Builds {id, filter} as the event source so before-query listeners can change both the id
        // and the filter.
        JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
        ObjectNode nd = nodeFactory.objectNode();
        nd.put( ID, id );

        nd.set( FILTER, JsonUtil.toJsonNode( filter ) );
        String finalIdentifier = null;
        Filter finalFilter = null;
        ApplicationEvent bge = new BeforeQueryEvent( nd, repository.getMetaDataDefinition() );
        publisher.publishEvent( bge );
        // The id and filter are read back from this node after listeners run.
        JsonNode bgeNode = (JsonNode) bge.getSource();
        try
        {
            finalFilter = JsonUtil.toValueType( bgeNode.get( FILTER ), Filter.class );
            finalIdentifier = bgeNode.get( ID ).asText();
        }
        catch ( JsonProcessingException e )
        {
            // On a JSON error both the original id and filter are used, even if only the filter
            // failed to convert.
            finalIdentifier = id;
            finalFilter = filter;
            LOGGER.error( "JSON Processing error.", e );

        }

        JsonNode entity = repository.findOne( finalIdentifier, finalFilter );
        // A missing entity returns before decryption, so no after-query event fires.
        if ( entity == null )
        {
            return null;
        }
        RepositorySupport repositorySupport = getRepositorySupport();
        // Decrypts in place before the after event, as in the list path.
        repositorySupport.decryptProperties( repository.getMetaDataDefinition(), validator, entity );

        // Wraps the single entity in a list so the same RepositorySupport payload and content
        // helpers apply.
        List<JsonNode> list = new ArrayList<>();
        list.add( entity );

        ApplicationEvent age = new AfterQueryEvent( repositorySupport.createAfterGetEventPayload( list ), repository.getMetaDataDefinition() );
        publisher.publishEvent( age );

        list = repositorySupport.createContentFromAfterGetEventSource( age.getSource() );
        // Returns the first element of the after-event content, so listeners can replace the
        // entity.
        return list.get( 0 );
    }

    /**
     * The entity is loaded through this service's repository, but the update runs in the service
     * for the entity's actual type.
     */
    @Override
    public JsonNode putUpdate( String id,
            JsonNode body )
    {
        // Throws SERVICE_ENTITY_NOT_FOUND for a missing id before any validation runs.
        JsonNode entity = getEntityOrFail( id );
        DefaultDomainService bestService = getBestServiceForEntity( entity );

        return bestService.doPutUpdate( id, entity, body );
    }

    public JsonNode putUpdateDirectly( String id,
            JsonNode body )
    {
        JsonNode entity = getEntityOrFail( id );
        DefaultDomainService bestService = getBestServiceForEntity( entity );

        return bestService.doPutUpdateDirectly( id, entity, body );
    }

    /**
     * Shared guard for update, delete and action: logs the id and throws instead of returning
     * null.
     */
    private JsonNode getEntityOrFail( String id )
    {
        JsonNode entity = repository.findOne( id );
        if ( entity == null )
        {
            LOGGER.info( ENTITY_NOT_FOUND + id );
            throw new MtpCoreRuntimeException( MtpCoreError.SERVICE_ENTITY_NOT_FOUND, id );
        }
        return entity;
    }

    /**
     * Same delegation as putUpdate, but a patch merges the body onto the stored entity.
     */
    @Override
    public JsonNode patchUpdate( String id,
            JsonNode body )
    {
        JsonNode entity = getEntityOrFail( id );
        DefaultDomainService bestService = getBestServiceForEntity( entity );
        return bestService.doPatchUpdate( id, entity, body );
    }

    public JsonNode patchUpdateDirectly( String id,
            JsonNode body )
    {
        JsonNode entity = getEntityOrFail( id );
        DefaultDomainService bestService = getBestServiceForEntity( entity );
        return bestService.doPatchUpdateDirectly( id, entity, body );
    }

    /**
     * The body is mutated in place; the stored entity only supplies final, write-only and internal
     * values.
     */
    protected JsonNode doPutUpdate( String id,
            JsonNode entity,
            JsonNode body )
    {
        MetaDataDefinition definition = this.repository.getMetaDataDefinition();
        JsonNode mergedSchema = definition.getMergedSchema();
        // The steps run in order: internal and final handling and stripping of read-only and
        // calculated properties come before PUT validation; write-only values, internal updates
        // and encryption come after it.
        validator.removeInternalProperties( body );
        validator.mergeFinalProperties( mergedSchema, body, entity );
        validator.verifyFinalProperties( mergedSchema, body, entity );
        validator.removeReadOnlyProperties( mergedSchema, body );
        validator.removeCalculatedReadProperties( mergedSchema, body );
        // Validation sits after the stripping steps and before encryption, so it checks the
        // client's remaining plain values.
        validator.validateJson( mergedSchema, body, SchemaValidator.ValidationLevel.PUT );
        // Values taken from the stored entity after validation are not checked by the PUT schema
        // here.
        validator.populateWriteOnlyProperties( mergedSchema, body, entity );
        validator.updateInternalProperties( body, entity );
        validator.encryptEncryptableProperties( mergedSchema, body );

        // before event
        BeforeUpdateEvent bue = new BeforeUpdateEvent( body, entity, GenericApplicationEvent.UpdateType.PUT, definition );
        publisher.publishEvent( bue );

        // Saves the before-event source, so before-update listeners can change what is stored.
        JsonNode savedObject = repository.update( bue.getSource(), id );

        // after event
        AfterUpdateEvent aue = new AfterUpdateEvent( savedObject, entity, GenericApplicationEvent.UpdateType.PUT, definition );
        publisher.publishEvent( aue );

        return aue.getSource();
    }

    protected JsonNode doPutUpdateDirectly( String id,
            JsonNode entity,
            JsonNode body )
    {
        MetaDataDefinition definition = this.repository.getMetaDataDefinition();
        JsonNode mergedSchema = definition.getMergedSchema();
        validator.removeInternalProperties( body );
        validator.mergeFinalProperties( mergedSchema, body, entity );
        validator.verifyFinalProperties( mergedSchema, body, entity );
        validator.removeReadOnlyProperties( mergedSchema, body );
        validator.removeCalculatedReadProperties( mergedSchema, body );
        validator.validateJson( mergedSchema, body, SchemaValidator.ValidationLevel.PUT );
        validator.populateWriteOnlyProperties( mergedSchema, body, entity );
        validator.updateInternalProperties( body, entity );
        validator.encryptEncryptableProperties( mergedSchema, body );
        return repository.update( body, id );
    }

    /**
     * The entity loaded before deletion is the source of both events, so after-delete listeners
     * still see its content.
     */
    protected void doDelete( String id,
            JsonNode entity )
    {

        publisher.publishEvent( new BeforeDeleteEvent( entity, repository.getMetaDataDefinition() ) );
        repository.delete( id );
        publisher.publishEvent( new AfterDeleteEvent( entity, repository.getMetaDataDefinition() ) );
    }

    /**
     * Only the incoming fields are validated at PATCH level and encrypted; they are then merged
     * onto the stored entity.
     */
    protected JsonNode doPatchUpdate( String id,
            JsonNode entity,
            JsonNode body )
    {
        MetaDataDefinition definition = this.repository.getMetaDataDefinition();

        validator.removeInternalProperties( body );
        validator.validateJson( definition.getMergedSchema(), body, SchemaValidator.ValidationLevel.PATCH );
        validator.encryptEncryptableProperties( definition.getMergedSchema(), body );

        // The merged result, not the bare patch, is what listeners see and what is saved.
        JsonNode mergedBody = JsonUtil.merge( entity, body );
        // before event
        BeforeUpdateEvent bue = new BeforeUpdateEvent( mergedBody, entity, GenericApplicationEvent.UpdateType.PATCH, definition );
        publisher.publishEvent( bue );
        JsonNode savedObject = repository.update( bue.getSource(), id );

        // after event
        AfterUpdateEvent aue = new AfterUpdateEvent( savedObject, entity, GenericApplicationEvent.UpdateType.PATCH, definition );
        publisher.publishEvent( aue );

        return aue.getSource();
    }

    /**
     * Same validation, encryption and merge as doPatchUpdate, but saves without events.
     */
    protected JsonNode doPatchUpdateDirectly( String id,
            JsonNode entity,
            JsonNode body )
    {
        MetaDataDefinition definition = this.repository.getMetaDataDefinition();
        validator.removeInternalProperties( body );
        validator.validateJson( definition.getMergedSchema(), body, SchemaValidator.ValidationLevel.PATCH );
        validator.encryptEncryptableProperties( definition.getMergedSchema(), body );
        JsonNode mergedBody = JsonUtil.merge( entity, body );
        return repository.update( mergedBody, id );
    }

    /**
     * Loads the entity first so a missing id throws and so delete events run in the service for
     * the entity's type.
     */
    @Override
    public void delete( String id )
    {
        JsonNode entity = getEntityOrFail( id );

        DefaultDomainService bestService = getBestServiceForEntity( entity );

        bestService.doDelete( id, entity );
    }

    /**
     * Deletes one entity at a time so each gets its own before/after events; it stays in this
     * service and does not delegate by type.
     */
    @Override
    public void deleteAll()
    {

        Iterable<JsonNode> entities = repository.findAll();
        for ( JsonNode entity : entities )
        {
            publisher.publishEvent( new BeforeDeleteEvent( entity, repository.getMetaDataDefinition() ) );
            // The id is read from the property named by the definition; path returns a missing
            // node, so an entity lacking it yields an empty id.
            repository.delete( entity.path( getIdProperty() ).asText() );
            publisher.publishEvent( new AfterDeleteEvent( entity, repository.getMetaDataDefinition() ) );
        }
    }

    @Override
    public boolean exists( String id )
    {
        return repository.exists( id );
    }

    @Override
    public boolean exists( Filter filter )
    {
        return repository.exists( filter );
    }

    @Override
    public String getIdProperty()
    {
        return repository.getMetaDataDefinition().getIdProperty();
    }

    /*
     	 * (non-Javadoc)
     	 * @see com.valtarex.mtp.core.generic.service.DomainService#executeAction(java.lang.String, java.lang.String, com.fasterxml.jackson.databind.JsonNode)
     	 */
    @Override
    public JsonNode executeAction( String id,
            String action,
            JsonNode body )
    {
        // Per-resource actions run in the service for the resource's own type, so that type's
        // action definitions are used.
        JsonNode resource = getEntityOrFail( id );
        DefaultDomainService bestService = getBestServiceForEntity( resource );

        return bestService.doExecuteAction( resource, action, body );
    }

    /**
     * Executes a collection-level action through its configured handler.
     *
     * @see com.valtarex.mtp.core.generic.service.DomainService#executeAction(java.lang.String, com.fasterxml.jackson.databind.JsonNode)
     */
    @Override
    public JsonNode executeAction( String action,
            JsonNode body )
    {
        // Collection-level action: no resource is loaded, and only an onExecuteCollectionAction
        // handler is accepted.
        MetaDataDefinition definition = this.repository.getMetaDataDefinition();
        JsonNode actionNode = definition.getAction( action );

        validateActionParameter( action, body, actionNode );

        // Raised after parameter validation and before the handler runs, with a null resource.
        auditEventManager.raiseAuditEvent( action, definition, null );

        JsonNode collectionActionHandler = actionNode.get( "onExecuteCollectionAction" );
        JsonNode returnedData = null;

        if ( collectionActionHandler != null )
        {
            LOGGER.debug( "Going to invoke collection action: {} ", action );
            returnedData = executeCollectionAction( definition, body, collectionActionHandler );
            validateActionReturnedData( actionNode, returnedData );
            return returnedData;

        }

        // An action that exists but has no collection handler throws
        // SERVICE_ACTION_HANDLER_COLLECTION_NOT_FOUND.
        LOGGER.error( "Collection Handler for Action {} not found in service definition", action );
        throw new MtpCoreRuntimeException( MtpCoreError.SERVICE_ACTION_HANDLER_COLLECTION_NOT_FOUND, action );
    }

    /**
     * validate actions returned data, if a schema is defined for it
     * @param actionNode
     * @param returnedData
     */

    private void validateActionReturnedData( JsonNode actionNode,
            JsonNode returnedData )
    {
        // path and asText give an empty string when returnSchemaId is absent, so isBlank skips
        // validation.
        String returnSchemaId = actionNode.path( "returnSchemaId" ).asText();

        if ( !StringUtils.isBlank( returnSchemaId ) )
        {
            validator.validateJson( returnSchemaId, returnedData, SchemaValidator.ValidationLevel.READ );
        }
    }

    /**
     * Executes an action on a single resource, using either its handler sequence or its custom handler.
     *
     * @param resource
     * @param action
     * @param body
     * @return the data returned by the handler
     */

    protected JsonNode doExecuteAction( JsonNode resource,
            String action,
            JsonNode body )
    {
        MetaDataDefinition definition = this.repository.getMetaDataDefinition();

        JsonNode actionNode = definition.getAction( action );

        validateActionParameter( action, body, actionNode );

        auditEventManager.raiseAuditEvent( action, definition, resource );

        // When both keys are present, onExecuteAction wins and the custom handler is ignored.
        JsonNode actionHandlerSequence = actionNode.get( "onExecuteAction" );
        JsonNode customActionHandler = actionNode.get( "onExecuteCustomAction" );
        JsonNode returnedData = null;

        if ( actionHandlerSequence != null )
        {
            LOGGER.info( "Going to treat this action as a normal action: {} : {} ", action, body );
            returnedData = executeAction( definition, body, resource, actionHandlerSequence );
        }
        else if ( customActionHandler != null )
        {
            LOGGER.info( "Going to treat this action as a custom action: {} ", action );
            returnedData = executeCustomAction( definition, body, resource, customActionHandler );
        }
        else
        {
            LOGGER.info( "Handler for Action {} not found in service definition", action );
            throw new MtpCoreRuntimeException( MtpCoreError.SERVICE_ACTION_HANDLER_NOT_FOUND, action );
        }

        validateActionReturnedData( actionNode, returnedData );

        return returnedData;

    }

    private void validateActionParameter( String action,
            JsonNode body,
            JsonNode actionNode )
    {
        // Throws for an undefined action, so callers can use actionNode afterwards without a null
        // check.
        if ( actionNode == null )
        {
            LOGGER.info( "Action {} not found in service definition", action );
            throw new MtpCoreRuntimeException( MtpCoreError.SERVICE_ACTION_NOT_FOUND, action );
        }

        String paramSchemaId = actionNode.path( "parameterSchemaId" ).asText();

        if ( !StringUtils.isBlank( paramSchemaId ) )
        {
            // Parameters are checked against their own schema id at POST_IN_MEMORY level; no check
            // runs without a schema id.
            validator.validateJson( paramSchemaId, body, SchemaValidator.ValidationLevel.POST_IN_MEMORY );
        }
    }

    private JsonNode executeCollectionAction( MetaDataDefinition definition,
            JsonNode parameter,
            JsonNode handlerEntry )
    {
        // The handler receives {"parameter": body} and may change the data; what it leaves there
        // is returned.
        ObjectNode data = JsonUtil.createObjectNode();
        data.set( "parameter", parameter );
        HandlerEntity entity = new BasicHandlerEntity( data, definition.getModelType(), definition.getModelHierarchyList() );

        this.handlerUtils.executeHandlerEntry( handlerEntry, entity, "onExecuteCollectionAction", null );
        return entity.getData();
    }

    private JsonNode executeCustomAction( MetaDataDefinition definition,
            JsonNode parameter,
            JsonNode resource,
            JsonNode handlerEntry )
    {
        ObjectNode data = JsonUtil.createObjectNode();
        // Custom handlers get the resource's id under "id", whatever the model's id property is
        // called, plus the raw parameter.
        data.set( ID, resource.get( definition.getIdProperty() ) );
        data.set( "parameter", parameter );

        HandlerEntity entity = new BasicHandlerEntity( data, definition.getModelType(), definition.getModelHierarchyList() );

        this.handlerUtils.executeHandlerEntry( handlerEntry, entity, "onExecuteCustomAction", null );
        return entity.getData();
    }

    private JsonNode executeAction( MetaDataDefinition definition,
            JsonNode body,
            JsonNode resource,
            JsonNode handlerSequence )
    {
        // A non-null body is validated at PATCH level against the model schema, then mutated by
        // adding the resource's id under the model's id property; a non-object body fails the
        // ObjectNode cast.
        JsonNode data = body;

        if ( data != null )
        {
            validator.validateJson( definition.getMergedSchema(), data, SchemaValidator.ValidationLevel.PATCH );
        }
        else
        {
            // A null body becomes an empty object so the id can still be added.
            data = JsonUtil.createObjectNode();
        }
        ((ObjectNode) data).set( definition.getIdProperty(), resource.get( definition.getIdProperty() ) );

        HandlerEntity entity = new BasicHandlerEntity( data, definition.getModelType(), definition.getModelHierarchyList() );

        this.handlerUtils.executeHandlerSequence( handlerSequence, entity, "onExecuteAction" );
        return entity.getData();
    }

    @Override
    public String getOwner()
    {
        return this.repository.getMetaDataDefinition().getOwner();
    }

    @Override
    public Boolean isTenantAware()
    {
        return this.repository.getMetaDataDefinition().isTenantAware();
    }

    @Override
    public String getTenantIdProperty()
    {
        return this.repository.getMetaDataDefinition().getTenantIdProperty();
    }

    // IMPLEMENTATION ONLY METHODS

    protected DefaultDomainService getBestServiceForEntity( JsonNode entity )
    {
        // Returns this service unless the entity's path is non-blank and differs from this path
        // ignoring case; then the factory's service for that path is cast to DefaultDomainService.
        DefaultDomainService service = this;
        String activePath = this.path;

        String bestEntityPath = getPathForEntity( entity );

        if ( StringUtils.isNotBlank( bestEntityPath ) && !activePath.equalsIgnoreCase( bestEntityPath ) )
        {
            // For example, a service at "items" loading an entity whose type maps to
            // "special-items" hands the call to the "special-items" service.
            service = (DefaultDomainService) this.serviceFactory.get( bestEntityPath );
        }
        return service;
    }

    /**
     * Always reads "_type" rather than the definition's type property name; the path of this
     * service is kept when the types match or the type has no definition.
     */
    protected String getPathForEntity( JsonNode entity )
    {
        String pathToUse = this.path;
        String activeModelType = this.repository.getMetaDataDefinition().getModelType();
        JsonNode entityType = entity.path( "_type" );
        if ( !activeModelType.equals( entityType.asText() ) )
        {
            // A missing or non-text _type gives an empty string, which normally has no definition,
            // so this path stays in use.
            MetaDataDefinitionData moreSpecificdefinition = this.definitionService.getServiceByModelType( entityType.asText() );
            if ( moreSpecificdefinition != null )
            {
                pathToUse = moreSpecificdefinition.getServiceConfiguration().getPath();
            }
        }
        return pathToUse;
    }

    public void deleteResourceProperty( String propertyName )
    {
        repository.deleteResourceProperty( null, propertyName );
    }

    /*
     * @see com.valtarex.mtp.core.generic.service.DomainService#forEach(com.valtarex.mtp.core.generic.data.repository.Filter, java.util.function.Consumer)
     */
    @Override
    public void forEach( Filter filter,
            Consumer<JsonNode> consumer )
    {
        // For For Each, we want to use the page size but want to operate on all so we just page through it
        Pageable pageable = new PageRequest( 0, MAX_PAGE_SIZE );
        forEach( filter, pageable, consumer );
    }

    /**
     * Same paging as forEach above, with the given sort applied to every page.
     */
    public void forEach( Filter filter,
            Sort sort,
            Consumer<JsonNode> consumer )
    {
        // For For Each, we want to do it in chunks but want to operate on all so we just page through it
        Pageable pageable = new PageRequest( 0, MAX_PAGE_SIZE, sort );
        forEach( filter, pageable, consumer );
    }

    /**
     * Pages through findWithEvent, so each page gets both query events and decryption; the loop
     * ends at the first page shorter than MAX_PAGE_SIZE.
     */
    private void forEach( Filter filter,
            Pageable pageable,
            Consumer<JsonNode> consumer )
    {
        List<JsonNode> list;
        do
        {
            list = findWithEvent( pageable, filter );
            list.forEach( consumer );
            // For example, 2500 matches give pages of 1000, 1000 and 500, so three queries;
            // exactly 2000 matches need a third query that returns 0.
            pageable = pageable.next();
        }
        while ( list.size() == MAX_PAGE_SIZE );
    }

    public void forEachDirectly( Filter filter,
            Consumer<JsonNode> consumer )
    {
        // For For Each, we want to use the page size but want to operate on all so we just page through it
        Pageable pageable = new PageRequest( 0, MAX_PAGE_SIZE );
        forEachDirectly( filter, pageable, consumer );
    }

    public void forEachDirectly( Filter filter,
            Sort sort,
            Consumer<JsonNode> consumer )
    {
        // For For Each, we want to do it in chunks but want to operate on all so we just page through it
        Pageable pageable = new PageRequest( 0, MAX_PAGE_SIZE, sort );
        forEachDirectly( filter, pageable, consumer );
    }

    /**
     * Same loop as forEach but through find, so there are no events, no decryption and no
     * page-size cap.
     */
    private void forEachDirectly( Filter filter,
            Pageable pageable,
            Consumer<JsonNode> consumer )
    {
        List<JsonNode> list;
        do
        {
            list = find( pageable, filter );
            list.forEach( consumer );
            pageable = pageable.next();
        }
        while ( list.size() == MAX_PAGE_SIZE );
    }

    private Page<JsonNode> getRawPage( Pageable pageable,
            Filter filter )
    {
        Page<JsonNode> page = repository.findAll( pageable, filter );

        return new PageImpl<JsonNode>( page.getContent(), pageable, page.getTotalElements() );
    }

    /*
     * @see com.valtarex.mtp.core.generic.service.DomainService#delete(com.valtarex.mtp.core.generic.data.repository.Filter)
     */
    @Override
    public void delete( Filter filter )
    {
        // Has to be "foreach" and not repository.delete because find all will adjust the filter

        List<String> ids = new ArrayList<>();
        // Ids are collected before any delete, so removing entities does not shift the pages still
        // being read.
        forEach( filter, (e) -> ids.add( e.path( this.getIdProperty() ).asText() ) );
        // Each id goes through delete(String), so every entity is reloaded, routed to its type's
        // service and gets its own delete events.
        for ( String id : ids )
        {
            this.delete( id );
        }
    }

    /**
     * One repository delete by filter, with no per-entity events and no type routing.
     */
    public void deleteDirectly( Filter filter )
    {
        repository.delete( filter );
    }

    /*
     * @see com.valtarex.mtp.core.generic.service.DomainService#distinct(com.valtarex.mtp.core.generic.data.repository.Filter, java.lang.String)
     */
    @Override
    public ArrayNode distinct( Filter filter,
            String field )
    {
        return repository.distinct( filter, field );
    }

    /*
     * @see com.valtarex.mtp.core.generic.service.DomainService#aggregate(com.fasterxml.jackson.databind.node.ArrayNode)
     */
    @Override
    public ArrayNode aggregate( ArrayNode pipeline )
    {
        return repository.aggregate( pipeline );
    }

    @Override
    public long count(Filter filter)
    {
        return repository.count(filter);
    }

    public long count(Filter filter, long maxQueryLimit) {
        return repository.count(filter, maxQueryLimit);
    }

    public void setResourceProperty( String propertyName,
            Object propertyValue )
    {
        this.repository.setResourceProperty( null, propertyName, propertyValue );
        return;
    }

	/**
	 * Lazily finds a RepositorySupport bean in the Spring context, falls back to
	 * RepositorySupport.getDefault(), and caches whichever it gets.
	 */
	private RepositorySupport getRepositorySupport() {
		if ( this.repositorySupport == null ) {
			// A missing context or missing bean is not an error; either case falls through to the
			// default.
			ApplicationContext context = ApplicationContextHolder.getContext();
			if ( context != null ) {
				try {
					this.repositorySupport = context.getBean( RepositorySupport.class );
				} catch ( NoSuchBeanDefinitionException e ){
					// ignore
				}
			}
		}	
		// Only reached when no bean was found; later calls return the cached value without looking
		// again.
		if ( this.repositorySupport == null ) {
			this.repositorySupport = RepositorySupport.getDefault();
		}
		return this.repositorySupport;
	}	
}
