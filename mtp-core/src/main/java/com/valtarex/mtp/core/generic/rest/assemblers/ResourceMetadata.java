package com.valtarex.mtp.core.generic.rest.assemblers;

/**
 * Holds the values as given, without null checks. The path is compared, ignoring case, with
 * relation source and target paths and forms the {model} segment of links. idProperty names the
 * JSON field read as the entity id.
 */
public class ResourceMetadata {

	private String path;
	private String idProperty;
	private String type;
	
	/**
	 * Create a new ResourceMetadata object with path, id property and object type
	 * @param path the path
	 * @param idProperty the id property of the object to access uniquely identify the object
	 * @param type the object type, used internally to return the correct object model
	 */
	public ResourceMetadata(String path, String idProperty, String type) {
		this.path = path;
		this.idProperty = idProperty;
		this.type = type;
	}
	
	/**
	 * The path defining this resource
	 * @return path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * The id property of the object to access uniquely identify the object. All objects must have a unique id of some sort
	 * this is the name of the field to be used as the unique id
	 * @return idProperty
	 */
	public String getIdProperty() {
		return idProperty;
	}
	/**
	 * The type field of the object used to describe which object the content represents. This is used internally to identify 
	 * the object model where the internal framework is responsible for managing both generic object (JsonNode) for expanding
	 * through a multi-row object in the list and the conversion to the specific object type
	 * @return type
	 */
	public String getType() {
		return type;
	}
}
