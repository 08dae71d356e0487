/*
 * Wraps a Jackson ObjectNode for an application manifest that holds two nested references: a
 * "meta" object read as ApplicationManifestMeta and a "resources" array read as a list of
 * Resource. The getters convert the stored JSON through TypeFactory.cast and keep each JSON node
 * paired with its converted value in an IdentityPair field. The setters put the value's own node
 * back into the backing object. When the class is initialized it registers "ApplicationManifest"
 * with TypeFactory, and the no-argument constructor writes that name as "_type".
 */
package com.valtarex.taf.commons.appmanager.manifest;

import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ApplicationManifest implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "ApplicationManifest";
  public static final String REF_META = "meta";
  public static final String REF_RESOURCES = "resources";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "ApplicationManifest", ApplicationManifest.class,
      n -> new ApplicationManifest(n));
  }

  public static ApplicationManifest newUntypedInstance() {
    return new ApplicationManifest(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public ApplicationManifest() {
    this(true);
  }

  public ApplicationManifest(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    // Keeps the given node itself, so edits made through this manifest change the caller's JSON in
    // place.
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Refs: meta <ApplicationManifestMeta>
  //*******************************************************************************
  public ApplicationManifestMeta getMeta() {
    JsonNode result = _data.get(REF_META);

    // Anything other than a JSON object under "meta", including a missing key or JSON null, gives
    // null and empties the pair.
    if (result == null || result.isNull() || result instanceof ObjectNode == false)
    {
      _cache_meta.clear();
      return null;
    }

    // Conversion to ApplicationManifestMeta goes through TypeFactory.cast on the raw ObjectNode
    // found under the key.
    return _cache_meta.getValue(
      (ObjectNode) result,
      r -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast(r, ApplicationManifestMeta.class));
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
      ObjectNode, 
      ApplicationManifestMeta> _cache_meta = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  public ApplicationManifest setMeta(
    ApplicationManifestMeta value) {
    if (value == null) {
      _data.remove(REF_META);
      _cache_meta.clear();
    }
    else {
      // The converter handed to setValue is toObjectNode, which for ApplicationManifestMeta
      // returns its live backing node rather than a copy.
      _data.set(REF_META, _cache_meta.setValue(value, v -> v.toObjectNode()));
    }

    return this;
  }


  //*******************************************************************************
  // Refs: resources vector<Resource>
  //*******************************************************************************
  public java.util.List<Resource> getResources() {
    JsonNode result = _data.get(REF_RESOURCES);

    // A missing key, JSON null or a non-array value gives null and clears the resources pair.
    if (result == null ||
      result.isNull() ||
      result.isArray() == false) {
      _cache_resources.clear();
      return null;
    }

    // Each element is cast to ObjectNode and turned into a Resource by TypeFactory.cast, so an
    // element that is not a JSON object makes the cast throw ClassCastException; a Resource added
    // through the list is written back as its toObjectNode.
    return _cache_resources.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueIdentityArrayNodeList<Resource>(
        r,
        a -> a.toObjectNode(),
        n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Resource.class))
      );
  }

  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<Resource>
        > _cache_resources = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  /**
   * Creates an empty "resources" array when none exists, so the getter returns a list that items
   * can be added to.
   */
  public java.util.List<Resource> withResources() {
    _data.withArray(REF_RESOURCES);
    return getResources();
  }

  public ApplicationManifest setResources(
        java.util.List<Resource> value) {
    if (value == null) {
      // The key removal and the pair clearing happen together, so the pair does not keep the
      // dropped array.
      _data.remove(REF_RESOURCES);
      _cache_resources.clear();
    }
    else {
      // Wraps the caller's list with the same Resource/ObjectNode conversions the getter uses, and
      // stores the ArrayNode that toArrayNode produces from that wrapper.
      _data.set(
        REF_RESOURCES,
        _cache_resources.setValue(
            new com.valtarex.taf.plugin.model.runtime.UniqueArrayNodeList<>(
              value,
              a -> a.toObjectNode(),
              n -> com.valtarex.taf.plugin.model.runtime.TypeFactory.cast((ObjectNode) n, Resource.class)),
            v -> ((com.valtarex.taf.plugin.model.runtime.ArrayNodeList<Resource>) v).toArrayNode()));
    }

    return this;
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    // Returns the live backing node, not a copy.
    return _data;
  }

  protected ApplicationManifest(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Only typed instances carry "_type"; newUntypedInstance leaves it out.
      _data.put("_type", TYPE_NAME);
    }
  }
}
