/*
 * Reads and writes registry settings through the "registry" domain service. Globals are identified
 * by key, Classes by key and type, and Instances by key, type and instanceId. Each lookup builds a
 * query string in a Filter, fetches page 0 of size 1, and returns the first match or null.
 * storeSettings walks a JSON array, validates each element by its category, looks up any existing
 * match, and creates or replaces it. It gathers per-element failures and throws them together at
 * the end. The validate methods are public and return their input unchanged when it passes.
 */
package com.valtarex.mtp.core.module.registry.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.validation.ObjectError;

@Component
public class RegistryManagement implements RegistryService {

	private static final Logger LOGGER = LoggerFactory.getLogger(RegistryManagement.class);
	private static final String CATEGORY_FIELD = "category";
	private static final String KEY_FIELD = "key";
	private static final String TYPE_FIELD = "type";
	private static final String INSTANCE_FIELD = "instanceId";
	
	@Autowired
	private DomainServiceFactoryInternal domainServiceFactory;
	
	/**
	 * This queries category "Globals" plus the key. Because the page holds one row, only the first
	 * match in the service's order comes back when several exist. A null page and an empty page
	 * both give null.
	 */
	@Override
	public JsonNode getGlobalSetting(String key) {
		LOGGER.debug("RegistryService: Getting Global Setting");
		DomainService regService = domainServiceFactory.getInternal("registry");

		Filter filter = new Filter();
		// The query is the JSON text of a BasicDBObject. For key "timeout" it is equivalent to
		// {"category": "Globals", "key": "timeout"}.
		filter.setQuery(new BasicDBObject(CATEGORY_FIELD, "Globals")
				.append(KEY_FIELD, key)
				.toString());
		
		Page<JsonNode> settings = regService.getPage(new PageRequest(0, 1), filter);					
		
		if(settings != null && settings.iterator().hasNext()) {
			return settings.iterator().next();
		}
		
		return null;
	}

	/**
	 * This is the same one-row lookup as the global one, with type added to the query. The
	 * category value here is the exact string "Classes", while getSetting accepts the category in
	 * any letter case.
	 */
	@Override
	public JsonNode getClassSetting(String key, String type) {
		LOGGER.debug("RegistryService: Getting Class Setting");
		DomainService regService = domainServiceFactory.getInternal("registry");
		
		Filter filter = new Filter();
		filter.setQuery(new BasicDBObject(CATEGORY_FIELD, "Classes")
				.append(KEY_FIELD, key)
				.append(TYPE_FIELD, type)
				.toString());
		
		Page<JsonNode> settings = regService.getPage(new PageRequest(0, 1), filter);					
		
		if(settings != null && settings.iterator().hasNext()) {
			return settings.iterator().next();
		}
		
		return null;
	}

	/**
	 * All four fields must match: category "Instances", key, type and instanceId. It returns the
	 * first of at most one fetched row, or null.
	 */
	@Override
	public JsonNode getInstanceSetting(String key, String type, String instanceId) {
		LOGGER.debug("RegistryService: Getting Instance Setting");		
		DomainService regService = domainServiceFactory.getInternal("registry");
		
		Filter filter = new Filter();
		filter.setQuery(new BasicDBObject(CATEGORY_FIELD, "Instances")
				.append(KEY_FIELD, key)
				.append(TYPE_FIELD, type)
				.append(INSTANCE_FIELD, instanceId)
				.toString());
		
		Page<JsonNode> settings = regService.getPage(new PageRequest(0, 1), filter);					
		
		if(settings != null && settings.iterator().hasNext()) {
			return settings.iterator().next();
		}
		
		return null;
	}

	/**
	 * The input must be a JSON array, otherwise a schema validation error is thrown before
	 * anything is stored. Each element is handled on its own. A failure is logged and recorded as
	 * an ObjectError, named by the element's JSON text and carrying the exception message, and the
	 * loop goes on. Example: with three elements where the second is a Classes setting that has an
	 * instanceId, the first and third are stored and the final exception lists one error.
	 */
	@Override
	public void storeSettings(JsonNode settings) {
		LOGGER.debug("RegistryService: Storing Instance Setting(s)");		
		List<ObjectError> errors = new ArrayList<>();
		DomainService regService = domainServiceFactory.getInternal("registry");
		JsonNode currentNode;
		
		if(!settings.isArray()) {
			LOGGER.error("Schema Validation Error");
			throw new MtpCoreRuntimeException(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR);
		}
		
		Iterator<JsonNode> elementsIterator = settings.elements();
	
		while(elementsIterator.hasNext()) {
			JsonNode node = elementsIterator.next();
				try {
					// getSetting validates before it looks anything up, so an invalid element
					// throws here and storeSetting is never reached for it.
					currentNode = getSetting(node);					
					storeSetting(regService, currentNode, node);
				} catch (Exception ex) {
					LOGGER.error("Store Settings Error: {}", ex.getMessage());
			   		errors.add(new ObjectError(node.toString(), ex.getMessage()));
				} 							
			}

		// Elements written earlier in the loop stay written. The exception only reports the ones
		// that failed.
		if(!errors.isEmpty()) {
			LOGGER.error("Errors found while storing settings");
			throw new MtpCoreRuntimeException(errors, MtpCoreError.REGISTRY_STORE_FAILURE);
		}
	}

	/**
	 * This upserts a global by key. It creates the setting when no global with that key exists,
	 * otherwise it replaces the found document, addressed by the service's id property. It does
	 * not call validateGlobalSettings.
	 */
	public JsonNode addGlobalSetting(JsonNode setting) {
		LOGGER.debug("RegistryService: Adding Global Setting");
		DomainService regService = domainServiceFactory.getInternal("registry");
		
		JsonNode currentNode = getGlobalSetting(setting.get("key").asText());
		
		if(currentNode == null) {
			return regService.create(setting);
		}
		else {
			return regService.putUpdate(currentNode.get(regService.getIdProperty()).asText(), setting);	
		}
	}

