/*
 * Exposes a POST endpoint at /api/rest/v1/import that takes a multipart upload named "dataimport".
 * It checks the core import create permission, reads the whole upload into memory and passes the
 * bytes to the import service. A completed call answers 201 Created with an empty body. Errors
 * surface as exceptions from the permission check, the byte read or the service.
 */
package com.valtarex.mtp.core.module.dataimport.rest;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.dataimport.ImportService;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;

import java.io.IOException;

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

/**
 * The import controller class.
 * 
 */
@RestController
@RequestMapping("/api/rest/v1")
public class ImportController {
	private static final Logger LOG = LoggerFactory.getLogger(ImportController.class);
	private static final String BASE_MAPPING = "/import";

	@Autowired
	private ImportService importService;

	@Autowired
	private CorePermissionEvaluator permissionEvaluator;

	/**
	 * Add data from the import specified descriptor.
	 * 
	 * @param dataimport
	 * @return ResponseEntity
	 */
	@RequestMapping(value = BASE_MAPPING, method = RequestMethod.POST)
	public ResponseEntity<ResourceSupport> addData(
			@RequestParam(value = "dataimport", required = true) MultipartFile dataimport) {

		LOG.info("adding Metadata Definition Instance: {}", dataimport.getOriginalFilename());
		// The permission check runs after the filename is logged but before the file is read or
		// imported. How a denial is reported is left to the evaluator.
		this.permissionEvaluator.validatePermissions(new Permission("core", "import", "create"));
		this.importService.addData(getBytes(dataimport));

		return new ResponseEntity<>(null, new HttpHeaders(), HttpStatus.CREATED);

	}

	/**
	 * Wraps the checked IOException from reading the upload in the core runtime exception with the
	 * import-failed error, so the handler needs no throws clause.
	 */
	private byte[] getBytes(MultipartFile zipFile) {
		byte[] byteArr = null;
		try {
			byteArr = zipFile.getBytes();
		} catch (IOException ex) {
			LOG.error("Error extracting bytes from multiparFile", ex);
			throw new MtpCoreRuntimeException(ex, MtpCoreError.DATA_IMPORT_FAILED);
		}
		return byteArr;
	}

}
