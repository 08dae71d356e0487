/*
 * Wraps a Jackson ObjectNode holding two checksum strings, md5 and sha1, which are read and
 * written in the backing node exactly as given. Getters return null for a missing key or JSON
 * null. Setters remove the key when given null and return this for chaining. When the class is
 * initialized it registers "Checksum" with TypeFactory, and the no-argument constructor writes
 * that name as "_type".
 */
package com.valtarex.taf.commons.appmanager.manifest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Checksum implements com.valtarex.taf.plugin.model.runtime.Model {

  public static final String TYPE_NAME = "Checksum";
  public static final String ATTR_MD5 = "md5";
  public static final String ATTR_SHA1 = "sha1";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    init();
  }

  public static void init() {
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "Checksum", Checksum.class,
      n -> new Checksum(n));
  }

  public static Checksum newUntypedInstance() {
    return new Checksum(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public Checksum() {
    this(true);
  }

  public Checksum(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    // Keeps the given node itself, so a Checksum made from another object's nested node edits that
    // object's JSON in place.
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Attrs: sha1 string
  //*******************************************************************************
  public String getSha1() {
    JsonNode result = _data.get(ATTR_SHA1);

    // A non-text node still reads as text through asText, e.g. a stored number 123 gives "123".
    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Checksum setSha1(
      String value) {
    if (value == null) {
      _data.remove(ATTR_SHA1);
    }
    else {
      // The string is stored as given, with no check of its length or characters.
      _data.set(ATTR_SHA1, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: md5 string
  //*******************************************************************************
  public String getMd5() {
    JsonNode result = _data.get(ATTR_MD5);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public Checksum setMd5(
      String value) {
    if (value == null) {
      _data.remove(ATTR_MD5);
    }
    else {
      _data.set(ATTR_MD5, new com.fasterxml.jackson.databind.node.TextNode(value));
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

  protected Checksum(boolean includeTypeInformation) {
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Only typed instances carry "_type"; newUntypedInstance leaves it out.
      _data.put("_type", TYPE_NAME);
    }
  }
}
