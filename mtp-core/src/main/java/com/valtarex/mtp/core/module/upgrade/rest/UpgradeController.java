/*
 * Exposes a POST endpoint at /api/rest/v1/upgrade that takes an upgrade package as the multipart
 * "file" part. It checks that the caller may create core upgradepackages, hands the file to the
 * injected UpgradeService, and wraps the returned JSON node in a 201 Created response built by the
 * entity resource assembler for the upgradepackages domain service.
 */
package com.valtarex.mtp.core.module.upgrade.rest;

import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.upgrade.UpgradeService;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/api/rest/v1")
public class UpgradeController {

    private static final Logger LOG = LoggerFactory.getLogger(UpgradeController.class);
    private static final String BASE_MAPPING = "/upgrade";

    @Autowired
    private UpgradeService upgradeService;

    @Autowired
    private CorePermissionEvaluator permissionEvaluator;

    @Autowired
    private EntityResourceAssembler assembler;

    @Autowired
    private DomainServiceFactory servFac;

    @RequestMapping(value = BASE_MAPPING, method = RequestMethod.POST)
    public ResponseEntity<ResourceSupport> upgrade(@RequestParam("file") MultipartFile file) {
        // The name is logged before the permission check, so rejected requests still leave a log
        // line.
        LOG.info("got file: {}", file.getOriginalFilename());

        // Runs before any upgrade work, so a caller without this permission never reaches the
        // service or the file system.
        permissionEvaluator.validatePermissions(new Permission("core", "upgradepackages", "create"));

        // With the Upgrade implementation this is null when another upgrade holds the lock, and
        // that null goes to the assembler unchanged.
        JsonNode def = this.upgradeService.upgradePackages(file);

        return this.assembler.toResponseEntity(this.servFac.get("upgradepackages"), HttpStatus.CREATED, new HttpHeaders(), null, def);
    }
}
