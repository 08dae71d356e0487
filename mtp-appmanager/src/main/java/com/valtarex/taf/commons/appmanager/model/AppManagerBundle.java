/*
 * Wraps a Jackson ObjectNode holding a bundle's state and resolveReason, and reads and writes both
 * directly on that node. State is stored as the BundleState literal text and read back through
 * BundleState.get, so writing a constant and reading it back returns the same constant. Absent or
 * JSON-null keys read as null, and setting null removes the key. Initialising the class registers
 * a node-based constructor with TypeFactory.
 */
package com.valtarex.taf.commons.appmanager.model;

import com.valtarex.taf.plugin.model.runtime.Assert;
import com.valtarex.taf.plugin.model.runtime.Model;
import com.valtarex.taf.plugin.model.runtime.TypeFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class AppManagerBundle implements Model {

    public final static String TYPE_NAME = "AppManagerBundle";
    public final static String ATTR_STATE = "state";
    public final static String ATTR_RESOLVE_REASON = "resolveReason";

    static {
        init();
    }
    public static void init() {
        TypeFactory.register("AppManagerBundle", AppManagerBundle.class, t->{return new AppManagerBundle(t);});
    }
    public static AppManagerBundle newUntypedInstance() {
        return new AppManagerBundle(false);
    }


    protected ObjectNode _data;

    public AppManagerBundle() {
        this(true);
    }

    /**
     * The node is kept as given, and toObjectNode later returns this same instance.
     */
    public AppManagerBundle(ObjectNode node) {
        Assert.isNotNull(node, "ObjectNode must not be null");
        _data = node;
    }

    public BundleState getState() {
        JsonNode result = _data.get(ATTR_STATE);
        // Text that matches no literal, such as "state": "ACTIVE", yields null, just as a missing
        // key does.
        return (((result == null) || (result.isNull()))? null : BundleState.get(result.asText()));
    }
    public AppManagerBundle setState(BundleState value) {
        if (value == null) {
            _data.remove(ATTR_STATE);
        } else {
            _data.set(ATTR_STATE, new TextNode(value.getLiteral()));
        }
        return this;
    }


    public String getResolveReason() {
        JsonNode result = _data.get(ATTR_RESOLVE_REASON);
        return (((result == null) || (result.isNull()))? null : result.asText());
    }
    public AppManagerBundle setResolveReason(String value) {
        if (value == null) {
            _data.remove(ATTR_RESOLVE_REASON);
        } else {
            _data.set(ATTR_RESOLVE_REASON, new TextNode(value));
        }
        return this;
    }


    public ObjectNode toObjectNode() {
        return _data;
    }

    /**
     * Protected, so callers get the typed form from the public no-argument constructor and the
     * untyped form from newUntypedInstance.
     */
    protected AppManagerBundle(boolean includeTypeInformation) {
        _data = new ObjectNode(JsonNodeFactory.instance);
        if (includeTypeInformation) {
            _data.put("_type", TYPE_NAME);
        }
    }

}
