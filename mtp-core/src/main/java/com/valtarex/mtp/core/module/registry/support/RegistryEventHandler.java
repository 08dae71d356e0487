package com.valtarex.mtp.core.module.registry.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeQuery;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.security.crypto.EncryptDecryptUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

@Component("registryEventHandler")
public class RegistryEventHandler implements OnBeforeQuery, OnBeforeCreate, OnBeforeUpdate, OnAfterQuery {

	//FIELDS
	private static final String CATEGORY = "category";
	private static final String TYPE = "type";
	private static final String KEY = "key";
	private static final String INSTANCE_ID = "instanceId";
	private static final String INSTANCE_ID_DEFAULT = "default";
	private static final String INSTANCES = "Instances";
	private static final String CLASSES = "Classes";
	private static final String GLOBALS = "Globals";
	private static final String REGISTRY_PATH = "registry";
	private static final String FILTER_NODE = "filter";
	private static final String QUERY_NODE = "query";
	/**
	 * Projection keeping only the key field, since the pre-query needs nothing but the matched
	 * keys.
	 */
	private static final String PROPERTIES = "{key:1}";
	@Autowired
	private GenericRepositoryFactory repositoryFactory;
	@Autowired
	private RegistryManagement registryManager;

	private static final Logger LOGGER = LoggerFactory.getLogger(RegistryEventHandler.class);
	
	/**
	 * Called before a registry query.
	 * When effective settings are requested and the query names a type and an instanceId,
	 * it first collects the keys matched by the original query, then replaces the query with
	 * an OR of the original query and the "default" instance settings of that type whose
	 * keys were not matched.
	 */

	@Override
	public JsonNode onBeforeQuery(JsonNode dataIn) {
		LOGGER.debug("RegistryEventHandler.onBeforeQuery called.");

		GenericRepository repository = repositoryFactory.getGenericRepositoryByPath(REGISTRY_PATH);

		JsonNode filterNode = dataIn.get(FILTER_NODE);
		JsonNode queryNode = null;
		try {
			// The stored query may be in relaxed shell syntax such as {key:1}, so unquoted names
			// and single quotes are accepted.
			queryNode = JsonUtil.toJsonNode(filterNode.get(QUERY_NODE).asText(), 
					new JsonParser.Feature[]{JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,JsonParser.Feature.ALLOW_SINGLE_QUOTES});
		} catch (IOException e) {
			LOGGER.error("Error parsing registry query", e);
			throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
		}

		// Any other query passes through unchanged. Rewriting needs the effectiveSettings flag
		// plus both type and instanceId somewhere in the query.
		if (!isEffectiveSettingsRequested() || !needEffectiveSettings(queryNode)) {
			return dataIn;
		}

		Filter filter = getModel(filterNode, Filter.class);
		filter.setPropertyNames(PROPERTIES);

		// This first run of the original query only collects which keys already have an
		// instance-specific entry.
		Page<JsonNode> registrySettings = repository.findAll(null, filter);

		LOGGER.debug("RegistryEventHandler.onBeforeQuery : Getting settings.");
		// Entries without a key are dropped rather than adding a null to the exclusion list.
		List<String> keys = StreamSupport.stream(registrySettings.spliterator(), false)
			.map(node -> node.get(KEY))
			.filter(Objects::nonNull)
			.map(node -> node.asText())
			.collect(Collectors.toList());
		
		// findValue returns the first "type" at any depth, including one nested inside an operator
		// expression.
		JsonNode type = queryNode.findValue("type");
		
		Object effectiveType;
		
		// the type in the query may be a plain value or an object/array expression
		if (JsonNodeType.OBJECT.equals(type.getNodeType())) {
			effectiveType = BasicDBObject.parse(type.toString());
		} else if (JsonNodeType.ARRAY.equals(type.getNodeType())) {
			effectiveType = BasicDBObject.parse("{\"v\":" + type.toString() + "}").get("v");
		} else {
			effectiveType = type.asText();
		}
		
		// Example: the query asks for type "ups", instanceId "u1", and matches keys a and b. The
		// defaults then add the "default" instance's entries for type "ups" except a and b. A
		// default for key c fills the gap, while the defaults for a and b stay hidden.
		Criteria effectiveQuery = Criteria.where(CATEGORY).is(INSTANCES)
				.and(TYPE).is(effectiveType)
				.and(INSTANCE_ID).is(INSTANCE_ID_DEFAULT)
				.and(KEY).nin(keys);

		DBObject dbObject = new BasicDBObject();
		// The original query stays the first branch, so specific entries are still returned
		// alongside the fallback defaults.
		dbObject.put("$or", Lists.newArrayList(BasicDBObject.parse(filter.getQuery()), effectiveQuery.getCriteriaObject()));

		String queryString = dbObject.toString();

		LOGGER.debug("RegistryEventHandler.onBeforeQuery : Query: {}.", queryString);
		
		((ObjectNode)filterNode).put(QUERY_NODE, queryString);
		
		return dataIn;
	}

