/*
 * Accepts file uploads over HTTP, adding a new file with POST /filemanager and replacing one by id
 * with PUT /filemanager/{id}. Each endpoint checks the matching filemanager permission, parses the
 * optional metadata text into JSON and lets FileManagerService store the file. It then returns the
 * resulting metadata record as a resource built for the filemanager domain service. Both endpoints
 * respond with 201 Created.
 */
package com.valtarex.mtp.core.module.filemanager.rest;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.filemanager.FileManagerService;
import com.valtarex.mtp.core.module.filemanager.model.FileMetadataConstants;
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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/rest/v1")
public class FileManagerController {

  private static final Logger LOG = LoggerFactory.getLogger(FileManagerController.class);

  private static final String BASE_MAPPING = "/filemanager";

  @Autowired
  private FileManagerService fileManagerService;

  /**
   * Turns the stored metadata node into a HATEOAS response entity tied to the filemanager domain
   * service.
   */
  @Autowired
  private EntityResourceAssembler assembler;

  @Autowired
  private DomainServiceFactory servfac;

  @Autowired
  private CorePermissionEvaluator permissionEvaluator;

  /**
   * Add a file to the MTP. Accept metadata along with the file to add.
   *
   * @param metadata
   * @param file
   * @return
   */
  @RequestMapping(value = BASE_MAPPING, method = RequestMethod.POST)
  public ResponseEntity<ResourceSupport> addFile(
      @RequestParam(value = "metadata", required = false) String metadata,
      @RequestParam(value = "file", required = true) MultipartFile file) {
    LOG.info("adding file: {}", file.getOriginalFilename());
    // The permission action differs per endpoint: create here, update for PUT.
    permissionEvaluator.validatePermissions(new Permission("core", "filemanager", "create"));
    // A missing or empty metadata parameter reaches the service as null, so only the multipart
    // file is required.
    JsonNode def = fileManagerService.addFile(convertToNode(metadata), file);
    return assembler.toResponseEntity(servfac.get(FileMetadataConstants.PATH), HttpStatus.CREATED,
        new HttpHeaders(), null, def);
  }

  /**
   * Update a file in the MTP. Accept metadata along with the new file.
   *
   * @param id
   * @param metadata
   * @param file
   * @return
   */
  @RequestMapping(value = BASE_MAPPING + "/{id}", method = RequestMethod.PUT)
  public ResponseEntity<ResourceSupport> updateFile(@PathVariable String id,
      @RequestParam(value = "metadata", required = false) String metadata,
      @RequestParam(value = "file", required = true) MultipartFile file) {
    LOG.info("updating file: {}", file.getOriginalFilename());
    permissionEvaluator.validatePermissions(new Permission("core", "filemanager", "update"));
    // The id comes from the path; metadata and file are handled as in addFile, and the response
    // reuses the 201 status.
    JsonNode def = fileManagerService.updateFile(id, convertToNode(metadata), file);
    return assembler.toResponseEntity(servfac.get(FileMetadataConstants.PATH), HttpStatus.CREATED,
        new HttpHeaders(), null, def);
  }

  /**
   * commons-lang isEmpty is true for null and "", so both give null. Any other text, including
   * whitespace, is parsed, and a parse failure is logged with the raw text and rethrown as
   * FILE_METADATA_PARSE with the IOException kept as its cause.
   */
  private JsonNode convertToNode(String metadata) {
    try {
      return StringUtils.isEmpty(metadata) ? null : JsonUtil.toJsonNode(metadata);
    } catch (IOException e) {
      LOG.info("Unable to parse metadata: " + metadata, e);
      throw new MtpCoreRuntimeException(e, MtpCoreError.FILE_METADATA_PARSE);
    }
  }

}
