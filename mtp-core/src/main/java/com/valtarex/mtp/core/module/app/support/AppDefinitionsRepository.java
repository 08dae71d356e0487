/*
 * Binds the generic package repository to ApplicationDefinition and the path "applications", the
 * same path used for metadata lookups elsewhere in this module.
 */
package com.valtarex.mtp.core.module.app.support;

import com.valtarex.mtp.core.bundle.storage.PackageRepository;
import com.valtarex.mtp.core.module.app.model.ApplicationDefinition;

import org.springframework.stereotype.Component;

/**
 * Access to Applications definitions.
 */
@Component
public class AppDefinitionsRepository extends PackageRepository<ApplicationDefinition>
{
    public AppDefinitionsRepository() {
        super(ApplicationDefinition.class);
    }

    @Override
    public String getPath()
    {
    	return "applications";
    }
}
