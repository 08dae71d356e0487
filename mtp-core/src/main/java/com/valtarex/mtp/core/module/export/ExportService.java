/*
 * Writes the records a domain service returns for a query into a CSV file, with columns defined by
 * a stored export mapping. exportDataToCsv first loads the mapping into an ordered map from column
 * name to candidate JSON paths and prints those names as the header. printRecords then pulls the
 * matching records page by page, and printLine turns each record into one row. Header and rows
 * both iterate the same LinkedHashMap, so each cell lines up with its column. An IOException while
 * writing becomes an MtpCoreRuntimeException and ends the export.
 */
package com.valtarex.mtp.core.module.export;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class ExportService {

  /**
   * Field of the mapping record that holds the array of key/value entries, where each key is a
   * column name and each value is a source path.
   */
  private static final  String COLUMN_NAME_TO_SOURCE_MAPPING = "columnNameToSourceMapping";
  private static final  String MAPPING_NAME = "mappingName";
  private static final Logger LOGGER = LoggerFactory.getLogger(ExportService.class);
  /**
   * Used only to serialise object and array values into a single cell.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * Supplies both the service the exported data is read from and the service that stores export
   * mappings.
   */
  @Autowired
  DomainServiceFactory factory;

  public void exportDataToCsv(String servicePath, String query,
                                String mappingName, String fileLocation) {
    LOGGER.info("Exporting data to {} from service: {} with query: {} and using mapping: {} ",
            fileLocation, servicePath, query, mappingName);
    // The mapping is resolved before the file is opened, so an unknown mapping name throws without
    // creating or truncating the target file.
    Map<String, List<String>> mappings = getMappings(mappingName);

    try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileLocation));
         CSVPrinter printer = new CSVPrinter(writer, CSVFormat.DEFAULT)) {

      // Header row: the column names in mapping definition order, each name once even when it has
      // several sources.
      printer.printRecord(mappings.keySet());
      printRecords(servicePath, query, mappings, printer);

      printer.flush();
      printer.close();
      writer.close();
    } catch (IOException e) {
      LOGGER.error("Error exporting data", e);
      throw new MtpCoreRuntimeException(MtpCoreError.EXPORT_REQUEST_FAILED);
    }
  }

  protected void printRecords(String servicePath, String query,
                              Map<String, List<String>> mappings, CSVPrinter printer) {
    DomainService service = factory.get(servicePath);
    Filter filter = new Filter();
    filter.setQuery(query);
    // Reads in pages of 1000 starting at page 0 with the same filter each time, and stops when the
    // service reports no next page, so an empty result leaves only the header in the file.
    Pageable pageable = new PageRequest(0, 1000);
    boolean stillFinding = true;

    while (stillFinding) {
      Page<JsonNode> page = service.getPage(pageable, filter);
      if(page.hasContent()) {
        page.getContent().forEach(node -> printLine(mappings, node, printer));
      }
      stillFinding = page.hasNext();
      pageable = pageable.next();
    }
  }


  protected Map<String, List<String>> getMappings(String mappingName) {

    Map<String, List<String>> columns = new LinkedHashMap<>();
    ArrayNode mappings = getMappingsDefinition(mappingName);

    for (JsonNode mapping : mappings) {
      String key = mapping.get("key").asText();
      List<String> value = new LinkedList<>();

      value.add(mapping.get("value").asText());
      // Duplicate keys merge: entries {key "Name", value "/a"} and {key "Name", value "/b"} give
      // one column "Name" with sources ["/a", "/b"], tried in that order.
      if(columns.containsKey(key)) {
        columns.get(key).addAll(value);
      } else {
        columns.put(key, value);
      }
    }

    return columns;
  }

  protected ArrayNode getMappingsDefinition(String mappingName) {
    Filter nameFilter = FilterUtils.getStringFilter(MAPPING_NAME, mappingName);
    // Looks the mapping up by its mappingName in the exportdatamappings service with no paging;
    // when several records match, only the first is used.
    Page<JsonNode> page = factory.get("exportdatamappings").getPage(null, nameFilter);
    if (page.getContent().isEmpty()) {
      throw new MtpCoreRuntimeException(MtpCoreError.SCHEMA_UNABLE_TO_FIND_SCHEMA);
    }
    return (ArrayNode) page.getContent().get(0).get(COLUMN_NAME_TO_SOURCE_MAPPING);
  }


  protected void printLine(Map<String, List<String>> mappings,
                           JsonNode data, CSVPrinter printer) {
    try {
      List<String> recordLine = new ArrayList<>();
      Iterator<List<String>> it = mappings.values().iterator();
      while (it.hasNext()) {
        List<String> dataSources = it.next();
        recordLine.add(getValueToWrite(getValueNode(data, dataSources)));
      }
      printer.printRecord(recordLine);
    }
    catch (IOException e) {
      LOGGER.error("Error exporting record: " + data, e);
      throw new MtpCoreRuntimeException(MtpCoreError.EXPORT_RECORD_FAILED);
    }
  }

  private JsonNode getValueNode(JsonNode data, List<String> dataSources) {
    // Starts as a missing node, so an empty source list yields a missing node and therefore an
    // empty cell.
    JsonNode node = JsonUtil.createObjectNode().path("");
    for (String source : dataSources) {
      // Each source is adjusted with FileUtils.adjustFrontPath and read as a JSON Pointer. The
      // first source present in the record wins; if none is present, the last lookup's missing
      // node is returned.
      node = data.at(FileUtils.adjustFrontPath(source));
      if (!node.isMissingNode()) {
        break;
      }
    }
    return node;
  }

  protected String getValueToWrite(JsonNode node) throws JsonProcessingException {
    // Objects and arrays become their JSON text, strings their raw text and numbers their decimal
    // form; booleans, nulls and missing values fall through as an empty string.
    String value = "";
    if (node.isContainerNode()) {
      value = OBJECT_MAPPER.writeValueAsString(node);
    } else if (node.isTextual()) {
      value = node.textValue();
    } else if (node.isNumber()) {
      value = node.numberValue().toString();
    }
    // The chosen text is JSON-escaped before the CSV printer handles it, so a value a"b is stored
    // in the cell as a\"b.
    return StringEscapeUtils.escapeJson(value);
  }
}
