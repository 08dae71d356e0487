/*
 * Wraps a Jackson ObjectNode holding application details, and gives each JSON property a getter
 * and a chainable setter that read and write that node directly. String getters return null when
 * the key is missing or holds JSON null. String setters remove the key when given null. The
 * screenshots property is exposed as a list view over a JSON array, kept together with that array
 * in _cache_screenshots. When the class is initialized it registers itself with TypeFactory under
 * "AppInfo", and the no-argument constructor writes the same name into a "_type" property.
 */
package com.valtarex.taf.commons.appmanager.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AppInfo implements com.valtarex.taf.plugin.model.runtime.Model {

  /**
   * Same text as the name passed to TypeFactory.register in init and as the "_type" value written
   * by the typed constructor.
   */
  public static final String TYPE_NAME = "AppInfo";
  /**
   * JSON property keys; each getter/setter pair below uses exactly one of these keys in the
   * backing node.
   */
  public static final String ATTR_DESCRIPTION = "description";
  public static final String ATTR_DISPLAY_NAME = "displayName";
  public static final String ATTR_ICON = "icon";
  public static final String ATTR_LANG = "lang";
  public static final String ATTR_LICENSE_AGREEMENT = "licenseAgreement";
  public static final String ATTR_PRODUCT_URL = "productUrl";
  public static final String ATTR_PRODUCT_VERSION = "productVersion";
  public static final String ATTR_SCREENSHOTS = "screenshots";
  public static final String ATTR_VENDOR = "vendor";

  //*******************************************************************************
  // Static initialization
  //*******************************************************************************
  static {
    // Runs once when the class is initialized, so the factory registration is in place before the
    // first instance is created.
    init();
  }

  public static void init() {
    // The registered lambda builds an AppInfo around the given node without copying it, through
    // the same path as the ObjectNode constructor.
    com.valtarex.taf.plugin.model.runtime.TypeFactory.register(
      "AppInfo", AppInfo.class,
      n -> new AppInfo(n));
  }

  public static AppInfo newUntypedInstance() {
    // Passing false leaves out the "_type" property, unlike the public no-argument constructor.
    return new AppInfo(false);
  }


  //*******************************************************************************
  // Constructors
  //*******************************************************************************
  public AppInfo() {
    // Delegates with true, so a fresh object starts as {"_type":"AppInfo"}.
    this(true);
  }

  public AppInfo(ObjectNode node) {
    com.valtarex.taf.plugin.model.runtime.Assert.isNotNull(node, "ObjectNode must not be null");
    // Stores the caller's node itself, not a copy: the setters write into it, and changes made to
    // it elsewhere show up in the getters.
    _data = node;
  }


  //*******************************************************************************
  // Properties
  //*******************************************************************************
  protected com.fasterxml.jackson.databind.node.ObjectNode _data;


  //*******************************************************************************
  // Attrs: displayName string
  //*******************************************************************************
  public String getDisplayName() {
    JsonNode result = _data.get(ATTR_DISPLAY_NAME);

    // A missing key and an explicit JSON null both give null; any other node goes through asText,
    // so a stored number 5 reads back as "5".
    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setDisplayName(
    String value) {
    // Null removes the key instead of storing JSON null, so the property disappears from the
    // serialized object and the getter returns null.
    if (value == null) {
      _data.remove(ATTR_DISPLAY_NAME);
    }
    else {
      _data.set(ATTR_DISPLAY_NAME, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    // Returning this allows chaining, e.g. new AppInfo().setDisplayName("A").setVendor("B") fills
    // two keys in one expression.
    return this;
  }



  //*******************************************************************************
  // Attrs: productVersion string
  //*******************************************************************************
  public String getProductVersion() {
    JsonNode result = _data.get(ATTR_PRODUCT_VERSION);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setProductVersion(
    String value) {
    if (value == null) {
      _data.remove(ATTR_PRODUCT_VERSION);
    }
    else {
      _data.set(ATTR_PRODUCT_VERSION, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: description string
  //*******************************************************************************
  public String getDescription() {
    JsonNode result = _data.get(ATTR_DESCRIPTION);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setDescription(
      String value) {
    if (value == null) {
      _data.remove(ATTR_DESCRIPTION);
    }
    else {
      _data.set(ATTR_DESCRIPTION, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }



  //*******************************************************************************
  // Attrs: icon string
  //*******************************************************************************
  public String getIcon() {
    JsonNode result = _data.get(ATTR_ICON);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setIcon(
      String value) {
    if (value == null) {
      _data.remove(ATTR_ICON);
    }
    else {
      _data.set(ATTR_ICON, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: screenshots vector<String>
  //*******************************************************************************
  public java.util.List<String> getScreenshots() {
    JsonNode result = _data.get(ATTR_SCREENSHOTS);

    // A missing key, JSON null or any non-array value, such as a plain string, gives null and
    // clears the pair so it stops holding an earlier array.
    if (result == null ||
      result.isNull() ||
      result.isArray() == false) {
      _cache_screenshots.clear();
      return null;
    }

    // Passes the current ArrayNode and a factory to the pair; the factory wraps that array in a
    // UniqueArrayNodeList that turns each added String into a TextNode and reads elements back
    // with asText, mapping JSON null to null.
    return _cache_screenshots.getValue(
      (com.fasterxml.jackson.databind.node.ArrayNode) result,
      r -> new com.valtarex.taf.plugin.model.runtime.UniqueArrayNodeList<>(
        r,
        a -> new com.fasterxml.jackson.databind.node.TextNode(a),
        n -> (n != null && !n.isNull()) ? n.asText() : null)
      );
  }

  /**
   * Holds an ArrayNode together with its List<String> view; the getter and setter fill it, and
   * they clear it whenever the key is removed or no longer holds an array.
   */
  private com.valtarex.taf.plugin.model.runtime.IdentityPair<
        com.fasterxml.jackson.databind.node.ArrayNode,
        java.util.List<String>
        > _cache_screenshots = new com.valtarex.taf.plugin.model.runtime.IdentityPair<>();
  /**
   * Creates an empty array under the key if none is present, so the getter that follows returns a
   * list instead of null; on a fresh object the result is an empty list backed by "screenshots":
   * [].
   */
  public java.util.List<String> withScreenshots() {
    _data.withArray(ATTR_SCREENSHOTS);
    return getScreenshots();
  }

  public AppInfo setScreenshots(
        java.util.List<String> value) {
    // Removing the key and clearing the pair happen together, so the pair does not keep the
    // dropped array.
    if (value == null) {
      _data.remove(ATTR_SCREENSHOTS);
      _cache_screenshots.clear();
    }
    else {
      // Wraps the caller's list with the same String/TextNode conversions the getter uses, and
      // stores under the key whatever setValue returns; the converter given to setValue builds
      // that node with toArrayNode.
      _data.set(
        ATTR_SCREENSHOTS,
        _cache_screenshots.setValue(
            new com.valtarex.taf.plugin.model.runtime.UniqueArrayNodeList<>(
              value,
              a -> new com.fasterxml.jackson.databind.node.TextNode(a),
              n -> (n != null && !n.isNull()) ? n.asText() : null),
            v -> ((com.valtarex.taf.plugin.model.runtime.ArrayNodeList<String>) v).toArrayNode()));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: lang string
  //*******************************************************************************
  public String getLang() {
    JsonNode result = _data.get(ATTR_LANG);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setLang(
      String value) {
    if (value == null) {
      _data.remove(ATTR_LANG);
    }
    else {
      _data.set(ATTR_LANG, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: vendor string
  //*******************************************************************************
  public String getVendor() {
    JsonNode result = _data.get(ATTR_VENDOR);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setVendor(
      String value) {
    if (value == null) {
      _data.remove(ATTR_VENDOR);
    }
    else {
      _data.set(ATTR_VENDOR, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: licenseAgreement string
  //*******************************************************************************
  public String getLicenseAgreement() {
    JsonNode result = _data.get(ATTR_LICENSE_AGREEMENT);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setLicenseAgreement(
      String value) {
    if (value == null) {
      _data.remove(ATTR_LICENSE_AGREEMENT);
    }
    else {
      _data.set(ATTR_LICENSE_AGREEMENT, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Attrs: productUrl string
  //*******************************************************************************
  public String getProductUrl() {
    JsonNode result = _data.get(ATTR_PRODUCT_URL);

    return (result != null && !result.isNull()) ? result.asText() : null;
  }

  public AppInfo setProductUrl(
      String value) {
    if (value == null) {
      _data.remove(ATTR_PRODUCT_URL);
    }
    else {
      _data.set(ATTR_PRODUCT_URL, new com.fasterxml.jackson.databind.node.TextNode(value));
    }

    return this;
  }


  //*******************************************************************************
  // Casting utils
  //*******************************************************************************
  public ObjectNode toObjectNode() {
    // Returns the live backing node, not a copy, so writing to it changes this object's
    // properties.
    return _data;
  }

  protected AppInfo(boolean includeTypeInformation) {
    // Starts from an empty object made with the shared JsonNodeFactory instance.
    _data = new com.fasterxml.jackson.databind.node.ObjectNode(com.fasterxml.jackson.databind.node.JsonNodeFactory.instance);

    if (includeTypeInformation) {
      // Only typed instances carry "_type"; newUntypedInstance passes false to leave it out.
      _data.put("_type", TYPE_NAME);
    }
  }
}