	/**
	 * Both key and type must be present. If either is missing, the schema validation error is
	 * thrown before any lookup.
	 */
	public JsonNode addClassSetting(JsonNode setting) {
		LOGGER.debug("RegistryService: Adding Class Setting");
		DomainService regService = domainServiceFactory.getInternal("registry");
		
		JsonNode keyNode = setting.get("key");
		JsonNode typeNode = setting.get("type");
		
		if ((keyNode != null) && (typeNode != null)) {
			JsonNode currentNode = getClassSetting(keyNode.asText(), typeNode.asText());
			
			if(currentNode == null) {
				return regService.create(setting);
			}
			else {
				return regService.putUpdate(currentNode.get(regService.getIdProperty()).asText(), setting);	
			}
		}
		else {
			throw new MtpCoreRuntimeException(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR);
		}
	}

	/**
	 * This upserts an instance setting matched on key, type and instanceId. It either creates the
	 * setting or replaces the existing document by its id property.
	 */
	public JsonNode addInstanceSetting(JsonNode setting) {
		LOGGER.debug("RegistryService: Adding Instance Setting");
		DomainService regService = domainServiceFactory.getInternal("registry");
		
		JsonNode currentNode = getInstanceSetting(setting.get("key").asText(), setting.get("type").asText(), setting.get("instanceId").asText());
		
		if(currentNode == null) {
			return regService.create(setting);
		}
		else {
			return regService.putUpdate(currentNode.get(regService.getIdProperty()).asText(), setting);	
		}
	}
	
	/**
	 * A null currentNode means nothing is stored yet, so the element is created. Otherwise the
	 * stored document's "_id" text selects the document that the incoming element replaces.
	 */
	private void storeSetting(DomainService regService, JsonNode currentNode, JsonNode node) {
		if(currentNode == null) {
			regService.create(node);
		}
		else {
			regService.putUpdate(currentNode.path("_id").asText(), node);
		}
	}
	
	/**
	 * This returns the stored document matching the element, or null. A missing category returns
	 * null, so the element is created without validation. Category matching ignores case, so
	 * "globals" is accepted, though the lookup queries use the capitalised value. For any other
	 * category the element itself is returned, and storeSetting then updates by the element's own
	 * "_id".
	 */
	private JsonNode getSetting(JsonNode dataIn) {
		
		if (dataIn.get("category") == null){
			return null;
		}	
		else if(dataIn.get("category").asText().equalsIgnoreCase("Instances")) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: Category = Instances");
			validateInstanceSettings(dataIn);
			return getInstanceSetting(dataIn.get("key").asText(),dataIn.get("type").asText(),dataIn.get("instanceId").asText());
		}	
		else if(dataIn.get("category").asText().equalsIgnoreCase("Globals")) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: Category = Globals");
			validateGlobalSettings(dataIn);
			return getGlobalSetting(dataIn.get("key").asText());	
		}
		else if(dataIn.get("category").asText().equalsIgnoreCase("Classes")) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: Category = Classes");
			validateClassSettings(dataIn);
			return getClassSetting(dataIn.get("key").asText(),dataIn.get("type").asText());
		}

		return dataIn;
	}
	
	/**
	 * Instances need both type and instanceId. Jackson returns a NullNode for an explicit JSON
	 * null, so such a field counts as present here.
	 */
	public JsonNode validateInstanceSettings(JsonNode dataIn) {
		JsonNode type = dataIn.get("type");
		JsonNode instanceId = dataIn.get("instanceId");
		
		if ((type == null) || (instanceId == null)) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: type and instanceId attributes are required for instances settings");
			throw new MtpCoreRuntimeException(MtpCoreError.REGISTRY_TYPE_OR_INSTANCEID_FOR_INSTANCES_MISSING);		
		}		
		return dataIn;
	}

	/**
	 * instanceId is checked first, so a Classes element that has an instanceId but no type reports
	 * the instanceId error.
	 */
	public JsonNode validateClassSettings(JsonNode dataIn) {
		JsonNode instanceId = dataIn.get("instanceId");
		JsonNode type = dataIn.get("type");
		
		if ((instanceId != null)) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: instanceId attribute not is allowed for classes settings");
			throw new MtpCoreRuntimeException(MtpCoreError.REGISTRY_INSTANCEID_FOR_CLASS_NOT_ALLOWED);		
		}					
		else if (type == null) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: type attribute is required for classes settings.");	
			throw new MtpCoreRuntimeException(MtpCoreError.REGISTRY_TYPE_FOR_CLASS_MISSING);		
		}
		return dataIn;
	}

	/**
	 * Globals may carry neither instanceId nor type. instanceId is checked first, so an element
	 * carrying both reports only that error.
	 */
	public JsonNode validateGlobalSettings(JsonNode dataIn) {
		
		JsonNode instanceId = dataIn.get("instanceId");
		JsonNode type = dataIn.get("type");
		
		if (instanceId != null) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: instanceId attribute is not allowed for globals settings");
			throw new MtpCoreRuntimeException(MtpCoreError.REGISTRY_INSTANCEID_FOR_GLOBALS_NOT_ALLOWED);		
		}					
		else if (type != null) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: type attribute is not allowed for globals settings");
			throw new MtpCoreRuntimeException(MtpCoreError.REGISTRY_TYPE_FOR_GLOBALS_NOT_ALLOWED);		
		}
		return dataIn;
	}

}
