/*
 * Accepts a bulk POST of registry settings under /bulk/registry. It checks that the caller holds
 * the core registry create permission, then passes the whole JSON body to the registry service to
 * store. It replies 201 Created with no body.
 */
package com.valtarex.mtp.core.module.registry.rest;

import com.valtarex.mtp.core.generic.rest.GenericRestController;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@GenericRestController
public class RegistryController {

    private static final Logger LOG = LoggerFactory.getLogger(RegistryController.class);
    private static final String BASE_MAPPING = "/bulk/registry";
    
    @Autowired
    private RegistryService registryService;
    
    @Autowired
    private CorePermissionEvaluator permissionEvaluator;
    
    /**
     * The permission check comes before storeSettings, so the body is only stored after
     * validatePermissions returns normally.
     */
    @RequestMapping(value = BASE_MAPPING, method = RequestMethod.POST)
    public ResponseEntity<ResourceSupport> storeRegistrySetting(@RequestBody JsonNode body) {
        LOG.debug("adding Registry Instances");
        permissionEvaluator.validatePermissions(new Permission("core", "registry", "create"));
        registryService.storeSettings(body);
        // The status is 201 with empty headers and a null body, however many settings the array
        // held.
        return new ResponseEntity<>(null, new HttpHeaders(), HttpStatus.CREATED);
    }
}
