package com.valtarex.mtp.core.generic.rest.assemblers;

import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.rest.json.JsonNodeResource;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.mds.RelationConfiguration;
import com.valtarex.mtp.core.util.FastServletUriComponentsBuilder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.ResourceAssembler;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.UriTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Resource assembler which is take an entity JSON representation and their resource information and return a {@link Resource} object.
 */
@Component
public class EntityResourceAssembler implements ResourceAssembler<JsonNode, Resource<JsonNode>>{

	private final GenericRestConfiguration config;
	private final MetaDataDefinitionService metaDataDefinitionService;
	private final TemplateLinkAsembler templateLinkAsembler;

	@Autowired
	public EntityResourceAssembler(GenericRestConfiguration config, MetaDataDefinitionService metaDataDefinitionService) {
		this.config = config;
		this.metaDataDefinitionService = metaDataDefinitionService;
		// The template helper is built from the same configuration rather than injected.
		this.templateLinkAsembler = new TemplateLinkAsembler(config);
	}

	/**
	 * Assemble a {@link JsonNodeResource} instance including all the links to the described resources.
	 * @param entity to be mapped.
	 * @param metadata
	 * @return the converted object
	 */
	public JsonNodeResource toResource(JsonNode entity, ResourceMetadata metadata) {
		// Link order: self first, only when the entity has an id. Relation links follow, sorted by
		// href, then action links in the order the actions are declared.
		List<Link> links = new ArrayList<Link>();
		Link selfLink = getSelfLinkFor(entity, metadata);
		if (selfLink != null)
			links.add(selfLink);
		List<Link>  relationLinks = getRelationsLinksFor(entity, metadata);
		links.addAll(relationLinks);
		List<Link>  actionLinks = getActionsLinksFor(entity, metadata);
		links.addAll(actionLinks);

		return new JsonNodeResource(entity, links);
	}

	/**
	 * Build a link with the corresponding relations information of the entity specified. 
	 * @param entity is the json object to be taken for build the relations information.
	 * @param metadata contains the source information.
	 * @return relation links sorted by href.
	 */
	private List<Link> getRelationsLinksFor(JsonNode entity, ResourceMetadata metadata) {
		JsonNode jsonId = entity.get(metadata.getIdProperty()); 
		JsonNode entityType = entity.get("_type");
		List<Link> links = new ArrayList<Link>();

		// Without an id or a _type no relation links can be built. An empty list is returned,
		// never null, and the same holds for an unregistered _type.
		if (jsonId == null || entityType == null){
			return links;
		}

		String id = jsonId.asText();
		MetaDataDefinitionData curModel = this.metaDataDefinitionService.getServiceByModelType(entityType.asText());
		MetaDataDefinitionData pathModel = metaDataDefinitionService.getMetaDataDefinitionByPath(metadata.getPath()); 

		if(curModel == null || pathModel == null) 
			return links;

		//Gets relationships inherited by me.
		Optional<Collection<MetaDataDefinitionData>> mddsFromModelPath = Optional.ofNullable(this.metaDataDefinitionService.
				getRelationshipModels(pathModel.getServiceConfiguration().getPathHierarchy()));

		// Relationships of the model registered for the request path are added first; this order
		// decides which duplicate survives the sort below.
		mddsFromModelPath.ifPresent((collection) -> {
			collection.forEach(relationship -> {
				addRelLinks(metadata, links, id, pathModel, relationship);
			});
		});

		// The entity's own _type may name a different model than the request path, so its
		// relationships are collected as well.
		Optional<Collection<MetaDataDefinitionData>> mddsFromCurModel = Optional.ofNullable(this.metaDataDefinitionService.
				getRelationshipModels(curModel.getServiceConfiguration().getPathHierarchy()));

		mddsFromCurModel.ifPresent((collection) -> {
			collection.forEach(relationship -> {
				addRelLinks(metadata, links, id, curModel, relationship);
			});
		});

		// Sorting by href also removes duplicates. TreeSet keeps the first link added for a given
		// href, so a link from the request path's model wins over an equal one from the entity's
		// own type. Every href must be non-null for the comparator.
		Comparator<Link> linkComparator = (o1, o2) -> o1.getHref().compareTo(o2.getHref());
		Set<Link> sortedLinks = new TreeSet<Link>(linkComparator);
		sortedLinks.addAll(links);
		links.clear();
		links.addAll(sortedLinks);
		return links;
	}

	/**
	 * Get the custom action links that should be attached to an entity.
	 * @param entity
	 * @param metadata
	 * @return list with all the custom action links.
	 */
	private List<Link> getActionsLinksFor(JsonNode entity, ResourceMetadata metadata) {
		JsonNode jsonId = entity.get(metadata.getIdProperty()); 
		List<Link> links = new ArrayList<Link>();

		if (jsonId != null) {
			String id = jsonId.asText();
			// Actions come from the model for the request path, not from the entity's _type. An
			// entity without an id or with an unregistered path gets no action links.
			MetaDataDefinitionData curModel = metaDataDefinitionService.getMetaDataDefinitionByPath(metadata.getPath()); 

			if(curModel == null) 
				return links;

			JsonNode actions = curModel.getServiceActionsNode();
			if (actions != null)
				links = buildLinksForActions(metadata, id, actions);
		}
		return links;
	}

