/*
 * Exposes REST endpoints for uploading a plugin package as a multipart file, either as a new
 * plugin or as a replacement for an existing plugin by id. Each request logs the file name and
 * checks the matching core plugins permission. It then reads the upload's bytes through
 * PluginService and hands them to the service. The returned plugin definition JSON becomes an HTTP
 * 201 response, built by the resource assembler with the "plugins" domain service.
 */
package com.valtarex.mtp.core.module.plugin.rest;

import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.module.plugin.PluginService;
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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/rest/v1")
public class PluginController
{	
	private static final Logger LOG = LoggerFactory.getLogger(PluginController.class);
	/**
	 * Appended to the class-level /api/rest/v1 prefix, giving /api/rest/v1/plugins and
	 * /api/rest/v1/plugins/{id}.
	 */
	private static final String BASE_MAPPING = "/plugins";
	
	@Autowired
	private PluginService pluginService;
	
	@Autowired
	private EntityResourceAssembler assembler;
	
	@Autowired
	private DomainServiceFactory servFac;
	
	@Autowired
	private CorePermissionEvaluator permissionEvaluator;
	
    /**
     * Expects the package in a required multipart parameter named plugin, so a request without it
     * is rejected before this method runs.
     */
    @RequestMapping(value = BASE_MAPPING, method = RequestMethod.POST)
    public ResponseEntity<ResourceSupport> addPlugin(@RequestParam(value = "plugin", required = true) MultipartFile plugin)
    {
    	LOG.info("adding plugin: {}", plugin.getOriginalFilename());
    	
    	//fails if the user isn't allowed to add plugins
    	permissionEvaluator.validatePermissions(new Permission("core", "plugins", "create"));
    	
    	// The bytes are read only after the permission check, so an upload from a user without the
    	// create permission is never handed to the service. PLUGIN_ADD_FAILED is passed as the
    	// error code for getBytes.
    	JsonNode def = pluginService.addPackage(pluginService.getBytes(plugin, MtpCoreError.PLUGIN_ADD_FAILED));
    	// Answers 201 Created, with the new definition as the body, rendered through the plugins
    	// domain service.
    	return assembler.toResponseEntity(servFac.get("plugins"), 
    			HttpStatus.CREATED, new HttpHeaders(), null, def);
    }
    
    /**
     * Same flow as addPlugin, but it checks the update permission and passes the path id to
     * updatePackage. It also answers 201 and gives getBytes the same PLUGIN_ADD_FAILED error code.
     */
    @RequestMapping(value = BASE_MAPPING + "/{id}", method = RequestMethod.PUT)
    public ResponseEntity<ResourceSupport> updatePlugin(@PathVariable String id, @RequestParam(value = "plugin", required = true) MultipartFile plugin)
    {
    	LOG.info("updating plugin: {}", plugin.getOriginalFilename());

    	//fails if the user isn't allowed to update plugins
		permissionEvaluator.validatePermissions(new Permission("core", "plugins", "update"));

    	JsonNode def = pluginService.updatePackage(id, pluginService.getBytes(plugin, MtpCoreError.PLUGIN_ADD_FAILED));
    	return assembler.toResponseEntity(servFac.get("plugins"), 
    			HttpStatus.CREATED, new HttpHeaders(), null, def);
    }

}
