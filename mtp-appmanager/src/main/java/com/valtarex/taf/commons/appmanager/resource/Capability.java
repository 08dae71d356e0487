/*
 * Reads and writes go straight to the wrapped node. The attributes list wraps the node's own
 * array, with each element cast to an Attribute view through TypeFactory. That list is held in a
 * cache field, which is cleared when the array is missing. Loading the class registers the type
 * with TypeFactory, and the no-argument constructor tags new nodes with _type Capability.
 */
package com.valtarex.taf.commons.appmanager.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Typed view over a Jackson ObjectNode holding a capability's "namespace" and its "attributes" array.
 */
public class Capability implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "Capability";
  public static final String ATTR_NAMESPACE = "namespace";
  public static final String REF_ATTRIBUTES = "attributes";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    // Registers the type once the class is loaded.
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "Capability", Capability.class,
      n -> new Capability(n));
  }

  /**
   * No _type key is written in this form.
   */
  public static Capability newUntypedInstance() {
    return new Capability(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public Capability() {
    this(true);
  }

  public Capability(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    // Kept without copying, so this view and the caller share one node.
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Attrs: namespace string
  //*******************************************************************************
  public String getNamespace() {
    JsonNode result = _data.get(ATTR_NAMESPACE);

    // A missing key and JSON null both read as null.
    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Capability setNamespace(
      String value) {
    if (value == null) {
      // Null removes the key rather than storing JSON null.
      _data.remove(ATTR_NAMESPACE);
    }
    else {
      _data.set(ATTR_NAMESPACE, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Refs: attributes vector<Attribute>
  //*******************************************************************************
  public java.util.List<Attribute> getAttributes() {
    JsonNode result = _data.get(REF_ATTRIBUTES);

    // A missing, null or non-array value reads as null and drops the cached list.
    if (result == null ||
      result.isNull() ||
      result.isArray() == false) {
      _cache_attributes.clear();
      return null;
    }

    // The builder wraps the array so that each element becomes an Attribute through
    // TypeFactory.cast, and each Attribute goes back into the array as its own node from
    // toObjectNode.
    return _cache_attributes.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueIdentityArrayNodeList<Attribute>(
        r,
        a -> a.toObjectNode(),
        n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Attribute.class))
      );
  }

  /**
   * Pairs the attributes array with the list built over it; it is emptied whenever the array is
   * missing, null or not an array.
   */
  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<Attribute>
        > _cache_attributes = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  /**
   * Use this instead of getAttributes before adding entries, since getAttributes gives null while
   * the key is absent.
   */
  public java.util.List<Attribute> withAttributes() {
    // Creates an empty "attributes" array when none is present, so the list returned is live and
    // never null.
    _data.withArray(REF_ATTRIBUTES);
    return getAttributes();
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    // Returns the backing node, not a copy.
    return _data;
  }

  protected Capability(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Tags the node with Capability under _type.
      _data.put("_type", TYPE_NAME);
    }
  }
}
