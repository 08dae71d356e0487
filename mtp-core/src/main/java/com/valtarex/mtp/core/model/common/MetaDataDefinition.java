/*
 * Builds entity metadata from two JSON schema trees, the definition's own schema and a merged
 * schema. The constructor copies scalar settings from the merged schema's serviceConfiguration,
 * modelConfiguration and relationConfiguration sections into fields once. The remaining node
 * getters read mergedSchema again on each call. Property names start from fixed defaults. The
 * tenant property is set only after tenantAware is read, so the constructor's order of steps
 * matters. Every field is marked @JsonIgnore, and the JSON nodes and projections are also
 * transient.
 */
package com.valtarex.mtp.core.model.common;

import com.valtarex.mtp.core.generic.data.repository.EntityMetadata;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaDataDefinition implements EntityMetadata {
	private static final long serialVersionUID = 1470995077908164104L;
	@JsonIgnore
	private String idProperty;
	@JsonIgnore
	private String typeProperty;
	@JsonIgnore
	private String hierarchyProperty;
	@JsonIgnore
	private String path;
	@JsonIgnore
	private String schemaId;
	@JsonIgnore
	private Boolean serviceExposed;
	@JsonIgnore
	private Boolean tenantAware;
	@JsonIgnore
	private String tenantIdProperty;
	@JsonIgnore
	private String fileDataProperty;
	@JsonIgnore
	private String modelType;

	@JsonIgnore
	private String collection;
	@JsonIgnore
	private String sourcePath;
	@JsonIgnore
	private String sourceName;
	@JsonIgnore
	private String targetPath;
	@JsonIgnore
	private String targetName;
	@JsonIgnore
	private String enhances;


	/**
	 * Transient fields are not kept by Java serialization; the node getters that check for a null
	 * mergedSchema return null in that state.
	 */
	@JsonIgnore
	private transient JsonNode schema;
	/**
	 * The constructor always replaces this empty map with the result of extractProjections.
	 */
	@JsonIgnore
	private transient Map<String, String> projections = new HashMap<>();
	@JsonIgnore
	private transient JsonNode mergedSchema;

	/**
	 * Both arguments must be non-null, because path is called on each of them. Missing optional
	 * sections resolve to MissingNode, so the boolean settings become false and the text settings
	 * become the empty string rather than null.
	 */
	public MetaDataDefinition(JsonNode schema, JsonNode mergedSchema) {
		//Standard default names that do not come from the merged schema.
		defaultPropertyNameFields();
		
		//Uses .path with JsonNode, because service configuration and relation configuration are optional parts of schema
		setServiceExposed(mergedSchema.path("serviceConfiguration").path("serviceExposed").asBoolean());
		// Read before defaultTenantIdPropertyField runs at the end, which depends on this value.
		setTenantAware(mergedSchema.path("serviceConfiguration").path("tenantAware").asBoolean());
		setModelType(mergedSchema.path("modelConfiguration").path("modelType").asText());
		setPath(mergedSchema.path("serviceConfiguration").path("path").asText());
		setCollection(mergedSchema.path("serviceConfiguration").path("repositoryConfiguration").path("collection").asText());
		// This overwrites the "_id" already set by defaultPropertyNameFields, so a configured
		// idProperty wins and a missing one keeps "_id".
		setIdProperty(mergedSchema.path("serviceConfiguration").path("repositoryConfiguration").path("idProperty").asText("_id")); //falls back to the _id field when no idProperty is configured
		setSchemaId(schema.path("id").asText());
		setSchema(schema);
		setMergedSchema(mergedSchema);
		// If modelConfiguration is missing, get("projections") on the MissingNode returns null and
		// the map stays empty.
		setProjections(extractProjections(mergedSchema.path("modelConfiguration")));
		// The four relation fields are "" for a definition with no relationConfiguration.
		setSourcePath(mergedSchema.path("serviceConfiguration").path("relationConfiguration").path("sourcePath").asText());
		setSourceName(mergedSchema.path("serviceConfiguration").path("relationConfiguration").path("sourceName").asText());
		setTargetPath(mergedSchema.path("serviceConfiguration").path("relationConfiguration").path("targetPath").asText());
		setTargetName(mergedSchema.path("serviceConfiguration").path("relationConfiguration").path("targetName").asText());
		setEnhances(mergedSchema.path("enhances").asText());

		// This must stay after setTenantAware; if the entity is not tenant aware, tenantIdProperty
		// stays null.
		defaultTenantIdPropertyField();
	}
	
	private void defaultPropertyNameFields() {
		setIdProperty("_id");
		setTypeProperty("_type");
		setHierarchyProperty("_hierarchy");
		setFileDataProperty("fileData");
	}
	
	private void defaultTenantIdPropertyField() {
		// Unboxing is safe here because tenantAware always comes from asBoolean, which never
		// yields null.
		if (isTenantAware()) {
			setTenantIdProperty("_tenant");
		}
	}
	
	@Override
	public String getHierarchyProperty() {
		return hierarchyProperty;
	}

	private void setHierarchyProperty(String hierarchyProperty) {
		this.hierarchyProperty = hierarchyProperty;
	}

	public String getTypeProperty() {
		return typeProperty;
	}

	private void setTypeProperty(String typeProperty) {
		this.typeProperty = typeProperty;
	}

	@Override
	public String getModelType() {
		return modelType;
	}

	private void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * Extract the projections of this definition, mapping each projection name
	 * to its comma separated "field:1" list.
	 * @param node modelConfiguration node of the definitions schema
	 */
	private Map<String, String> extractProjections(JsonNode node) {
		// A projection name that appears twice keeps only the later entry's field list. Each array
		// entry must carry a "name" and a "propertynames" array. For example,
		// {"name":"short","propertynames":["a","b"]} maps "short" to "a:1,b:1".
		Map<String, String> projectionList = new HashMap<>();
		JsonNode projectionsNode = node.get("projections");
		if ((projectionsNode != null) && projectionsNode.isArray()) {
			for (JsonNode projNode : projectionsNode) {
				JsonNode name = projNode.get("name");
				JsonNode fields = projNode.get("propertynames");
				StringBuilder st = new StringBuilder();
				// The separator starts empty so the first field gets no leading comma, and an
				// empty propertynames array gives "".
				String comma = "";
				for (JsonNode fieldNode : fields) {
					st.append(comma);
					st.append(fieldNode.textValue());
					st.append(":1");
					comma = ",";
				}
				projectionList.put(name.textValue(), st.toString());
			}
		}
		return projectionList;
	}

	public Boolean isServiceExposed() {
		return serviceExposed;
	}

	private void setServiceExposed(Boolean serviceExposed) {
		this.serviceExposed = serviceExposed;
	}

	@Override
	public Boolean isTenantAware() {
		return tenantAware;
	}

	private void setTenantAware(Boolean tenantAware) {
		this.tenantAware = tenantAware;
	}
	
	@Override
	public String getFileDataProperty() {
		return fileDataProperty;
	}
	
	public void setFileDataProperty(String fileDataProperty) {
		this.fileDataProperty = fileDataProperty;
	}

	/**
	 * Returns null when there is no repositoryConfiguration or when it has no "indexes" key,
	 * because get returns null for an absent key.
	 */
	public JsonNode getIndexes() {
		if (getSchema() == null) {
			return null;
		}
		JsonNode repositoryConfiguration = getMergedSchema().path("serviceConfiguration").path("repositoryConfiguration");
		if (!repositoryConfiguration.isMissingNode()) {
			return repositoryConfiguration.get("indexes");
		}
		return null;
	}
	
	public String getRecordId() {
		// Looks up a top-level field of the merged schema named by idProperty, for example "_id",
		// and gives "" when it is absent.
		return mergedSchema.path(getIdProperty()).asText();
	}
	
	public String getOwner() {
		return mergedSchema.path("_owner").asText();
	}
	
	/**
	 * Returns null for a missing merged schema, a missing serviceConfiguration or an absent
	 * "handlers" key.
	 */
	public JsonNode getHandlers() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode serviceConfiguration = getMergedSchema().path("serviceConfiguration");
		if (serviceConfiguration.isMissingNode()) {
			return null;
		}
		return serviceConfiguration.get("handlers");
	}
	
	public ArrayNode getActions() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode serviceConfiguration = getMergedSchema().path("serviceConfiguration");
		if (serviceConfiguration.isMissingNode()) {
			return null;
		}
		// The cast requires "actions" to be a JSON array when present; an absent key gives null.
		return (ArrayNode) serviceConfiguration.get("actions");
	}
	
	/**
	 * Scans the actions in order and returns the first one whose "name" text equals the argument,
	 * or null when nothing matches. Each action entry must have a "name" field.
	 */
	public JsonNode getAction(String action) {
		JsonNode actionNodeToRtn = null;
		ArrayNode actions = getActions();
		if (actions == null) {
			return actionNodeToRtn;
		}
		Iterator<JsonNode> actionsIterator = actions.elements();
		while (actionsIterator.hasNext()) {
			JsonNode actionNode = actionsIterator.next();
			JsonNode actionName = actionNode.get("name"); 
			if (actionName.asText().equals(action)) {
				actionNodeToRtn = actionNode;
				break;
			}
		}
		return actionNodeToRtn;
	}
	
	/**
	 * Reaches the same node as getModelHierarchy, using get instead of path, so both give null
	 * when the key is absent.
	 */
	public JsonNode getHierarchy() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode modelConfiguration = getMergedSchema().path("modelConfiguration");
		if (modelConfiguration.isMissingNode()) {
			return null;
		}
		return modelConfiguration.get("_modelHierarchy");
	}	
	
	public JsonNode getPathHierarchy() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode serviceConfiguration = getMergedSchema().path("serviceConfiguration");
		if (serviceConfiguration.isMissingNode()) {
			return null;
		}
		return serviceConfiguration.get("_pathHierarchy");
	}	

	public JsonNode getMergedSchema() {
		return mergedSchema;
	}
	
	private void setMergedSchema(JsonNode mergedSchema) {
		this.mergedSchema = mergedSchema;
	}
	
	@Override
	public String getIdProperty() {
		return idProperty;
	}

	private void setIdProperty(String identifier) {
		idProperty = identifier;
	}
	
	private void setTenantIdProperty(String tenantIdentifier) {
		tenantIdProperty = tenantIdentifier;
	}

	@Override
	public String getTenantIdProperty() {
		return tenantIdProperty;
	}


	@Override
	public String getCollection() {
		return collection;
	}

	private void setCollection(String collection) {
		this.collection = collection;
	}

	public JsonNode getSchema() {
		return schema;
	}

	public void setSchema(JsonNode schema) {
		this.schema = schema;
	}

	@Override
	public String getPath() {
		return path;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	
	public String getSourceName() {
		return sourceName;
	}
	
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public String getTargetPath() {
		return targetPath;
	}
	
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	private void setPath(String path) {
		this.path = path;
	}

	public Map<String, String> getProjections() {
		return projections;
	}

	private void setProjections(Map<String, String> projections) {
		this.projections = projections;
	}

	public String getSchemaId() {
		return schemaId;
	}

	private void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}
	
	/**
	 * Shared by getRepositoryType and determineServiceTypeFromRepositoryType, so both see the same
	 * raw repositoryType node.
	 */
	private JsonNode getActualRepositoryType() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode repositoryType = getMergedSchema().path("serviceConfiguration").path("repositoryConfiguration").path("repositoryType");
		if (repositoryType.isMissingNode()) {
			return null;
		} else {
			return repositoryType;
		}
	}
	
	/**
	 * The values "asynchronous" and "mapListener" are hidden here and surface through
	 * getServiceType instead. For example, "mapListener" gives null here but "listener" from
	 * getServiceType, while any other value is returned unchanged.
	 */
	public JsonNode getRepositoryType() {
		JsonNode repositoryTypeNode = getActualRepositoryType();
		if (repositoryTypeNode == null) {
			return null;
		}
		String repositoryType = repositoryTypeNode.asText();
		if ("asynchronous".compareTo(repositoryType) == 0) {
			return null;
		}
		if ("mapListener".compareTo(repositoryType) == 0) {
			return null;
		}
		return repositoryTypeNode;
	}

	/**
	 * Exact, case-sensitive match against the service type text; false when no service type can be
	 * found. Calls getServiceType twice, so the type is worked out twice.
	 */
	public boolean isOfServiceType(String type) {
		return ((getServiceType() != null) && type.equals(getServiceType().asText()));
	}
	
	/**
	 * An explicit serviceType always takes precedence; only when it is missing is one derived from
	 * the repository type.
	 */
	public JsonNode getServiceType() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode serviceType = getMergedSchema().path("serviceConfiguration").path("serviceType");
		if (serviceType.isMissingNode()) {
			return determineServiceTypeFromRepositoryType();
		} else {
			return serviceType;
		}
	}
	
	/**
	 * Maps repositoryType "asynchronous" to "asynchronous" and "mapListener" to "listener"; every
	 * other value, or no repository type, gives null.
	 */
	private JsonNode determineServiceTypeFromRepositoryType() {
		JsonNode repositoryTypeNode = getActualRepositoryType();
		if (repositoryTypeNode == null) {
			return null;
		}
		String repositoryType = repositoryTypeNode.asText();
		if ("asynchronous".compareTo(repositoryType) == 0) {
			return new TextNode("asynchronous");
		}
		if ("mapListener".compareTo(repositoryType) == 0) {
			return new TextNode("listener");
		}
		return null;
	}
	
	public JsonNode getRepositoryConfiguration() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode repositoryConfiguration = getMergedSchema().path("serviceConfiguration").path("repositoryConfiguration");
		if (repositoryConfiguration.isMissingNode()) {
			return null;
		} else {
			return repositoryConfiguration;
		}
	}
	
	public JsonNode getModelHierarchy() {
		if (getMergedSchema() == null) {
			return null;
		}
		JsonNode modelHierarchy = getMergedSchema().path("modelConfiguration").path("_modelHierarchy");
		if (modelHierarchy.isMissingNode()) {
			return null;
		} else {
			return modelHierarchy;
		}
	}
	
	/**
	 * Always returns a list, which is empty when there is no hierarchy. The node must be an array;
	 * each element is converted with asText.
	 */
	public List<String> getModelHierarchyList() {
		List<String> list = new ArrayList<String>();
		ArrayNode hirerachy = ((ArrayNode) getModelHierarchy());
		if (null != hirerachy) {
			Iterator<JsonNode> nodes = hirerachy.elements();
			while (nodes.hasNext()) {
				list.add(nodes.next().asText());
			}
		}
		return list;
	}

	@Override
	public String getEnhances() {
		return enhances;
	}

	private void setEnhances(String enhances) {
		this.enhances = enhances;
	}

}
