/*
 * Each getter reads its key from the wrapped node at call time, and each setter writes straight
 * into that node and returns this. Because the view holds no copy, several views over one node
 * stay in step. Loading the class registers it with TypeFactory under its type name. The
 * no-argument constructor also marks new nodes with that name under _type.
 */
package com.valtarex.taf.commons.appmanager.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Typed view over a Jackson ObjectNode holding an attribute's "name", its "value" as a string and
 * the optional "type" literal of a {@link PropertyType} that tells how to read the value.
 */
public class Attribute implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "Attribute";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_VALUE = "value";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    // Registration happens once the class is loaded; init is public, so it can also be called
    // directly.
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "Attribute", Attribute.class,
      n -> new Attribute(n));
  }

  /**
   * Gives a node with no _type key, unlike the no-argument constructor.
   */
  public static Attribute newUntypedInstance() {
    return new Attribute(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public Attribute() {
    this(true);
  }

  /**
   * The node is kept, not copied, so setters change the caller's node.
   */
  public Attribute(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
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

    // A missing key and JSON null both read as null; a non-text value reads as its text form, such
    // as 5 for a number.
    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Attribute setName(
      String value) {
    // Null removes the key instead of storing JSON null; the getter returns null either way.
    if (value == null) {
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

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Attribute setValue(
      String value) {
    if (value == null) {
      _data.remove(ATTR_VALUE);
    }
    else {
      _data.set(ATTR_VALUE, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: type PropertyType
  //*******************************************************************************
  public PropertyType getType() {
    JsonNode result = _data.get(ATTR_TYPE);

    // An unknown literal also reads as null.
    return (result != null && !result.isNull()) ? PropertyType.get(result.asText()) : null;
  }

  public Attribute setType(
      PropertyType value) {
    if (value == null) {
      _data.remove(ATTR_TYPE);
    }
    else {
      // Stores the literal, not the constant name: LIST_LONG is written as List<Long>, which is
      // what PropertyType.get matches on when the value is read back.
      _data.set(ATTR_TYPE, new com.fasterxml.jackson.databind.node.TextNode(value.getLiteral()));
    }

    return this;
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    // Returns the backing node itself, so changes made to it show through this view.
    return _data;
  }

  protected Attribute(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Marks the node with Attribute under _type; the untyped form leaves this key out.
      _data.put("_type", TYPE_NAME);
    }
  }
}
