package com.valtarex.mtp.core.module.appmanager.resolve;

import com.valtarex.taf.commons.appmanager.resource.Resource;

import java.util.Collection;

/**
 * Implementations compute the resources to deploy from a ResolveContext, or throw
 * ResolutionException listing what could not be resolved.
 */
public interface Resolver {

	/**
	 * Calculate the set of resources that need to be deployed to resolve
	 * the requirements passed as mandatory resources in the resolve context
	 *
	 * @param rc context holding the resources to resolve
	 * @return the resources to deploy
	 * @throws ResolutionException if the requirements cannot be resolved
	 */
	Collection<Resource> resolve(ResolveContext rc) throws ResolutionException;

}
