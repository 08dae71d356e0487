/*
 * Gives every JsonNodeResource one fixed rel name, set at construction, whether HAL asks for an
 * item rel or a collection rel; supports is true only for exactly that class.
 */
package com.valtarex.mtp.core.generic.rest.json;

import org.springframework.hateoas.RelProvider;

public class InnerJsonPathRelProvider implements RelProvider{
	private final String resourceName;
	
	public InnerJsonPathRelProvider(String resourceName){
		this.resourceName=resourceName;
	}
	@Override
	public String getItemResourceRelFor(Class<?> type){
		return getCollectionResourceRelFor(type);
	}
	@Override
	public String getCollectionResourceRelFor(Class<?> type){
		return resourceName;
	}
	@Override
	public boolean supports(Class<?> aClass){
		return aClass==JsonNodeResource.class;
	}
}