	/**
	 * Build the custom action links.
	 * @param metadata
	 * @param id
	 * @param actions
	 * @return list with the custom action links.
	 */
	private List<Link> buildLinksForActions(ResourceMetadata metadata, String id, JsonNode actions) {
		List<Link> links = new ArrayList<Link>();
		Iterator<JsonNode> actionsIterator = actions.elements();
		while(actionsIterator.hasNext()) {
			JsonNode actionNode = actionsIterator.next();
			String actionName = actionNode.get("name").asText();
			// Only actions declaring an execution handler get a link, with the action name as rel.
			// For example, path "devices", id "42" and action "reboot" under base path "/api" give
			// ".../api/devices/42/reboot".
			if (actionNode.has("onExecuteCustomAction") || actionNode.has("onExecuteAction")) {
				Link actionLink = createActionLink(metadata.getPath(), id, actionName);	
				links.add(actionLink);
			}
		}
		return links;
	}

	/**
	 * Add the specified relationship link into the links list. 
	 * @param metadata contains the source information.
	 * @param links
	 * @param id
	 * @param curModel
	 * @param relashionsip
	 */
	private void addRelLinks(ResourceMetadata metadata, List<Link> links, String id, MetaDataDefinitionData curModel,
			MetaDataDefinitionData relashionsip) {
		String sTargetName = relashionsip.getServiceConfiguration().getRelationConfiguration().getTargetName();
		if(isRelationshipDataValid(metadata, curModel, relashionsip)) {
			RelationConfiguration relationConfiguration = relashionsip.getServiceConfiguration().getRelationConfiguration();
			// When both ends of the relation lie in this model's hierarchy, the entity is on both
			// sides. Up to two links are then added, one with the source name as rel and one with
			// the target name, each only if that name has text.
			if(isSelfRelation(curModel, relationConfiguration.getSourcePath(), relationConfiguration.getTargetPath())) {
				if(StringUtils.hasText(relationConfiguration.getSourceName())) {
					Link link = createLink(metadata.getPath(), id, relashionsip.getServiceConfiguration().getPath(), relationConfiguration.getSourceName());
					links.add(link);
				}
				if (StringUtils.hasText(sTargetName)) {
					Link linkBack = createLink(metadata.getPath(), id, relashionsip.getServiceConfiguration().getPath(), sTargetName);
					links.add(linkBack);
				}
			}
			else {
				// Here the entity is on one side only. If its hierarchy lacks the source path, it
				// sits at the target end, so the rel becomes the source name; otherwise the target
				// name is kept.
				if (!curModel.getServiceConfiguration().getPathHierarchy().contains(relationConfiguration.getSourcePath()))
					sTargetName = relationConfiguration.getSourceName();

				Link link = createLink(metadata.getPath(), id, relashionsip.getServiceConfiguration().getPath(), sTargetName);
				links.add(link);
			}
		}
	}

	/**
	 * Verifies if the specified relationship data shoud be used. 
	 * @param metadata
	 * @param curModel is the root path.
	 * @param relashionship
	 * @return true if  the relationship data should be used for build the link, false otherwise.
	 */
	private boolean isRelationshipDataValid(ResourceMetadata metadata, MetaDataDefinitionData curModel,
			MetaDataDefinitionData relashionship) {
		RelationConfiguration relationConfiguration = relashionship.getServiceConfiguration().getRelationConfiguration();
		// A relation applies when the request path equals its source or target path, ignoring
		// case, or when either path is in the model hierarchy. It is then used only if one end has
		// a named rel and the path of the other end is in the hierarchy.
		if (metadata.getPath().equalsIgnoreCase(relationConfiguration.getSourcePath()) ||
				metadata.getPath().equalsIgnoreCase(relationConfiguration.getTargetPath()) ||
				isParentRelation(curModel, relationConfiguration)) {
			return (hasAtttibutesForValidLink(curModel, relationConfiguration.getTargetName(), relationConfiguration.getSourcePath()) ||
					hasAtttibutesForValidLink(curModel, relationConfiguration.getSourceName(), relationConfiguration.getTargetPath()));
		}
		return false;
	}

	/**
	 * Verifies if the specified attributes are valid for the link creation.
	 * @param curModel contains information to be used.
	 * @param sTargetName
	 * @param sourcePath
	 * @return true if the specified attributes are valid for the link creation. False otherwise.
	 */
	private boolean hasAtttibutesForValidLink(MetaDataDefinitionData curModel, String sTargetName, String sourcePath){
		return StringUtils.hasText(sTargetName) &&
				curModel.getServiceConfiguration().getPathHierarchy().contains(sourcePath);
	}

	/**
	 * 
	 * @param curModel
	 * @param sSourcePath
	 * @param sTargetPath
	 * @return true if sSourcePath and sTargetPath are contained at the 'inherited paths'.
	 */
	private boolean isSelfRelation(MetaDataDefinitionData curModel, String sSourcePath, String sTargetPath) {
		return curModel.getServiceConfiguration().getPathHierarchy().contains(sSourcePath) && 
			   curModel.getServiceConfiguration().getPathHierarchy().contains(sTargetPath);
	}