	@Override
	public JsonNode onAfterQuery(JsonNode registryList) {
		// Runs on every returned entry, so encrypted values leave the query already decrypted.
		registryList.forEach(registry -> encryptOrDecryptValueIfEncryptedRegistry(registry, false));
		
		return registryList;
	}

	/**
	 * Will be called on any POST
	 * Then it is evaluated if the setting is Globals, Classes or Instances
	 * Encrypt the value if necessary
	 */
	@Override
	public JsonNode onBeforeCreate(JsonNode dataIn) {
		LOGGER.debug("RegistryEventHandler.onBeforeCreate called.");
		JsonNode verifiedInput = verifyDataInput(dataIn);
		// Validation runs first, so a rejected entry is never encrypted.
		encryptOrDecryptValueIfEncryptedRegistry(verifiedInput, true);

		return verifiedInput;
	}	

	/**
	 * Will be called on any PUT
	 * Then it is evaluated if the setting is Globals, Classes or Instances
	 * Encrypt the value if necessary
	 */
	@Override
	public JsonNode onBeforeUpdate(JsonNode dataIn) {
		LOGGER.debug("RegistryEventHandler.onBeforeUpdate called.");
		JsonNode verifiedInput = verifyDataInput(dataIn);
		encryptOrDecryptValueIfEncryptedRegistry(verifiedInput, true);
		return verifiedInput;
	}

	/**
	 * It validates the category and call the proper validation method
	 * @param dataIn is the final information that will be used to update or create
	 * @return the dataIn if validation is successful
	 */
	private JsonNode verifyDataInput(JsonNode dataIn) {
		// Category is matched case-insensitively. An unknown category is returned unvalidated.
		if(dataIn.path(CATEGORY).asText().equalsIgnoreCase(INSTANCES)) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: Category = Instances");
			return registryManager.validateInstanceSettings(dataIn);
		}	
		else if(dataIn.path(CATEGORY).asText().equalsIgnoreCase(CLASSES)) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: Category = Classes");
			return registryManager.validateClassSettings(dataIn);
		}
		else if(dataIn.path(CATEGORY).asText().equalsIgnoreCase(GLOBALS)) {
			LOGGER.debug("RegistryEventHandler.verifyDataInput:: Category = Globals");
			return registryManager.validateGlobalSettings(dataIn);
		}
		return dataIn;
	}

	private boolean isEffectiveSettingsRequested() {
		return RequestContext.isFlagOn("effectiveSettings");
	}

	private boolean needEffectiveSettings(JsonNode query) {
		return query != null && query.findValue("type") != null && query.findValue("instanceId") != null;
	}

	private <T> T getModel(JsonNode dataIn, Class<T> modelType) {
		try {
			return JsonUtil.toValueType(dataIn, modelType);
		} catch (JsonProcessingException e) {
			LOGGER.error("Error getting Model information", e);
			throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
		}
	}
	
	private void encryptOrDecryptValueIfEncryptedRegistry(JsonNode registry, boolean encrypt) {
		// A missing "encrypted" flag reads as false. A missing or blank entryValue is left
		// untouched.
		boolean encrypted = registry.path("encrypted").asBoolean();
		String value = registry.path("entryValue").asText();
		
		if (StringUtils.isBlank(value)) {
			return;
		}
		
		if (encrypted) {
			if (encrypt) {
				value = encryptRegistryValue(registry);
			} else {
				value = EncryptDecryptUtil.decrypt(value);
			}
			((ObjectNode) registry).put("entryValue", value);
		}
	}

	/**
	 * Encryption is skipped when the value already decrypts, so a PUT that resends the stored
	 * ciphertext is not encrypted twice.
	 */
	private String encryptRegistryValue(JsonNode registry) {
		String value = registry.path("entryValue").asText();
		
		try {
			//The decrypt method fails if a string is not currently encrypted.  So this call
			//checks if this value already is encrypted.
			EncryptDecryptUtil.decrypt(value);
			
			//It is already encrypted, so we should not encrypt it again.
			return value;
		} catch (MtpRuntimeException e) {
			String key = registry.path("key").asText();
			//This means it is not encrypted, so we will encrypt it
			LOGGER.info("Attempt to decrypt key {} on create/update failed.  Value is probably being changed.  Will encrypt.", key);
			LOGGER.debug("Decrypt failure reason: ", e);
			return EncryptDecryptUtil.encrypt(value);
		}
	}

}
