/*
 * Turns an incoming audit record into an event when a transformation rule matches its source type.
 * process builds the source type from the record's type and optional path, and createEvent asks
 * the transformation-rules service for a rule with that type. When a rule is found, encryptable
 * fields are stripped from the record's data, a JSON Patch delta from oldData to data is attached,
 * and the record is wrapped under "source" and passed to the rule's transform action. A non-null
 * result is created in the events service. The input node is changed in place and is returned by
 * process.
 */
package com.valtarex.mtp.core.module.events;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.flipkart.zjsonpatch.JsonDiff;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class AuditTrailProcessor {

  private static final Logger LOGGER = LoggerFactory.getLogger(AuditTrailProcessor.class);

  @Autowired
  private DomainServiceFactory factory;

  @Autowired
  MetaDataDefinitionRepository metaDataDefinitionRepository;

  protected static final String EVENTS = "events";

  /**
   * Module dependencies.
   */
  protected static final String TRANSFORM = "transformationrules";

  /**
   * Field names.
   */
  private static final String TYPE = "type";

  private static final String DOT = ".";
  private static final String PATH = "path";
  /**
   * The source type is spliced between these two literals, so type "alarm" with path "site" yields
   * {sourcePath :'audittrailgridlistener', type :'alarm.site'}.
   */
  private static final String TRANSFORM_RULE_QUERY_PREFIX = "{sourcePath :'audittrailgridlistener', type :'";
  private static final String TRANSFORM_RULE_QUERY_SUFFIX = "'}";

  private static final String SOURCE = "source";

  /**
   * Actions.
   */
  private static final String TRANSFORM_ACTION = "transform";

  private static final String DATA_FIELD = "data";

  private static final JsonNodeFactory jsonFactory = JsonNodeFactory.instance;
  /**
   * Empty constructor.
   */
  public AuditTrailProcessor() {
  }

  public JsonNode process(JsonNode dataIn) {

    LOGGER.debug("Audit event received: {}", dataIn);

    // write the trail data as an event
    String type = dataIn.path(TYPE).asText();
    String path = dataIn.path(PATH).asText();
    // A missing path reads as "", so only the type is used. Type "alarm" with path "site" gives
    // "alarm.site".
    String sourceType = (path == null || path.isEmpty()) ? type : type + DOT + path;
    // The boolean result is ignored. dataIn is returned whether or not an event was created, but
    // it may already have been stripped and given a delta.
    createEvent(dataIn, sourceType);
    return dataIn;
  }

  /**
   * Create an event.
   *
   * @param dataIn
   * @param sourceType
   */
  private boolean createEvent(JsonNode dataIn, String sourceType) {
    DomainService transformerService = factory.get(TRANSFORM);
    Filter filter = new Filter();
    filter.setQuery(TRANSFORM_RULE_QUERY_PREFIX + sourceType + TRANSFORM_RULE_QUERY_SUFFIX);
    // Only the first page of size one is requested, so at most one matching rule is ever applied.
    Page<JsonNode> page = transformerService.getPage(new PageRequest(0, 1), filter);

    if (page != null && page.iterator().hasNext()) {

      String path = dataIn.path(PATH).asText();

      // Fields are removed from dataIn itself, so modifiedNode and dataIn are the same node.
      JsonNode modifiedNode = removeEncryptableFields(dataIn, path);

      JsonNode eventData = populateDeltaInformation(modifiedNode);

      JsonNode rule = page.iterator().next();

      ObjectNode source = jsonFactory.objectNode();
      source.set(SOURCE, eventData);

      // The rule's id is read using the property name the service reports, and the action receives
      // {"source": eventData}.
      JsonNode dataOut = transformerService.executeAction(
              rule.get(transformerService.getIdProperty()).asText(), TRANSFORM_ACTION, source);

      if (dataOut == null) {
        return false;
      }

      DomainService service = factory.get(EVENTS);

      LOGGER.debug("About to publish Event : {}", dataOut);
      service.create(dataOut);
      LOGGER.debug("Successfully created Event : {}", dataOut);
      return true;
    }
    return false;
  }

  private JsonNode removeEncryptableFields(JsonNode dataIn, String path) {
    final String fieldSeparator = "\\.";
    // An empty path skips the metadata lookup, so nothing is stripped.
    if (!path.isEmpty()) {
      // Retrieve encryptable field paths
      MetaDataDefinition metaDataDefinition =
          metaDataDefinitionRepository.findMetaDataDefinitionByPath(path);
      // Each entry is a dotted path relative to the record's data node, for example
      // "address.street".
      JsonNode encrypProps = metaDataDefinition.getMergedSchema().get("_encryptableProperties");
      JsonNode dataNode = dataIn.path(DATA_FIELD);
      if (encrypProps != null) {
        encrypProps.forEach(node -> {
          // The dot is regex-escaped because split takes a regular expression.
          String[] fields = node.asText().split(fieldSeparator);
          remodeFieldsFromNode(dataNode, fields);
          LOGGER.debug("encryptable field {}", node.asText());
        });
      }
    }
    return dataIn;
  }

  /**
   * removes the nested field of given json data node.
   *
   * @param dataNode
   * @param fields
   */

  private void remodeFieldsFromNode(JsonNode dataNode, String[] fields) {
    // For ["a", "b", "c"], the loop walks to data.a.b at i == 1, removes "c" there and stops. A
    // single name is removed from dataNode itself. A parent that is not an object is skipped.
    JsonNode foundNode = dataNode;
    for (int i = 0; i < fields.length; i++) {
      // path returns a missing node for absent names, so the walk never throws. An absent parent
      // is not an object, so its removal is skipped.
      foundNode = foundNode.path(fields[i]);
      if (fields.length == 1) {
        if (dataNode.isObject()) {
          ((ObjectNode) dataNode).remove(fields[0]);
        }
      } else if (i == fields.length - 2) {
        if (foundNode.isObject()) {
          ((ObjectNode) foundNode).remove(fields[fields.length - 1]);
        }
        break;
      }
    }
  }

  private JsonNode populateDeltaInformation(JsonNode dataIn) {

    // The cast requires an object root; any other node type throws ClassCastException.
    ObjectNode withDelta = (ObjectNode) dataIn;

    // The delta is added only when both data and oldData exist. Otherwise the node is returned
    // without it.
    if (!dataIn.path(DATA_FIELD).isMissingNode() && !dataIn.path("oldData").isMissingNode()) {

      // The result is a JSON Patch array that turns oldData into data. For oldData {"a":1} and
      // data {"a":2} it is [{"op":"replace","path":"/a","value":2}].
      JsonNode delta = JsonDiff.asJson(dataIn.path("oldData"), dataIn.path(DATA_FIELD));
      withDelta.set("delta", delta);
    }

    return withDelta;
  }
}