	/**
	 * Verifies if one of the specified relationship path is contained on the 'inherited paths'.
	 * @param curModel
	 * @param relationConfiguration
	 * @return true if the source or target path is one of the 'inherited paths'.
	 */
	private boolean isParentRelation(MetaDataDefinitionData curModel, RelationConfiguration relationConfiguration) {
		// Each inherited path is compared ignoring case; an empty hierarchy yields false.
		for (String dependency : curModel.getServiceConfiguration().getPathHierarchy()) {
			if (relationConfiguration.getSourcePath().equalsIgnoreCase(dependency) ||
				relationConfiguration.getTargetPath().equalsIgnoreCase(dependency)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Links to a custom action.
	 * The action name is used as property 'rel' of the result link.
	 * @param sSourcePath of the owner entity.
	 * @param id of the owner entity.
	 * @param actionName of the action to find.
	 * @return action link
	 */
	private Link createActionLink(String sSourcePath, String id, String actionName) {
		final String href = getCurrentServletMapping().replacePath(config.getBaseUri().getPath() + "/{model}/{id}/{action}")
				.buildAndExpand(sSourcePath, id, actionName).toUriString();
		final Link resourceLink = new Link(href);

		return new Link(resourceLink.getHref(), actionName);
	}

	/**
	 * Returns a relation link to the source entity or the collection of entities. 
	 * sTargetName is used as property 'rel' of the result link.
	 * @param sSourcePath of the source entity.
	 * @param id of the source entity.
	 * @param relashionsipPath used as path segment
	 * @param sTargetName source or target name used as property 'rel' value.
	 * @return relation link
	 */
	private Link createLink(String sSourcePath, String id, String relashionsipPath, String sTargetName) {
		// Example: base path "/api", path "devices", id "42", relationship path "deviceRack" and
		// name "rack" give ".../api/devices/42/deviceRack/rack" with rel "rack". The relation
		// parameter template is then appended.
		final String href = getCurrentServletMapping().replacePath(config.getBaseUri().getPath() + "/{model}/{id}/{relpath}/{targetName}")
				.buildAndExpand(sSourcePath, id, relashionsipPath, sTargetName).toUriString();

		final Link resourceLink = new Link(href);
		return templateLinkAsembler.appendRelParameterTemplate(new Link(resourceLink.getHref(), sTargetName));
	}

	/**
	 * Creata a self link using the corresponding identification parameter.
	 * @param instance where the operation take the property that is marked as id.
	 * @param metadata
	 * @return the link created.
	 */
	public Link getSelfLinkFor(JsonNode instance, ResourceMetadata metadata) {

		// A null instance throws IllegalArgumentException, while a missing id property only yields
		// null.
		Assert.notNull(instance, "Domain object must not be null!");

		Link selfLink = null;
		JsonNode jsonId = instance.get(metadata.getIdProperty()); 
		if (jsonId != null) {
			Object id = jsonId.asText();
			// Example: base path "/api", path "devices" and id "42" give ".../api/devices/42".
			// Only the path is replaced, so scheme, host and port come from the current servlet
			// mapping. The id is read as text whatever its JSON type.
			final String href = getCurrentServletMapping().replacePath(config.getBaseUri().getPath() + "/{model}/{id}").build().expand(
					metadata.getPath(), id).toUriString();
			Link resourceLink = new Link(href);
			selfLink = templateLinkAsembler.appendSelfParameterTemplate(new Link(resourceLink.getHref(), "self"));
		}
		return selfLink;
	}


	@Override
	public Resource<JsonNode> toResource(JsonNode entity) {
		// not implemented
		return null;
	}

	/**
	 * Every href in this class starts from this builder; overriding it changes scheme, host and
	 * context for all links.
	 */
	protected ServletUriComponentsBuilder getCurrentServletMapping() {
		return FastServletUriComponentsBuilder.fromCurrentServletMapping();
	}

	public <R extends ResourceSupport> ResponseEntity<ResourceSupport> toResponseEntity(DomainService service, HttpStatus status,
			HttpHeaders headers, R resource, JsonNode savedObject) {

		// The Location header comes from the saved object, not from the resource body. No header
		// is set when the saved object has no id.
		ResourceMetadata metadata = new ResourceMetadata(service.getPath(), service.getIdProperty(), service.getType());
		addLocationHeader(headers, savedObject, metadata);

		return new ResponseEntity<ResourceSupport>(resource, headers, status);
	}

	public void addLocationHeader(HttpHeaders headers, JsonNode source, ResourceMetadata metadata) {
		Link selfLinkObj = getSelfLinkFor(source, metadata);
		if (selfLinkObj != null) {
			String selfLink = selfLinkObj.getHref();
			// Expanding with no values drops any template variables appended to the self link, so
			// Location carries a plain URI.
			headers.setLocation(new UriTemplate(selfLink).expand());
		}
	}
}
