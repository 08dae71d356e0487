/*
 * Both getters read from the wrapped node on each call, and both setters write into it and return
 * this, so calls can be chained. Loading the class registers Directive with TypeFactory under its
 * type name.
 */
package com.valtarex.taf.commons.appmanager.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Typed view over a Jackson ObjectNode holding a directive's "name" and "value" strings.
 */
public class Directive implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "Directive";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_VALUE = "value";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    // Registration runs once, when the class loads.
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "Directive", Directive.class,
      n -> new Directive(n));
  }

  public static Directive newUntypedInstance() {
    // Creates a node without the _type key.
    return new Directive(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public Directive() {
    this(true);
  }

  public Directive(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    // The caller's node is wrapped, not copied, so later setter calls change it.
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Attrs: name string
  //*******************************************************************************
  public String getName() {
    JsonNode result = _data.get(ATTR_NAME);

    // A missing key and JSON null both read as null; other values read as their text.
    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Directive setName(
      String value) {
    if (value == null) {
      // Null deletes the key, so it leaves the node instead of becoming JSON null.
      _data.remove(ATTR_NAME);
    }
    else {
      _data.set(ATTR_NAME, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: value string
  //*******************************************************************************
  public String getValue() {
    JsonNode result = _data.get(ATTR_VALUE);

    // Same rule as getName: an absent or null value gives null.
    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Directive setValue(
      String value) {
    // Removing the key keeps null entries out of the node.
    if (value == null) {
      _data.remove(ATTR_VALUE);
    }
    else {
      _data.set(ATTR_VALUE, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    // Returns the shared backing node.
    return _data;
  }

  protected Directive(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Marks the node with Directive under _type.
      _data.put("_type", TYPE_NAME);
    }
  }
}
