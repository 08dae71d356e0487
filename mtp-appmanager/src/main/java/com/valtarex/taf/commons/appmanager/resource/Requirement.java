package com.valtarex.taf.commons.appmanager.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Typed view over a Jackson ObjectNode holding a requirement's "namespace" and its "directives" and
 * "attributes" arrays (the keys of RequirementProperties).
 */
public class Requirement implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "Requirement";
  public static final String ATTR_NAMESPACE = "namespace";
  public static final String REF_ATTRIBUTES = "attributes";
  public static final String REF_DIRECTIVES = "directives";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "Requirement", Requirement.class,
      n -> new Requirement(n));
  }

  public static Requirement newUntypedInstance() {
    return new Requirement(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public Requirement() {
    this(true);
  }

  public Requirement(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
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

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Requirement setNamespace(
      String value) {
    if (value == null) {
      _data.remove(ATTR_NAMESPACE);
    }
    else {
      _data.set(ATTR_NAMESPACE, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Refs: directives vector<Directive>
  //*******************************************************************************
  public java.util.List<Directive> getDirectives() {
    JsonNode result = _data.get(REF_DIRECTIVES);

    // A missing, null or non-array value reads as null and drops the cached list.
    if (result == null ||
      result.isNull() ||
      result.isArray() == false) {
      _cache_directives.clear();
      return null;
    }

    return _cache_directives.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueIdentityArrayNodeList<Directive>(
        r,
        a -> a.toObjectNode(),
        n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Directive.class))
      );
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<Directive>
        > _cache_directives = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  public java.util.List<Directive> withDirectives() {
    // Creates an empty "directives" array when none is present, so the list returned is live and
    // never null.
    _data.withArray(REF_DIRECTIVES);
    return getDirectives();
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

    return _cache_attributes.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueIdentityArrayNodeList<Attribute>(
        r,
        a -> a.toObjectNode(),
        n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Attribute.class))
      );
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<Attribute>
        > _cache_attributes = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  public java.util.List<Attribute> withAttributes() {
    // Creates an empty "attributes" array when none is present, so the list returned is live and
    // never null.
    _data.withArray(REF_ATTRIBUTES);
    return getAttributes();
  }


  /**
   * Returns the value of the first attribute with the given name, or null when there is none.
   */
  public String getAttributeValue(String name) {
    java.util.List<Attribute> attributes = getAttributes();
    if (attributes != null) {
      for (Attribute attribute : attributes) {
        if (name.equals(attribute.getName())) {
          return attribute.getValue();
        }
      }
    }
    return null;
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    return _data;
  }

  protected Requirement(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      _data.put("_type", TYPE_NAME);
    }
  }
}
