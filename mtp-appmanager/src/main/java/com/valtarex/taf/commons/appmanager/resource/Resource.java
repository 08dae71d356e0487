package com.valtarex.taf.commons.appmanager.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Typed view over a Jackson ObjectNode holding a resource's "capabilities" and "requirements"
 * arrays (the keys of ResourceProperties).
 */
public class Resource implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "Resource";
  public static final String REF_CAPABILITIES = "capabilities";
  public static final String REF_REQUIREMENTS = "requirements";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "Resource", Resource.class,
      n -> new Resource(n));
  }

  public static Resource newUntypedInstance() {
    return new Resource(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public Resource() {
    this(true);
  }

  public Resource(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Refs: capabilities vector<Capability>
  //*******************************************************************************
  public java.util.List<Capability> getCapabilities() {
    JsonNode result = _data.get(REF_CAPABILITIES);

    // A missing, null or non-array value reads as null and drops the cached list.
    if (result == null ||
      result.isNull() ||
      result.isArray() == false) {
      _cache_capabilities.clear();
      return null;
    }

    return _cache_capabilities.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueIdentityArrayNodeList<Capability>(
        r,
        a -> a.toObjectNode(),
        n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Capability.class))
      );
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<Capability>
        > _cache_capabilities = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  public java.util.List<Capability> withCapabilities() {
    // Creates an empty "capabilities" array when none is present, so the list returned is live and
    // never null.
    _data.withArray(REF_CAPABILITIES);
    return getCapabilities();
  }


  //*******************************************************************************
  // Refs: requirements vector<Requirement>
  //*******************************************************************************
  public java.util.List<Requirement> getRequirements() {
    JsonNode result = _data.get(REF_REQUIREMENTS);

    // A missing, null or non-array value reads as null and drops the cached list.
    if (result == null ||
      result.isNull() ||
      result.isArray() == false) {
      _cache_requirements.clear();
      return null;
    }

    return _cache_requirements.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueIdentityArrayNodeList<Requirement>(
        r,
        a -> a.toObjectNode(),
        n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Requirement.class))
      );
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<Requirement>
        > _cache_requirements = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  public java.util.List<Requirement> withRequirements() {
    // Creates an empty "requirements" array when none is present, so the list returned is live and
    // never null.
    _data.withArray(REF_REQUIREMENTS);
    return getRequirements();
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    return _data;
  }

  protected Resource(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      _data.put("_type", TYPE_NAME);
    }
  }
}
