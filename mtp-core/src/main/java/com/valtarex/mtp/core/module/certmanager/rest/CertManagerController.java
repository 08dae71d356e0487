/*
 * Exposes a POST endpoint at /api/rest/v1/trustcertificates for uploading a trust certificate as a
 * multipart file with an optional JSON metadata string. The request is checked for the
 * core/trustcertificates/create permission, the metadata is parsed, and the pair is handed to
 * CertManager. The returned JSON is wrapped into a 201 Created response by the entity assembler
 * for the "trustcertificates" domain service.
 */
package com.valtarex.mtp.core.module.certmanager.rest;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.certmanager.support.CertManager;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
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
@RequestMapping("/api/rest/v1")
public class CertManagerController {


	private static final Logger LOG = LoggerFactory.getLogger(CertManagerController.class);

	@Autowired
	private CorePermissionEvaluator permissionEvaluator;

	@Autowired
	private DomainServiceFactory servfac;

	@Autowired
	private CertManager certManagerService;
	

	@Autowired
	private EntityResourceAssembler assembler;

	/***
	 * Endpoint to upload a trust certificate file with optional JSON metadata
	 */
	@RequestMapping(value = "trustcertificates", method = RequestMethod.POST)
	public ResponseEntity<ResourceSupport> addFile(@RequestParam(value = "metadata", required = false) String metadata,
			@RequestParam(value = "file", required = true) MultipartFile file) {
		// Logged before the permission check, so rejected uploads still leave this line.
		LOG.info("adding file: {}", file.getOriginalFilename());

		// Runs before the metadata is parsed or the file is handed on for storage.
		permissionEvaluator.validatePermissions(new Permission("core", "trustcertificates", "create"));
		JsonNode def = certManagerService.addFile(convertToNode(metadata), file);
		return assembler.toResponseEntity(servfac.get("trustcertificates"), HttpStatus.CREATED, new HttpHeaders(), null, def); 
	}
	

	/**
	 * Turns the raw metadata parameter into a JSON tree, returning null when none was sent so that
	 * CertManager receives no metadata. Text that fails to parse is logged and rethrown as
	 * MtpCoreRuntimeException with FILE_METADATA_PARSE.
	 */
	private JsonNode convertToNode(String metadata) {
		try {
			// commons-lang isEmpty treats both null and "" as empty, but whitespace such as "  "
			// still goes to the parser.
			if (StringUtils.isEmpty(metadata)) {
				return null;
			}

			return JsonUtil.toJsonNode(metadata);
		} catch (IOException e) {
			LOG.info("Unable to parse metadata: " + metadata, e);
			throw new MtpCoreRuntimeException(e, MtpCoreError.FILE_METADATA_PARSE);
		}
	}

}
