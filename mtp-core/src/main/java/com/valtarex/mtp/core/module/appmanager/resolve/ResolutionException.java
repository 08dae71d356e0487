/*
 * Exception thrown when a resolution fails. It carries a programmatic name, which also serves as
 * the message, plus an optional cause, the requirements left unresolved and localization
 * parameters. A non-empty requirement collection is copied into an unmodifiable list, and a null
 * or empty one is stored as null.
 */
package com.valtarex.mtp.core.module.appmanager.resolve;

import com.valtarex.taf.commons.appmanager.resource.Requirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ResolutionException extends Exception {

	private static final long serialVersionUID = -7592726525697657387L;
	/**
	 * Transient fields are not serialized, so after deserialization they are null; the getter then
	 * still returns an empty list.
	 */
	private final transient Collection<Requirement> unresolvedRequirements;
	private final String programmaticName;
	private final transient Object[] localizationParameters;

	public ResolutionException(String programmaticName, Collection<Requirement> unresolvedRequirements, Object... localizationParameters) {
		this(programmaticName, null, unresolvedRequirements, localizationParameters);
	}

	public ResolutionException(String programmaticName, Throwable cause, Collection<Requirement> unresolvedRequirements, Object... localizationParameters) {
		super(programmaticName, cause);
		this.programmaticName = programmaticName;
		this.localizationParameters = localizationParameters;
		if (unresolvedRequirements != null && !unresolvedRequirements.isEmpty()) {
			this.unresolvedRequirements = Collections.unmodifiableCollection(new ArrayList<>(unresolvedRequirements));
		} else {
			this.unresolvedRequirements = null;
		}
	}

	public Collection<Requirement> getUnresolvedRequirements() {
		// Callers never get null, even for a null or empty constructor argument.
		return this.unresolvedRequirements != null ? this.unresolvedRequirements : Collections.emptyList();
	}

	public String getProgrammaticName() {
		return programmaticName;
	}

	public Object[] getLocalizationParameters() {
		return localizationParameters;
	}
}
