/*
 * Wraps a Jackson ObjectNode as a typed record with an id string and three nested object
 * references: bundle (an AppStoreBundle), info (an AppInfo) and manifest (an ApplicationManifest).
 * Every read and write goes directly to that node. A missing, JSON-null or non-object reference
 * reads as null, and setting null removes the key. Each reference has its own IdentityPair field
 * that its getter and setter pass the nested node through, and the getter clears that field once
 * the key stops holding an object. Initialising the class registers a node-to-instance constructor
 * with TypeFactory.
 */
package com.valtarex.taf.commons.appmanager.model;

import com.valtarex.taf.commons.appmanager.info.AppInfo;
import com.valtarex.taf.commons.appmanager.manifest.ApplicationManifest;
import com.valtarex.taf.plugin.model.runtime.Assert;
import com.valtarex.taf.plugin.model.runtime.IdentityPair;
import com.valtarex.taf.plugin.model.runtime.Model;
import com.valtarex.taf.plugin.model.runtime.TypeFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class AppStoreApplication implements Model {

    public final static String TYPE_NAME = "AppStoreApplication";
    public final static String ATTR_ID = "id";
    public final static String REF_BUNDLE = "bundle";
    public final static String REF_INFO = "info";
    public final static String REF_MANIFEST = "manifest";

    public static void init() {
        TypeFactory.register("AppStoreApplication", AppStoreApplication.class, t->{return new AppStoreApplication(t);});
    }
    public static AppStoreApplication newUntypedInstance() {
        return new AppStoreApplication(false);
    }


    static {
        // Triggered by class initialisation, which a constructor call or newUntypedInstance
        // causes; reading the String constants above does not, since they are compile-time
        // constants.
        init();
    }

    protected ObjectNode _data;

    public AppStoreApplication() {
        this(true);
    }

    /**
     * No copy is made, so the wrapper and the caller share the node, and a change made through
     * either one is seen by both.
     */
    public AppStoreApplication(ObjectNode node) {
        Assert.isNotNull(node, "ObjectNode must not be null");
        _data = node;
    }

    /**
     * There is one field per reference kind, so clearing the bundle field leaves the info and
     * manifest fields untouched.
     */
    private IdentityPair<ObjectNode, AppStoreBundle> _cache_bundle = new IdentityPair<>();

    public AppStoreBundle getBundle() {
        JsonNode result = _data.get(REF_BUNDLE);
        // Values that are not objects, such as "bundle": "x", fall into this branch, which clears
        // the field and returns null instead of throwing.
        if ((result == null) || (result.isNull()) || !(result instanceof ObjectNode)) {
            _cache_bundle.clear();
            return null;
        }
        return _cache_bundle.getValue((ObjectNode)result, t->TypeFactory.cast(t, AppStoreBundle.class));
    }
    public AppStoreApplication setBundle(AppStoreBundle value) {
        if (value == null) {
            _data.remove(REF_BUNDLE);
            _cache_bundle.clear();
        } else {
            // The node written under "bundle" is the result of setValue, which receives the value
            // and a lambda that produces its ObjectNode.
            _data.set(REF_BUNDLE, _cache_bundle.setValue(value, t->{return t.toObjectNode();}));
        }
        return this;
    }


    public String getId() {
        JsonNode result = _data.get(ATTR_ID);
        // Values that are not text come back in text form; for example, {"id": true} gives "true".
        return (((result == null) || (result.isNull()))? null : result.asText());
    }
    public AppStoreApplication setId(String value) {
        if (value == null) {
            _data.remove(ATTR_ID);
        } else {
            _data.set(ATTR_ID, new TextNode(value));
        }
        return this;
    }

    private IdentityPair<ObjectNode, AppInfo> _cache_info = new IdentityPair<>();

    public AppInfo getInfo() {
        JsonNode result = _data.get(REF_INFO);
        if ((result == null) || (result.isNull()) || !(result instanceof ObjectNode)) {
            _cache_info.clear();
            return null;
        }
        return _cache_info.getValue((ObjectNode)result, t->TypeFactory.cast(t, AppInfo.class));
    }
    public AppStoreApplication setInfo(AppInfo value) {
        if (value == null) {
            _data.remove(REF_INFO);
            _cache_info.clear();
        } else {
            _data.set(REF_INFO, _cache_info.setValue(value, t->{return t.toObjectNode();}));
        }
        return this;
    }

    private IdentityPair<ObjectNode, ApplicationManifest> _cache_manifest = new IdentityPair<>();

    public ApplicationManifest getManifest() {
        JsonNode result = _data.get(REF_MANIFEST);
        if ((result == null) || (result.isNull()) || !(result instanceof ObjectNode)) {
            _cache_manifest.clear();
            return null;
        }
        // TypeFactory.cast is reached only with an ObjectNode, because the branch above returns
        // for every other kind of node.
        return _cache_manifest.getValue((ObjectNode)result, t->TypeFactory.cast(t, ApplicationManifest.class));
    }
    public AppStoreApplication setManifest(ApplicationManifest value) {
        if (value == null) {
            _data.remove(REF_MANIFEST);
            _cache_manifest.clear();
        } else {
            _data.set(REF_MANIFEST, _cache_manifest.setValue(value, t->{return t.toObjectNode();}));
        }
        return this;
    }


    public ObjectNode toObjectNode() {
        return _data;
    }

    /**
     * The flag decides whether "_type": "AppStoreApplication" is written; the public constructor
     * passes true and newUntypedInstance passes false.
     */
    protected AppStoreApplication(boolean includeTypeInformation) {
        _data = new ObjectNode(JsonNodeFactory.instance);
        if (includeTypeInformation) {
            _data.put("_type", TYPE_NAME);
        }
    }

}
