/*
 * Serves generic REST reads, writes, deletes, existence checks and custom or built-in actions for
 * models looked up by path. Most endpoints first resolve a DomainService for the model path,
 * delegate the work to it, and wrap the result as HATEOAS resources through the entity and page
 * assemblers. Related objects of an item are read by the inner ResultAndMetaData helper. It builds
 * a MongoDB aggregation over a relation collection, joins the target documents, decrypts them, and
 * publishes before and after query events so listeners can change the filter and the results.
 * Collection reads can also embed such related pages into each item when an expand parameter is
 * given. Every response with a body goes through toResponseEntity, which copies the headers into a
 * fresh object and accepts a null body.
 */
package com.valtarex.mtp.core.generic.rest;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.data.repository.support.RepositorySupport;
import com.valtarex.mtp.core.generic.data.repository.support.mongo.MongoDataAccessor;
import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.rest.assemblers.PageResourceAssembler;
import com.valtarex.mtp.core.generic.rest.assemblers.ResourceMetadata;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.rest.events.AfterQueryEvent;
import com.valtarex.mtp.core.generic.rest.events.BeforeQueryEvent;
import com.valtarex.mtp.core.generic.rest.json.InnerJsonPathRelProvider;
import com.valtarex.mtp.core.generic.rest.json.JsonNodeResource;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.util.MessageUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.BSONObject;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.hateoas.hal.Jackson2HalModule;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * @see GenericController
 */
@Component("StandardModelController")
public class StandardModelController extends ApplicationObjectSupport implements GenericController {

	private static final Logger LOGGER = LoggerFactory.getLogger(StandardModelController.class);
	
	/**
	 * Shared immutable empty list that resultToResources wraps when the service returns null, so
	 * callers still get an empty Resources rather than null.
	 */
	public static final Iterable<Resource<?>> EMPTY_RESOURCE_LIST = Collections.emptyList();
	
	/**
	 * Supplies the flags that decide whether create and update responses carry a body, and the
	 * default page size used when an expand entry gives no paging.
	 */
	@Autowired
	protected GenericRestConfiguration config;
    
    @Autowired
    protected PageResourceAssembler pageResourcesAssembler;
  
    @Autowired
    protected EntityResourceAssembler assembler;
  
    @Autowired
    protected DomainServiceFactory domainServiceFactory;  
    
    @Autowired
    protected MetaDataDefinitionRepository metaDataDefinitionRepository; 
  
    @Autowired
    protected GenericRepositoryFactory genericRepositoryFactory;  
    
    @Autowired
    private SchemaValidator validator;
    
    @Autowired
    private ApplicationEventPublisher publisher;
    
	@Autowired
	private RepositorySupport repositorySupport;
	
	@Autowired
	private MongoDataAccessor dataAccessor;
  
