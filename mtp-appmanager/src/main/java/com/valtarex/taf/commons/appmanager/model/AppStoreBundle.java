/*
 * Wraps a Jackson ObjectNode holding a bundle's location text and downloadable flag, and reads and
 * writes both directly on that node. A missing or JSON-null key reads as null, and a null argument
 * removes the key, so each property has three states: absent, or one of its values. Setters return
 * this for chaining, and initialising the class registers a node-based constructor with
 * TypeFactory.
 */
package com.valtarex.taf.commons.appmanager.model;

import com.valtarex.taf.plugin.model.runtime.Assert;
import com.valtarex.taf.plugin.model.runtime.Model;
import com.valtarex.taf.plugin.model.runtime.TypeFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class AppStoreBundle implements Model {

    public final static String TYPE_NAME = "AppStoreBundle";
    public final static String ATTR_LOCATION = "location";
    public final static String ATTR_DOWNLOADABLE = "downloadable";

    static {
        init();
    }

    public static void init() {
        TypeFactory.register("AppStoreBundle", AppStoreBundle.class, t->{return new AppStoreBundle(t);});
    }
    public static AppStoreBundle newUntypedInstance() {
        return new AppStoreBundle(false);
    }


    protected ObjectNode _data;

    public AppStoreBundle() {
        this(true);
    }

    public AppStoreBundle(ObjectNode node) {
        Assert.isNotNull(node, "ObjectNode must not be null");
        _data = node;
    }

    public String getLocation() {
        JsonNode result = _data.get(ATTR_LOCATION);
        // A number such as {"location": 7} reads as "7", because asText() renders values that are
        // not strings.
        return (((result == null) || (result.isNull()))? null : result.asText());
    }
    public AppStoreBundle setLocation(String value) {
        if (value == null) {
            _data.remove(ATTR_LOCATION);
        } else {
            _data.set(ATTR_LOCATION, new TextNode(value));
        }
        return this;
    }


    public Boolean isDownloadable() {
        JsonNode result = _data.get(ATTR_DOWNLOADABLE);
        // booleanValue() is false for anything but a JSON boolean, so "downloadable": "true"
        // stored as text reads as false, not true.
        return (((result == null) || (result.isNull()))? null : result.booleanValue());
    }
    public AppStoreBundle setDownloadable(Boolean value) {
        if (value == null) {
            _data.remove(ATTR_DOWNLOADABLE);
        } else {
            // BooleanNode.valueOf unboxes the Boolean; a null value never gets here because the
            // branch above handles it.
            _data.set(ATTR_DOWNLOADABLE, BooleanNode.valueOf(value));
        }
        return this;
    }


    public ObjectNode toObjectNode() {
        return _data;
    }

    protected AppStoreBundle(boolean includeTypeInformation) {
        _data = new ObjectNode(JsonNodeFactory.instance);
        if (includeTypeInformation) {
            _data.put("_type", TYPE_NAME);
        }
    }

}
