/*
 * Wraps a Jackson ObjectNode holding manifest metadata: a numeric size and a nested checksum
 * object read as Checksum. The size accessor reads and writes a long directly in the node. The
 * checksum reference is converted through TypeFactory.cast and paired with its JSON node in
 * _cache_checksum. When the class is initialized it registers "ApplicationManifestMeta" with
 * TypeFactory, and the no-argument constructor writes that name as "_type".
 */
package com.valtarex.taf.commons.appmanager.manifest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ApplicationManifestMeta implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "ApplicationManifestMeta";
  public static final String ATTR_SIZE = "size";
  public static final String REF_CHECKSUM = "checksum";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "ApplicationManifestMeta", ApplicationManifestMeta.class,
      n -> new ApplicationManifestMeta(n));
  }

  public static ApplicationManifestMeta newUntypedInstance() {
    return new ApplicationManifestMeta(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public ApplicationManifestMeta() {
    this(true);
  }

  public ApplicationManifestMeta(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    // Keeps the given node itself, so a meta object made from a manifest's nested node edits that
    // manifest's JSON in place.
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Attrs: size integer(long)
  //*******************************************************************************
  public Long getSize() {
    JsonNode result = _data.get(ATTR_SIZE);

    // A missing key or JSON null gives null; otherwise longValue is used, which truncates a double
    // such as 3.7 to 3 and returns 0 for non-numeric nodes, so the text "42" reads as 0, not 42.
    return (result != null && !result.isNull()) ? result.longValue() : null;
  }

  public ApplicationManifestMeta setSize(
    Long value) {
    if (value == null) {
      _data.remove(ATTR_SIZE);
    }
    else {
      // Stored as a LongNode, so the value reads back unchanged through longValue.
      _data.set(ATTR_SIZE, com.fasterxml.jackson.databind.node.LongNode.valueOf(value));
    }

    return this;
  }


  //*******************************************************************************
  // Refs: checksum <Checksum>
  //*******************************************************************************
  public Checksum getChecksum() {
    JsonNode result = _data.get(REF_CHECKSUM);

    // Anything other than a JSON object under "checksum", including a missing key or JSON null,
    // gives null and empties the pair.
    if (result == null || result.isNull() || result instanceof ObjectNode == false)
    {
      _cache_checksum.clear();
      return null;
    }

    return _cache_checksum.getValue(
      (ObjectNode) result,
      r -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast(r, Checksum.class));
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
      ObjectNode, 
      Checksum> _cache_checksum = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  public ApplicationManifestMeta setChecksum(
    Checksum value) {
    if (value == null) {
      _data.remove(REF_CHECKSUM);
      _cache_checksum.clear();
    }
    else {
      // The converter given to setValue is toObjectNode, which for Checksum returns its live node,
      // so the checksum's JSON becomes part of this object rather than a copy.
      _data.set(REF_CHECKSUM, _cache_checksum.setValue(value, v -> v.toObjectNode()));
    }

    return this;
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    return _data;
  }

  protected ApplicationManifestMeta(boolean includeTypeInformation) {
    // Starts from an empty object made with the shared JsonNodeFactory instance.
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Only typed instances carry "_type"; newUntypedInstance passes false.
      _data.put("_type", TYPE_NAME);
    }
  }
}
