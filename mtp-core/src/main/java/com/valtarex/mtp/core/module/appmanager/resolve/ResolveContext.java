/*
 * Abstract input to a Resolver. Subclasses must supply the platform version and the installed
 * resources, while the mandatory and optional resources default to empty lists.
 */
package com.valtarex.mtp.core.module.appmanager.resolve;

import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.github.zafarkhaja.semver.Version;

import java.util.Collection;
import java.util.Collections;

public abstract class ResolveContext {

	public Collection<Resource> getMandatoryResources() {
		return Collections.emptyList();
	}

	public Collection<Resource> getOptionalResources() {
		return Collections.emptyList();
	}

	public abstract Version getPlatformVersion();

	public abstract Collection<Resource> getInstalledResources();
}
