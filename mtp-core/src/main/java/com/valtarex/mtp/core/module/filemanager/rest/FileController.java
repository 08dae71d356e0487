/*
 * Streams stored files back to HTTP clients, found either by a filter query on /file or by id on
 * /file/{id}. Both endpoints check the filemanager read permission and fetch the file's metadata
 * record from the filemanager domain service. They then pass it to buildResponse, which asks the
 * file service for the content and builds the response from the stored size and content type. A
 * non-empty filename parameter makes the client save the file under that name.
 */
package com.valtarex.mtp.core.module.filemanager.rest;

import com.valtarex.mtp.core.filemanager.model.File;
import com.valtarex.mtp.core.filemanager.service.FileService;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.filemanager.model.FileMetadataConstants;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/rest/v1")
public class FileController {

  private static final Logger LOG = LoggerFactory.getLogger(FileController.class);

  private static final String BASE_MAPPING = "/file";

  @Autowired
  private FileService fileService;

  @Autowired
  private DomainServiceFactory servFac;

  @Autowired
  private CorePermissionEvaluator permissionEvaluator;

  /**
   * This is used to validate the idea of returning by other means (i.e. not an id). You can go here
   * to get a file based on a query. There can be only 1.
   *
   * @param filter
   * @param filename
   * @return
   * @throws HttpRequestMethodNotSupportedException
   */
  @ResponseBody
  @RequestMapping(value = BASE_MAPPING, method = RequestMethod.GET)
  public ResponseEntity<InputStreamResource> getFileCollection(Filter filter,
      @RequestParam(value = "filename", required = false,
          defaultValue = "") String filename)
      throws HttpRequestMethodNotSupportedException {

    LOG.debug("Going to look for file with query {}", filter.getQuery());
    permissionEvaluator.validatePermissions(new Permission("core", "filemanager", "read"));
    DomainService service = servFac.get(FileMetadataConstants.PATH);
    // Page size 1: when the filter matches several files, only the first one the service returns
    // is served, and no match passes null metadata on to buildResponse.
    Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter);
    JsonNode fileMetadata = page.getContent().isEmpty() ? null : page.getContent().get(0);
    return buildResponse(fileMetadata, filename);
  }

  /**
   * This presumably returns a file based on ID with any name
   *
   * @param id - id of the file
   * @return - Return file or not
   */
  @RequestMapping(value = BASE_MAPPING + "/{id}", method = RequestMethod.GET)
  public ResponseEntity<InputStreamResource> getFile(@PathVariable String id, @RequestParam(
      value = "filename", required = false, defaultValue = "") String filename)
      throws HttpRequestMethodNotSupportedException {
    LOG.debug("Going to look for file {}", id);
    permissionEvaluator.validatePermissions(new Permission("core", "filemanager", "read"));
    DomainService service = servFac.get(FileMetadataConstants.PATH);
    JsonNode fileMetadata = service.getById(id, null);
    return buildResponse(fileMetadata, filename);
  }

  private ResponseEntity<InputStreamResource> buildResponse(JsonNode fileMetadata, String filename) {
    LOG.debug("Going to build file response for {}", fileMetadata);
    File file = fileService.getFile(fileMetadata);
    // A null file yields 404 with no body or headers.
    if (null == file) {
      return new ResponseEntity(HttpStatus.NOT_FOUND);
    }
    // Length and content type come from the stored metadata rather than the stream, so they must
    // match the stored bytes; MediaType.parseMediaType throws on a malformed content type.
    ResponseEntity.BodyBuilder builder =
        ResponseEntity.ok().contentLength(file.getFileMetadata().getSize())
            .contentType(MediaType.parseMediaType(file.getFileMetadata().getContentType()));
    // Without a filename no Content-Disposition header is sent, leaving the client to decide how
    // to present the content.
    if (!StringUtils.isEmpty(filename)) {
      builder.header("Content-Disposition", "attachment; filename=\"" + quoteFilename(filename) + "\"");
    }
    // The body reads straight from the file's input stream instead of loading the whole file into
    // memory.
    return builder.body(new InputStreamResource(file.getInputStream()));
  }

  /**
   * Makes a name fit inside the quoted filename value: control characters such as CR and LF are
   * dropped so the header cannot be split, and each double quote or backslash gets a backslash in
   * front. For example a"b\c becomes a\"b\\c, and x followed by LF and y becomes xy.
   */
  private static String quoteFilename(String filename) {
    StringBuilder sb = new StringBuilder(filename.length());
    for (char c : filename.toCharArray()) {
      if (Character.isISOControl(c)) {
        continue;
      }
      if (c == '"' || c == '\\') {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
