/*
 * Wraps a Jackson ObjectNode as a typed record with an id string and two nested object references,
 * info and bundle, and reads and writes every property directly on that node. Getters return null
 * when a key is absent or JSON null, and reference getters also return null when the key does not
 * hold an object. Setters remove the key when given null and return this for chaining. Each
 * reference getter and setter passes the nested node through its own IdentityPair field, and the
 * getter clears that field once the key no longer holds an object. Initialising the class
 * registers a node-to-instance constructor with TypeFactory under the same string as TYPE_NAME.
 */
package com.valtarex.taf.commons.appmanager.model;

import com.valtarex.taf.commons.appmanager.info.AppInfo;
import com.valtarex.taf.plugin.model.runtime.Assert;
import com.valtarex.taf.plugin.model.runtime.IdentityPair;
import com.valtarex.taf.plugin.model.runtime.Model;
import com.valtarex.taf.plugin.model.runtime.TypeFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class AppManagerApplication implements Model {

    public final static String TYPE_NAME = "AppManagerApplication";
    public final static String ATTR_ID = "id";
    public final static String REF_BUNDLE = "bundle";
    public final static String REF_INFO = "info";

    public static void init() {
        TypeFactory.register("AppManagerApplication", AppManagerApplication.class, t->{return new AppManagerApplication(t);});
    }
    public static AppManagerApplication newUntypedInstance() {
        return new AppManagerApplication(false);
    }


    static {
        // Runs init() when the class is initialised, so loading the class performs the TypeFactory
        // registration; an explicit init() call repeats it.
        init();
    }

    protected ObjectNode _data;

    public AppManagerApplication() {
        this(true);
    }

    /**
     * Wraps the given node without copying it, so setters change the caller's node, and changes
     * the caller makes show through the getters.
     */
    public AppManagerApplication(ObjectNode node) {
        Assert.isNotNull(node, "ObjectNode must not be null");
        _data = node;
    }

    private IdentityPair<ObjectNode, AppInfo> _cache_info = new IdentityPair<>();

    public AppInfo getInfo() {
        JsonNode result = _data.get(REF_INFO);
        // An entry such as "info": "x" or "info": [] counts as absent here and yields null rather
        // than an error.
        if ((result == null) || (result.isNull()) || !(result instanceof ObjectNode)) {
            _cache_info.clear();
            return null;
        }
        return _cache_info.getValue((ObjectNode)result, t->TypeFactory.cast(t, AppInfo.class));
    }
    public AppManagerApplication setInfo(AppInfo value) {
        if (value == null) {
            _data.remove(REF_INFO);
            _cache_info.clear();
        } else {
            // The node stored under "info" is whatever setValue returns, after the lambda turns
            // the value into its ObjectNode.
            _data.set(REF_INFO, _cache_info.setValue(value, t->{return t.toObjectNode();}));
        }
        return this;
    }


    public String getId() {
        JsonNode result = _data.get(ATTR_ID);
        // asText() gives the text form of values that are not strings, so {"id": 42} reads as
        // "42".
        return (((result == null) || (result.isNull()))? null : result.asText());
    }
    public AppManagerApplication setId(String value) {
        if (value == null) {
            _data.remove(ATTR_ID);
        } else {
            _data.set(ATTR_ID, new TextNode(value));
        }
        return this;
    }

    private IdentityPair<ObjectNode, AppManagerBundle> _cache_bundle = new IdentityPair<>();

    public AppManagerBundle getBundle() {
        JsonNode result = _data.get(REF_BUNDLE);
        if ((result == null) || (result.isNull()) || !(result instanceof ObjectNode)) {
            _cache_bundle.clear();
            return null;
        }
        return _cache_bundle.getValue((ObjectNode)result, t->TypeFactory.cast(t, AppManagerBundle.class));
    }
    public AppManagerApplication setBundle(AppManagerBundle value) {
        if (value == null) {
            _data.remove(REF_BUNDLE);
            _cache_bundle.clear();
        } else {
            _data.set(REF_BUNDLE, _cache_bundle.setValue(value, t->{return t.toObjectNode();}));
        }
        return this;
    }


    public ObjectNode toObjectNode() {
        return _data;
    }

    /**
     * With true the node starts as {"_type": "AppManagerApplication"}; newUntypedInstance passes
     * false and gets an empty {}.
     */
    protected AppManagerApplication(boolean includeTypeInformation) {
        _data = new ObjectNode(JsonNodeFactory.instance);
        if (includeTypeInformation) {
            _data.put("_type", TYPE_NAME);
        }
    }

}