	/**
	 * Passing maxQueryLimit selects the three-argument getPage overload; without it the plain
	 * overload is used. Expansion runs after conversion to resources, so it works on the assembled
	 * items and their links. The final cast holds because every branch of resultToResources yields
	 * a Resources or a single resource.
	 */
	@Override
    public Resources<?> getCollection(String model, Pageable page, Filter filter, String expand, Long maxQueryLimit) 
    		throws HttpRequestMethodNotSupportedException 
    {
        DomainService service = domainServiceFactory.get(model);
        ResourceMetadata metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());
        Object resources;
        if (maxQueryLimit != null) {
        	resources = resultToResources(service.getPage(page, filter, maxQueryLimit), metadata);
        } else {
            resources = resultToResources(service.getPage(page, filter), metadata);
        }
        if (expand != null) {
        	resources = expandResources(resources, expand);
        }
        return (Resources<?>) resources;
    }
	
	/**
	 * The Location header is always added from the saved object. A body is returned only when
	 * config enables it; otherwise the 201 response has headers but no body.
	 */
	@Override
    public ResponseEntity<ResourceSupport> postCollectionResource(String model, JsonNode body) 
    		throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		
		JsonNode savedObject = service.create(body);
        ResourceMetadata metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());

        HttpHeaders headers = new HttpHeaders();

        assembler.addLocationHeader(headers, savedObject, metadata);

        JsonNodeResource resource = config.isReturnBodyOnCreate() ? assembler.toResource(savedObject, metadata) : null;

        return toResponseEntity(HttpStatus.CREATED, headers, resource);
    }
	
	/**
	 * The filter is passed through to getById, so the service may narrow what is returned. A null
	 * result is reported as 404 rather than as an empty body.
	 */
	@Override
    public ResponseEntity<ResourceSupport> getItemResource(String model, String id, Filter filter) 
    		throws HttpRequestMethodNotSupportedException {
        DomainService service = domainServiceFactory.get(model);
        JsonNode resource = service.getById(id, filter);
        if (resource == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }  else {
        	ResourceMetadata metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());
        	return new ResponseEntity(assembler.toResource(resource, metadata), HttpStatus.OK);
        }
    }
	
	/**
	 * The model argument is not passed on; the relation is identified by relpath and targetName.
	 * ResultAndMetaData must be invoked before its getters are read, because both values are
	 * filled in only by invoke.
	 */
	@Override
    public Resources<?> getItemResourceRelatedObjects(String model, String id, String relpath, String targetName, Pageable page, Filter filter) 
    		throws HttpRequestMethodNotSupportedException {
	    ResultAndMetaData resultAndMetaData = new ResultAndMetaData(id, relpath, targetName, page, filter).invoke();
        Page<JsonNode> merged = resultAndMetaData.getMerged();
	    ResourceMetadata metadata = resultAndMetaData.getMetadata();
    	Object resources = resultToResources(merged, metadata);
        return (Resources<?>) resources;
	}
	
	/**
	 * The action definition is read from the model's metadata and only its returnedResourcePath
	 * entry is used here. When that entry is present, the response is linked as a resource of that
	 * path and the Location header is built from the response object itself. Without it, the
	 * response is returned as a bare JsonNodeResource.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> postCollectionAction(String model, String action, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		MetaDataDefinition definition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(model);
		
		JsonNode actionNode = definition.getAction(action);
		
		JsonNode responseObj = service.executeAction(action, body);
		HttpHeaders headers = new HttpHeaders();
		
		// An action that returns nothing still answers 201, but with an empty body.
		if (responseObj == null) {
			return toEmptyResponse(HttpStatus.CREATED, headers);			
		}
		
		JsonNode returnPath = actionNode.get("returnedResourcePath");
		JsonNode headerResource = null;
		MetaDataDefinition responseDef = null;
		
		if (returnPath != null) {
			headerResource = responseObj;
			responseDef = metaDataDefinitionRepository.findMetaDataDefinitionByPath(returnPath.asText());
		}
		
		return actionResponse(responseObj, headers, headerResource, responseDef);
	}
	
	
	/**
	 * A null responseDef means no resource type is known, so the body is wrapped without metadata
	 * and no Location header is set. Otherwise headerResource, which may differ from the body,
	 * decides the Location while responseObj becomes the body.
	 */
	private ResponseEntity<? extends ResourceSupport> actionResponse(JsonNode responseObj, HttpHeaders headers, JsonNode headerResource,
			MetaDataDefinition responseDef) {
		JsonNodeResource resource;
		
		if (responseDef == null) {
			resource = new JsonNodeResource(responseObj, null);
		} else {
			ResourceMetadata metadata = new ResourceMetadata(responseDef.getPath(), responseDef.getIdProperty(), responseDef.getModelType());            
            
            assembler.addLocationHeader(headers, headerResource, metadata);
            resource = assembler.toResource(responseObj, metadata);
		}
		
		return toResponseEntity(HttpStatus.CREATED, headers, resource);
	}
	
	/**
	 * The body is validated against the distinct-action schema before it is read. The query is
	 * taken as the JSON text of the query node, not as a string value, so an object query reaches
	 * the Filter in serialized form. The result is wrapped under a result key.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> postDistinctAction(String model, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		
		validator.validateJson("http://valtarex.com/schemas/action-distinct-param-schema-v1.json", body, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
		
		String query = body.path("query").toString();
		Filter filter = new Filter();
		filter.setQuery(query);
		String field = body.path("field").asText();
		
		JsonNode responseObj = service.distinct(filter, field);
		
		return processFreeResponse(wrapInResult(responseObj));
	}	
	
	/**
	 * Puts any value, including an array or a number node, under a single result field, so the
	 * free-form actions share one response shape.
	 */
	private ObjectNode wrapInResult(JsonNode responseObj) {
		ObjectNode response = JsonUtil.createObjectNode();
		response.set("result", responseObj);
		return response;
	}
	
	@Override
	public ResponseEntity<? extends ResourceSupport> postCountAction(String model, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		
		// Count accepts a missing body by substituting an empty object, which then still has to
		// pass schema validation.
		if (body == null) {
			// allow null body
			body = JsonUtil.createObjectNode();
		}
		
		validator.validateJson("http://valtarex.com/schemas/action-count-param-schema-v1.json", body, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
		
		String query = body.path("query").toString();
		Filter filter = new Filter();
		filter.setQuery(query);
		
		long responseObj = service.count(filter);
		
		// The primitive count is boxed as a LongNode so it can sit under the result key like the
		// other actions' values.
		return processFreeResponse(wrapInResult(LongNode.valueOf(responseObj)));
	}
	
	@Override
	public ResponseEntity<?> postDeleteWithQueryAction(String model, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		
		// As with count, a missing body becomes an empty object before validation.
		if (body == null) {
			// allow null body
			body = JsonUtil.createObjectNode();
		}
		
		validator.validateJson("http://valtarex.com/schemas/action-delete-with-query-param-schema-v1.json", body, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
		
		String query = body.path("query").toString();
		// The query is measured as serialized JSON, so an empty object query serializes as {} with
		// length 2 and is rejected. This refuses a delete that would match without any condition.
		if (query.length() <= 2) {
			throw new MtpCoreRuntimeException(HttpStatus.BAD_REQUEST, MessageUtil.mtpCoreErrorCollectionActionDeleteWithQueryEmpty());
		}
		
		Filter filter = new Filter();
		filter.setQuery(query);
		
		service.delete(filter);
		
		return new ResponseEntity<>(HttpStatus.NO_CONTENT);
	}
	
	
	@Override
	public ResponseEntity<? extends ResourceSupport> postAggregateAction(String model, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		
		// Validation runs before the cast, which relies on the schema having made pipeline an
		// array.
		validator.validateJson("http://valtarex.com/schemas/action-aggregate-param-schema-v1.json", body, SchemaValidator.ValidationLevel.POST_IN_MEMORY);
		
		ArrayNode pipeline = (ArrayNode) body.get("pipeline");
		
		ArrayNode responseObj = service.aggregate(pipeline);
		
		return processFreeResponse(wrapInResult(responseObj));
	}
	
	/**
	 * All free-form actions answer 201. A null value yields an empty body; anything else is
	 * returned unlinked.
	 */
	private ResponseEntity<? extends ResourceSupport> processFreeResponse(JsonNode responseObj) {
		HttpHeaders headers = new HttpHeaders();
		
		if (responseObj == null) {
			return toEmptyResponse(HttpStatus.CREATED, headers);			
		} else {
			return toResponseEntity(HttpStatus.CREATED, headers, new JsonNodeResource(responseObj, null));
		}		
	}
	
	/**
	 * This works like postCollectionAction, but the return path is chosen by determineReturnPath
	 * and may be the model itself.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> postResourceAction(String model, String id, String action, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {
		DomainService service = domainServiceFactory.get(model);
		MetaDataDefinition definition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(model);
		
		JsonNode actionNode = definition.getAction(action);
		
		JsonNode responseObj = service.executeAction(id, action, body);
		HttpHeaders headers = new HttpHeaders();
		
		if (responseObj == null) {
			return toEmptyResponse(HttpStatus.CREATED, headers);			
		}
		
		String returnPath = determineReturnPath(model, actionNode);
		
		JsonNode headerResource = null;
		MetaDataDefinition responseDef = null;
		
		// When the action points back at its own model, the Location header comes from a fresh
		// read of the item by id, and the model's own definition supplies the metadata. The body
		// is still the action's response object.
		if (model.equals(returnPath)) {
			headerResource = service.getById(id, null);
			responseDef = definition;
		} else {
			if (returnPath != null) {
				headerResource = responseObj;
				responseDef = metaDataDefinitionRepository.findMetaDataDefinitionByPath(returnPath);
			}
		}
		
		return actionResponse(responseObj, headers, headerResource, responseDef);
	}
	
	/**
	 * The path is chosen in order. For an action node with returnedResourcePath "x" the result is
	 * "x". With no such entry but an onExecuteAction entry, it falls back to defaultPath. With
	 * neither it returns null, which leads to an unlinked response.
	 */
	private String determineReturnPath(String defaultPath, JsonNode actionNode) {
		String path = null;
		
		JsonNode returnPath = actionNode.get("returnedResourcePath");
		
		if (returnPath != null) {
			path = returnPath.asText();
		} else {
			if (actionNode.get("onExecuteAction") != null) {
				path = defaultPath;
			}			
		}
		
		return path;
	}
	
	/**
	 * The existence check comes first, so a missing id gives 404 and putUpdate is never called. A
	 * successful replace answers 201 with a Location header, and a body only when config enables
	 * update bodies.
	 */
	@Override
    public ResponseEntity<? extends ResourceSupport> putItemResource(String model, String id, JsonNode body) 
    		throws HttpRequestMethodNotSupportedException {
        DomainService service = domainServiceFactory.get(model);
        
        if (!service.exists(id)) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
       
        JsonNode savedObject = service.putUpdate(id, body);
        
        HttpHeaders headers = new HttpHeaders();
        ResourceMetadata metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());
        
        assembler.addLocationHeader(headers, savedObject, metadata);
        
        JsonNodeResource resource = config.isReturnBodyOnUpdate() ? assembler.toResource(savedObject, metadata) : null;
        
        return toResponseEntity(HttpStatus.CREATED, headers, resource);
    }
	
	/**
	 * This has the same flow as putItemResource, but the body is applied through patchUpdate as a
	 * partial change.
	 */
	@Override
	public ResponseEntity<? extends ResourceSupport> patchItemResource(String model, String id, JsonNode body) 
			throws HttpRequestMethodNotSupportedException {       
	    DomainService service = domainServiceFactory.get(model);
	    
	    if (!service.exists(id)) {
	        return new ResponseEntity(HttpStatus.NOT_FOUND);
	    }
	   
	    JsonNode savedObject = service.patchUpdate(id, body);
	    
	    HttpHeaders headers = new HttpHeaders();
	    ResourceMetadata metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());
	    
	    assembler.addLocationHeader(headers, savedObject, metadata);
	    
	    JsonNodeResource resource = config.isReturnBodyOnUpdate() ? assembler.toResource(savedObject, metadata) : null;
	    
	    return toResponseEntity(HttpStatus.CREATED, headers, resource);
    }
	
	/**
	 * The body must be a JSON array, and anything else is rejected before any create. Each element
	 * is created on its own. A failure is recorded with the element's JSON as the object name and
	 * the exception message, and the remaining elements are still processed. Elements created
	 * before or after a failure stay created. Only once all elements are tried is a bulk failure
	 * thrown that lists every error.
	 */
	@Override
    public ResponseEntity<ResourceSupport> createResources(@PathVariable String model, @RequestBody JsonNode body) 
    		throws HttpRequestMethodNotSupportedException {
        DomainService service = domainServiceFactory.get(model);
        
        if(!body.isArray()){
            throw new MtpCoreRuntimeException(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR);
        }
        Iterator<JsonNode> elementsIterator = body.elements();
        List<ObjectError> errors = new ArrayList<ObjectError>();
        JsonNode node;
        while(elementsIterator.hasNext()){
            node = elementsIterator.next();
            try {
            	service.create(node);
            } catch (Exception ex) {
            	errors.add(new ObjectError(node.toString(), ex.getMessage()));
            }
        }        
        
        if (!errors.isEmpty()) {
        	throw new MtpCoreRuntimeException(errors, MtpCoreError.BULK_REQUEST_FAILED);
        }
        
        return toResponseEntity(HttpStatus.CREATED, new HttpHeaders(), null);
    }
	
	/**
	 * Answers 404 for an unknown id; otherwise it deletes and answers 204 with no body.
	 */
	@Override
    public ResponseEntity<?> deleteItemResource(String model, String id) throws HttpRequestMethodNotSupportedException {    
        DomainService service = domainServiceFactory.get(model);
        
        if (!service.exists(id)) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
       
        service.delete(id);

        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }
	
	/**
	 * Only existence is checked, with no body either way: 204 when the item exists, 404 when it
	 * does not.
	 */
	@Override
    public ResponseEntity<?> headItemResource(String model, String id)
            throws HttpRequestMethodNotSupportedException {
        DomainService service = domainServiceFactory.get(model);
        boolean exists = service.exists(id);
        if (exists) {
        	return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        }else{
        	return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }
    
    /**
     * Page is tested before Iterable because a Page is itself Iterable and would otherwise lose
     * its paging data. Null becomes an empty Resources. Anything else is treated as a single
     * JsonNode.
     */
    @SuppressWarnings("unchecked")
    protected Object resultToResources(Object result, ResourceMetadata metadata) {		
        if (result instanceof Page) {
            Page<JsonNode> page = (Page<JsonNode>) result;
            return entitiesToResources(page, metadata);
    	} else if (result instanceof Iterable) {
            return entitiesToResources((Iterable<JsonNode>) result);
    	} else if (null == result) {
            return new Resources<>(EMPTY_RESOURCE_LIST);
    	} else {
            return assembler.toResource((JsonNode) result);
    	}
    }

    /**
     * Paging links and page metadata come from the page assembler, which uses the entity assembler
     * for each element.
     */
    protected Resources<? extends Resource<JsonNode>> entitiesToResources(Page<JsonNode> page, ResourceMetadata metadata) {
    	return pageResourcesAssembler.toResource(page, assembler, metadata);
    }

    /**
     * A null element is kept as a null entry instead of being skipped, so the list keeps the same
     * positions as the input.
     */
    protected Resources<Resource<JsonNode>> entitiesToResources(Iterable<JsonNode> entities) {
    	List<Resource<JsonNode>> resources = new ArrayList<Resource<JsonNode>>();
        for (JsonNode obj : entities) {
        	Resource<JsonNode> doc = obj == null ? null : assembler.toResource(obj);
            resources.add(doc);
        }

        return new Resources<Resource<JsonNode>>(resources);
    }

    /**
     * The headers are copied into a new HttpHeaders, so later changes to the caller's object do
     * not reach the response. Null headers are accepted and give an empty header set.
     */
    protected <R extends ResourceSupport> ResponseEntity<ResourceSupport> toResponseEntity(HttpStatus status, HttpHeaders headers, R resource) {
        HttpHeaders hdrs = new HttpHeaders();
        if (headers != null) {
            hdrs.putAll(headers);
        }
        
        return new ResponseEntity<ResourceSupport>(resource, hdrs, status);
    }

    protected ResponseEntity<ResourceSupport> toEmptyResponse(HttpStatus status) {
        return toEmptyResponse(status, null);
    }

    protected ResponseEntity<ResourceSupport> toEmptyResponse(HttpStatus status, HttpHeaders headers) {
        return toResponseEntity(status, headers, null);
    }
    /**
     * The expand text is parsed as JSON. An array applies each entry in turn to every item. Any
     * other node is applied directly. Unparsable text becomes a bad request error. The items are
     * changed in place, and the same resources object is returned.
     */
    private Object expandResources(Object resources, String expand) {
    	try {
    		JsonNode expandData = JsonUtil.toJsonNode(expand);
    		@SuppressWarnings("unchecked")
			PagedResources<JsonNodeResource> resorcesJson = (PagedResources<JsonNodeResource>) resources;
    		
    		for (JsonNodeResource resource: resorcesJson.getContent()) {
    			if (expandData instanceof ArrayNode) {
    				ArrayNode expandArray = (ArrayNode) expandData;
    				for (JsonNode expandOne: expandArray) {
        				expandOneResource(resource, expandOne);        				
    				}
				
    			} else {
    				expandOneResource(resource, expandData);
    			}
    		}
    		
    		return resources;
    	} catch (IOException e) {
    		throw new MtpCoreRuntimeException(MtpCoreError.HTTP_BAD_REQUEST); 		
    	}	
	}

	/**
	 * An expand entry is either a text node naming a link or an object whose first field names the
	 * link and whose first value may carry page and size. Missing page defaults to 0 and missing
	 * size to 20. The text form uses page 0 with the configured default size.
	 */
	private JsonNodeResource expandOneResource(JsonNodeResource resource, JsonNode expandQuery) {
				
		String linkName = "";
		Pageable pageable = new PageRequest(0, config.getDefaultPageSize());

		if (expandQuery instanceof TextNode) {
			linkName = expandQuery.asText();
		} else {
			if (expandQuery.fieldNames().hasNext()) {
				linkName = expandQuery.fieldNames().next();
				pageable = new PageRequest(expandQuery.elements().next().path("page").asInt(0), 
						expandQuery.elements().next().path("size").asInt(20));
			}
		}
		// An empty name, such as an object with no fields, and the self link are both ignored, so
		// an item is never expanded into itself.
		if (linkName.isEmpty() || linkName.equalsIgnoreCase("self")) {
			return resource;
		}
		
		Link linkToExpand = resource.getLink(linkName);
		
		// Links absent from this item are skipped silently, leaving the item unchanged.
		if (linkToExpand != null) {
			
			String baseUri = linkToExpand.expand().getHref();
			// The expanded href is cut from its v1/ segment and split on slashes. For
			// v1/<model>/<id>/<relpath>/<target>, tokens 2, 3 and 4 give id, relpath and
			// targetName. The related page is then read with an empty filter.
			String[] tokens = baseUri.substring(baseUri.indexOf("v1/")).split("/");
			ResultAndMetaData resultAndMetaData = new ResultAndMetaData(tokens[2], tokens[3], tokens[4], pageable, new Filter()).invoke();
			Page<JsonNode> merged = resultAndMetaData.getMerged();
			ResourceMetadata metadata = resultAndMetaData.getMetadata();
	    	@SuppressWarnings("unchecked")

			Resources<Resource<JsonNode>> expanded = (Resources<Resource<JsonNode>>) resultToResources(merged, metadata);
	    	// The related page's own self links are replaced by one pointing at the original link
	    	// href, so the embedded page refers back to the relation link it came from.
	    	expanded.getLinks().removeIf(link -> link.getRel().equalsIgnoreCase("self"));
	    	expanded.add(new Link(linkToExpand.getHref(), "self"));
			
	    	((ObjectNode) resource.getData()).with("_expanded").put(linkName, getJson(expanded, metadata.getPath()));	

	    }
		return resource;
	}
	
	/**
	 * A new mapper is built on each call with the HAL module registered, and rel naming is handed
	 * to an InnerJsonPathRelProvider made from the model path. The resources are converted to a
	 * JSON tree before they are stored inside the item data.
	 */
	private JsonNode getJson(Object pojo, String model) {
	      final ObjectMapper halObjectMapper = new ObjectMapper();
		  halObjectMapper.registerModule(new Jackson2HalModule());
		  halObjectMapper.setHandlerInstantiator(new Jackson2HalModule.HalHandlerInstantiator(
		              new InnerJsonPathRelProvider(model), null, this.getMessageSourceAccessor()));
		  return halObjectMapper.valueToTree(pojo);
	}
	/**
	 * Reads one page of objects related to an item through a relation model and records both the
	 * page and the metadata of the related type. Construct it, call invoke once, then read
	 * getMerged and getMetadata. Both getters return null before invoke runs.
	 */
	private class ResultAndMetaData {
	
		/**
		 * Names of the aggregation stages and stage parameters used to build the pipeline.
		 */
		private static final String UNWIND_OPERATOR = "$unwind";
		private static final String UNWIND_PATH_PARAMETER = "path";
		private static final String REPLACE_ROOT_OPERATOR = "$replaceRoot";
		private static final String REPLACE_ROOT_NEW_ROOT_PARAMETER = "newRoot";
		private static final String COUNT_OPERATOR = "$count";
		private static final String LIMIT_OPERATOR = "$limit";
		private static final String SKIP_OPERATOR = "$skip";
		private static final String PROJECT_OPERATOR = "$project";
		private static final String SORT_OPERATOR = "$sort";
		private static final String MATCH_OPERATOR = "$match";
		private static final String ADD_FIELDS_OPERATOR = "$addFields";
		private static final String DOCUMENT_ROOT = "$$ROOT";
		private static final String LOOKUP_OPERATOR = "$lookup";
		private static final String LOOKUP_FROM_PARAMETER = "from";
		private static final String LOOKUP_LOCAL_FIELD_PARAMETER = "localField";
		private static final String LOOKUP_FOREIGN_FIELD_PARAMETER = "foreignField";
		private static final String LOOKUP_AS_PARAMETER = "as";
		
		private String id;
		private String relpath;
		private String targetName;
		private Pageable page;
		private Filter filter;
		/**
		 * Output fields, set only at the end of invoke.
		 */
		private 	ResourceMetadata metadata;
		private Page<JsonNode> merged;
	
		public ResultAndMetaData(String id, String relpath, String targetName, Pageable page, Filter filter) {
			this.id = id;
			this.relpath = relpath;
			this.targetName = targetName;
			this.page = page;
			this.filter = filter;
		}
	
		public ResourceMetadata getMetadata() {
			return metadata;
		}
	
		public Page<JsonNode> getMerged() {
			return merged;
		}
	
		/**
		 * Relation documents store both ends. When targetName matches the relation's target name,
		 * ignoring case, the lookup runs from the source side. The related objects then come from
		 * the target path and the link is attached under the source name. Otherwise both sides
		 * swap.
		 */
		@SuppressWarnings("unchecked")
		public ResultAndMetaData invoke() {
			GenericRepository repository = genericRepositoryFactory.getGenericRepositoryByPath(relpath);
			
			MetaDataDefinition relDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(relpath);
			boolean direct = true;
			
			if (!relDefinition.getTargetName().equalsIgnoreCase(targetName)) {
				direct = false;
			}
			
			String destName = direct? relDefinition.getSourceName(): relDefinition.getTargetName();
			
			DomainService service = domainServiceFactory.get(direct? relDefinition.getTargetPath(): relDefinition.getSourcePath());
			
			MetaDataDefinition targetDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(service.getPath());		
			JsonNodeFactory nodeFactory= JsonNodeFactory.instance;
			ObjectNode nd = nodeFactory.objectNode();
			// Listeners of the before-query event receive both pageable and filter in a JSON node
			// and may edit it.
			nd.set("pageable", JsonUtil.toJsonNode(page));
			nd.set("filter", JsonUtil.toJsonNode(filter));
			ApplicationEvent bge = new BeforeQueryEvent(nd, 
					targetDefinition);
			publisher.publishEvent(bge);
			
			JsonNode beforePageNode = (JsonNode)((BeforeQueryEvent)bge).getSource();
			
			try {
				// The filter is re-read from the node so listener edits take effect. If that
				// conversion fails, the error is logged and the earlier filter is kept.
				filter = JsonUtil.toValueType(beforePageNode.get("filter"), Filter.class); // in case of change by listener
			} catch (JsonProcessingException e) {
				LOGGER.error("JSON Processing error", e); // TODO throw exception?
			}
		
			repositorySupport.adjustPropertyNames(targetDefinition, filter);
			
			List<DBObject> pipeline = new ArrayList<>();
		
			BasicDBObject match = new BasicDBObject();
			BasicDBObject matchOperator = new BasicDBObject();
			
			match.append(MATCH_OPERATOR, matchOperator);
			
			// Only relation documents for this id on the chosen side and of the relation's model
			// type are selected.
			matchOperator.append(direct? "sourceId": "targetId", id);
			matchOperator.append("_hierarchy", relDefinition.getModelType());
			
			pipeline.add(match);
		
			BasicDBObject addField1 = new BasicDBObject();
			BasicDBObject addField1Operator = new BasicDBObject();
			addField1.append(ADD_FIELDS_OPERATOR, addField1Operator);
			// The whole relation document is copied into __link before the join, so it survives
			// the later root replacement.
			addField1Operator.append("__link", DOCUMENT_ROOT);
			pipeline.add(addField1);
			
			BasicDBObject lookup = new BasicDBObject();
			BasicDBObject lookupOperator = new BasicDBObject();
			lookup.append(LOOKUP_OPERATOR, lookupOperator);
		
			lookupOperator.append(LOOKUP_FROM_PARAMETER, targetDefinition.getCollection());
			// The lookup joins each relation document to the target collection, matching the
			// underscore-prefixed id field on the far side against the related service's id
			// property.
			lookupOperator.append(LOOKUP_LOCAL_FIELD_PARAMETER, "_" + (direct? "targetId": "sourceId"));
			lookupOperator.append(LOOKUP_FOREIGN_FIELD_PARAMETER, service.getIdProperty());
			lookupOperator.append(LOOKUP_AS_PARAMETER, "__join");
			
			pipeline.add(lookup);

			BasicDBObject unwind = new BasicDBObject();
			BasicDBObject unwindOperator = new BasicDBObject();
			unwind.append(UNWIND_OPERATOR, unwindOperator);
			unwindOperator.append(UNWIND_PATH_PARAMETER,  "$__join");
			
			pipeline.add(unwind);
		
			BasicDBObject addField2 = new BasicDBObject();
			BasicDBObject addField2Operator = new BasicDBObject();
			addField2.append(ADD_FIELDS_OPERATOR, addField2Operator);
			// After unwinding, the saved relation document is nested into the joined object under
			// an underscore-prefixed copy of destName. Replacing the root with __join then yields
			// the related objects with their link embedded.
			addField2Operator.append("__join._" + destName, "$__link");
			pipeline.add(addField2);
			
			BasicDBObject replaceRoot = new BasicDBObject();
			BasicDBObject replaceRootOperator = new BasicDBObject();
			replaceRoot.append(REPLACE_ROOT_OPERATOR, replaceRootOperator);
			replaceRootOperator.append(REPLACE_ROOT_NEW_ROOT_PARAMETER, "$__join");
			pipeline.add(replaceRoot);
		
			BasicDBObject filterMatch = new BasicDBObject();
			
			BasicDBObject filterMatchValue = new BasicDBObject();
			
			filterMatch.append(MATCH_OPERATOR, filterMatchValue);
			
			// The caller's query is applied after the join, so it filters on the related object's
			// fields. String values of the id property and of the embedded link's id property are
			// turned into ObjectIds when they are valid. Any parse or conversion error becomes a
			// bad request.
			if (!StringUtils.isEmpty(filter.getQuery())) {
				try {
					filterMatchValue.putAll((BSONObject) BasicDBObject.parse(filter.getQuery()));		
					changeIdValueToObjectId(service.getIdProperty(), filterMatchValue);
					changeIdValueToObjectId("_" + destName + "." + relDefinition.getIdProperty(), filterMatchValue);
				} catch (Exception e) {
					throw new MtpCoreRuntimeException(MtpCoreError.HTTP_BAD_REQUEST);
				}
			}

			// _hierarchy is always added, so only objects of the target model type remain, even
			// with no query.
			filterMatchValue.append("_hierarchy", targetDefinition.getModelType());
			
			pipeline.add(filterMatch);
		
			// pipeline itself is kept for the count query
			List<DBObject> queryPipeline = new ArrayList<>(pipeline);
		
			// Each sort order maps to 1 for ascending and -1 for descending, in the order given by
			// the Sort.
			if (page.getSort() != null && page.getSort().iterator().hasNext()) {
				BasicDBObject orderNode = new BasicDBObject();
				BasicDBObject sortOperator = new BasicDBObject();
				orderNode.append(SORT_OPERATOR, sortOperator);
				Iterator<Sort.Order> orderIterator = page.getSort().iterator();
				while (orderIterator.hasNext()) {
					Sort.Order order = orderIterator.next();
					sortOperator.append(order.getProperty(), Sort.Direction.ASC.equals(order.getDirection())? 1: -1);
				}
				queryPipeline.add(orderNode);
			}
				
			if (filter.getPropertyNames() != null) {
				JsonNode projectValue = null;
				try {
					projectValue = JsonUtil.toJsonNode(filter.getPropertyNames());
				} catch (IOException e) {
					throw new MtpCoreRuntimeException(MtpCoreError.HTTP_BAD_REQUEST);
				}
				// A projection stage is added only when the property names convert to a non-empty
				// JSON value. It is placed after sorting so sort fields need not be projected.
				if (projectValue != null && !projectValue.isEmpty(null)) {		
					ObjectNode projectNode = JsonNodeFactory.instance.objectNode();
					projectNode.set(PROJECT_OPERATOR, projectValue);
					
					queryPipeline.add(BasicDBObject.parse(projectNode.toString()));
				}
			}		
			// Skip and limit come from the page, so offset 40 with size 20 reads the third page.
			// They are added only to queryPipeline and never to the count pipeline.
			queryPipeline.add(new BasicDBObject().append(SKIP_OPERATOR, page.getOffset()));
			queryPipeline.add(new BasicDBObject().append(LIMIT_OPERATOR, page.getPageSize()));			
			
			
			List<JsonNode> content = new ArrayList<JsonNode>();
		
			// The aggregation runs against the repository of the relation path, since the pipeline
			// starts from relation documents.
			ArrayNode result = dataAccessor.aggregate(repository.getMetaDataDefinition(), queryPipeline);
			
			// FIXME Need to check performance for this
			// Main objects
			for (JsonNode resultNode: result) {
				// Each joined object is decrypted with the target definition, and its embedded
				// link with the relation definition.
				repositorySupport.decryptProperties(targetDefinition, validator, resultNode);
				repositorySupport.decryptProperties(relDefinition, validator, resultNode.path("_" + destName));
			
				content.add(resultNode);
			}		
		
			// First publish event with main objects
			AfterQueryEvent age = new AfterQueryEvent(
					repositorySupport.createAfterGetEventPayload(content), 
					targetDefinition);
			// Listeners may replace or change the objects, so the content is rebuilt from the
			// event source afterwards rather than taken from the original list.
			publisher.publishEvent(age);
		
			// Create content from modified objects
			content = repositorySupport.createContentFromAfterGetEventSource(age.getSource());
		
			// The embedded links are collected from the rebuilt content and sent in a second event
			// under the relation definition.
			List<JsonNode> linkNodes = content.stream().map(o -> o.path("_" + destName)).collect(Collectors.toList());
		
			// Now publish event with join objects
			publisher.publishEvent(new AfterQueryEvent(repositorySupport.createAfterGetEventPayload(linkNodes), relDefinition));
		
			int total = 0;
		
			// The count query is skipped when the first page comes back short. With size 20,
			// offset 0 and 7 rows, the total is 7. A full first page or any later page runs the
			// count stage on the unsorted, unpaged pipeline. No match yields no count document,
			// which is read as 0.
			if (page.getOffset() == 0 && result.size() < page.getPageSize()) {
				total = result.size();
			} else {
				pipeline.add(new BasicDBObject().append(COUNT_OPERATOR, "total"));
				ArrayNode count = dataAccessor.aggregate(repository.getMetaDataDefinition(), pipeline);
				total = count.size() == 0? 0: count.get(0).path("total").asInt();
			}
			metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());
			merged = new PageImpl<>(content, page, total);
			return this;
		}
	
		@SuppressWarnings("unchecked")
		private void changeIdValueToObjectId(String idField, Object obj) {
			if (obj instanceof Collection) {
				for (Object v: (Collection<Object>) obj) {
					changeIdValueToObjectId(idField, v);
				}
			} else if (obj instanceof BSONObject) {
				BSONObject bson = (BSONObject) obj;
				
				for (String key: bson.keySet()) {
					Object value = bson.get(key);
					if (idField.equals(key) && value != null && ObjectId.isValid(value.toString())) {
						value = new ObjectId(value.toString());
						bson.put(key, value);
					}
					if (value instanceof Collection || value instanceof BSONObject) {
						changeIdValueToObjectId(idField, value);
					}
				}
			}
		}
	}
}
