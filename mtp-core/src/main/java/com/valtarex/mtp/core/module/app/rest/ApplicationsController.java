/*
 * Exposes REST endpoints that take an uploaded application package from the multipart part
 * "application" and install it or replace an existing one. Each request checks a permission
 * against the owner of the "applications" metadata definition, hands the upload's bytes to
 * ApplicationsService, and wraps the definition JSON it returns in a response through the entity
 * assembler. Add and update follow the same steps and differ only in the permission action, the
 * error code passed for reading the upload and the service call.
 */
package com.valtarex.mtp.core.module.app.rest;

import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.module.app.ApplicationsService;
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

/**
 * Handles the applications end points (adding and updating application packages).
 */
@RestController
@RequestMapping("/api/rest/v1")
public class ApplicationsController
{
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationsController.class);

    private static final String BASE_MAPPING = "/applications";

    @Autowired
    private ApplicationsService appService;
    @Autowired
    private EntityResourceAssembler assembler;
    @Autowired
    private DomainServiceFactory servFac;
    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;
    @Autowired
    private CorePermissionEvaluator permissionEvaluator;

    @RequestMapping(value=BASE_MAPPING, method=RequestMethod.POST)
    public ResponseEntity<ResourceSupport> addApplication (
        @RequestParam(value = "application", required = true) MultipartFile application) {

        LOG.info("adding application: {}", application.getOriginalFilename());

        // The permission owner is taken from the metadata definition at path "applications", and
        // the check runs before the upload is read or passed to the service.
        MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath("applications");
        permissionEvaluator.validatePermissions(new Permission(metaDataDefinition.getOwner(),"applications","create"));

        // addPackage stops all plugins, installs the package and restarts them; APP_ADD_FAILED is
        // the error code getBytes receives for this operation.
        JsonNode def = appService.addPackage(appService.getBytes(application, MtpCoreError.APP_ADD_FAILED));

        // The installed definition's JSON is rendered through the "applications" domain service
        // with status 201.
        return assembler.toResponseEntity(servFac.get("applications"), HttpStatus.CREATED, new HttpHeaders(), null, def);
    }

    @RequestMapping(value=BASE_MAPPING + "/{id}", method=RequestMethod.PUT)
    public ResponseEntity<ResourceSupport> updateApplication (
        @PathVariable String id,
        @RequestParam(value = "application", required = true) MultipartFile application) {

        LOG.info("updating application: {}", application.getOriginalFilename());

        MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath("applications");
        permissionEvaluator.validatePermissions(new Permission(metaDataDefinition.getOwner(),"applications","update"));

        // The path id names the installed application that the new package replaces.
        JsonNode def = appService.updatePackage(id, appService.getBytes(application, MtpCoreError.APP_UPDATE_FAILED));

        // Update also answers with 201 CREATED, the same status as add.
        return assembler.toResponseEntity(servFac.get("applications"), HttpStatus.CREATED, new HttpHeaders(), null, def);
    }
}
