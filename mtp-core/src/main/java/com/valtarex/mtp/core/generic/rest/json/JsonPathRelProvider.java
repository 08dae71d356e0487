/*
 * Derives HAL rel names for JSON resources from the path variables of the current web request
 * rather than from the class it is passed. The rel is normally the model variable. When the
 * request also carries a relpath variable, that path's relation configuration can return its
 * target or source path instead.
 */
package com.valtarex.mtp.core.generic.rest.json;

import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.mds.RelationConfiguration;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.RelProvider;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.View;

public class JsonPathRelProvider implements RelProvider{
	@Autowired
	MetaDataDefinitionService mds;
	@Override
	public String getItemResourceRelFor(Class<?> type) {
		return getCollectionResourceRelFor(type);
	}

	@Override
	public String getCollectionResourceRelFor(Class<?> type) {
		// Needs a bound request: outside one, getRequestAttributes returns null and this line
		// throws. Scope 0 is request scope.
		Map<String, String> attrs = (Map<String, String>) RequestContextHolder.getRequestAttributes().getAttribute(View.PATH_VARIABLES, 0);
		String rel=attrs.get("model");
		if(attrs.size()>1&&attrs.containsKey("relpath")){
			RelationConfiguration relationConfiguration = mds.getMetaDataDefinitionByPath(attrs.get("relpath")).getServiceConfiguration().getRelationConfiguration();
			String targetName = attrs.get("targetName");
			// Example: a targetName of "Order" matches a relation target name "order" when case is
			// ignored, so the target path is returned. If targetName matches neither name, the
			// model variable is used.
			if(relationConfiguration.getTargetName().equalsIgnoreCase(targetName)){
				return relationConfiguration.getTargetPath();
			} else if(relationConfiguration.getSourceName().equalsIgnoreCase(targetName)){
				return relationConfiguration.getSourcePath();
			}
		}
		
		return rel;
	}

	/**
	 * HAL asks for the rel of an embedded {@link JsonNodeResource} by the class of its content.
	 */
	@Override
	public boolean supports(Class<?> type) {
			 return type == JsonNodeResource.class || JsonNode.class.isAssignableFrom(type);
	}
}
