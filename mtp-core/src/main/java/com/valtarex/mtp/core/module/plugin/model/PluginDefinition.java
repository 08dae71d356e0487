/*
 * Maps a plugin descriptor to and from JSON with Jackson, and extends PackageDefinition. Typed
 * fields bind to JSON keys through @JsonProperty. The raw node the descriptor came from is kept
 * apart in originalData, which Jackson never reads or writes. Each update* method changes a typed
 * field and writes the same value into originalData, so the two views stay in step, while the
 * plain setters change only the field. The update methods that reach originalData cast it to
 * ObjectNode, so setOriginalData must first be given an object node.
 */
package com.valtarex.mtp.core.module.plugin.model;

import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When this is written out, null fields are left out of the JSON. When it is read, keys with no
 * matching property are dropped rather than raising an error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginDefinition extends PackageDefinition {

    public enum AdministrationState {

        ENABLED("ENABLED"),

        DISABLED("DISABLED"),

        INITIALIZING("INITIALIZING");

        private final String value;

        /**
         * The map is filled in the static block rather than the constructor, because enum
         * constants are built before this static map is initialised.
         */
        private static Map<String, AdministrationState> constants = new HashMap<>();

        static {
            // Keys are the exact value strings, so lookups are case-sensitive.
            for (AdministrationState c: values()) {
                constants.put(c.value, c);
            }
        }

        private AdministrationState(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        /**
         * For example, "DISABLED" returns DISABLED, while "disabled", an unknown string or null
         * finds no entry and throws IllegalArgumentException with that value as the message.
         */
        @JsonCreator
        public static AdministrationState fromValue(String value) {
            AdministrationState constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            }
            else {
                return constant;
            }
        }

    }

    /**
     * Records who triggered the installation. The field below defaults to SYSTEM.
     */
    public enum InstallationOriginator {

        SYSTEM("SYSTEM"),

        APPLICATION("APPLICATION");

        private final String value;

        private static Map<String, InstallationOriginator> constants = new HashMap<String, InstallationOriginator>();

        static {
            for (InstallationOriginator c: values()) {
                constants.put(c.value, c);
            }
        }

        private InstallationOriginator(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        @JsonCreator
        public static InstallationOriginator fromValue(String value) {
            InstallationOriginator constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            }
            else {
                return constant;
            }
        }

    }

    /**
     * Unknown strings are rejected by fromValue exactly as in AdministrationState.
     */
    public enum InstallationState {

        READY("READY"),

        PENDING("PENDING");

        private final String value;

        private static Map<String, InstallationState> constants = new HashMap<>();

        static {
            for (InstallationState c: values()) {
                constants.put(c.value, c);
            }
        }

        private InstallationState(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return this.value;
        }

        @JsonCreator
        public static InstallationState fromValue(String value) {
            InstallationState constant = constants.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            }
            else {
                return constant;
            }
        }

    }

    /**
     * Lives only in memory: it is never taken from the descriptor or written back to it.
     */
    @JsonIgnore
    private OperationalState operationalState;
    @JsonProperty("administrationState")
    private AdministrationState administrationState;
    @JsonProperty("installationState")
    private InstallationState installationState;
    /**
     * Holds a string rather than an enum. It defaults to the SERVICE classification whenever the
     * JSON gives none, and isCore compares against it.
     */
    @JsonProperty("classification")
    private String classification = PluginClassifications.SERVICE.toString();
    @JsonProperty("installationOriginator")
    private InstallationOriginator installationOriginator = InstallationOriginator.SYSTEM;
    @JsonProperty("platformVersion")
    private String platformVersion;
    @JsonProperty("platformProduct")
    private String platformProduct;
    /**
     * These sections are kept as untyped JsonNode values and are not interpreted anywhere in this
     * class.
     */
    @JsonProperty("autoload")
    private JsonNode autoload;
    @JsonProperty("autoupgrade")
    private JsonNode autoUpgrade;
    @JsonProperty("commands")
    private JsonNode commands;
    @JsonProperty("queues")
    private JsonNode queues;
    @JsonProperty("queueListeners")
    private JsonNode queueListeners;
    @JsonProperty("topics")
    private JsonNode topics;
    @JsonProperty("topicListeners")
    private JsonNode topicListeners;
    /**
     * Bound to the "upgrade" key. When it is null, getUpgradeState reports COMPLETED.
     */
    @JsonProperty("upgrade")
    private UpgradeInfo upgradeInfo;

    /**
     * A fully-qualified class name that contains a
     * configuration class to use with the plugin.
     *
     */
    @JsonProperty("configurationClass")
    private String configurationClass;
    /**
     * Starts as an empty list, but setDependencies can replace it with any list, including null.
     */
    @JsonProperty("dependencies")
    private List<Dependency> dependencies = new ArrayList<Dependency>();
    @JsonProperty("handlers")
    private Handlers handlers = new Handlers();
    /**
     * A unique name for this plugin.
     *
     */
    @JsonProperty("name")
    private String name;
    /**
     * A version string.
     *
     */
    @JsonProperty("version")
    private String version;
    /**
     * Bound to the "_id" key, and returned by getRecordId.
     */
    @JsonProperty("_id")
    private String pluginId;

    /**
     * The raw descriptor node. The update* methods write into it so that it matches the typed
     * fields.
     */
    @JsonIgnore
    private JsonNode originalData;
    /**
     * Not touched by updatePlatformProduct, which writes into the classificationProperties object
     * inside originalData instead.
     */
    @JsonProperty("classificationProperties")
    private JsonNode classificationProperties;

    @Override
    @JsonIgnore
    public JsonNode getOriginalData() {
        // Returns null until setOriginalData has been called.
        return originalData;
    }

    @Override
    public String toString() {
        // Shows only the name and the record id, not the state fields.
        return "PluginDefinition [name=" + name + ", pluginId=" + pluginId + "]";
    }

    @Override
    public String getPackageName() {
        // With name "alpha" this returns "plugins/alpha". A null name yields "plugins/null".
        return "plugins/" + getName();
    }

    @Override
    @JsonIgnore
    public void setOriginalData(JsonNode originalData) {
        this.originalData = originalData;
    }

    @Override
    @JsonIgnore
    public String getExplodedDirectory(String explodedLocation) {
        // Plain concatenation: "/opt/x" with name "alpha" gives "/opt/x/alpha", and a trailing
        // slash on the location produces a double slash.
        return explodedLocation + "/" + getName();
    }

    /**
     * The platform version that is running.
     *
     * @return
     *     The platformVersion
     */
    @Override
    @JsonProperty("platformVersion")
    public String getPlatformVersion() {
        return platformVersion;
    }

    /**
     * The platform version that is running.
     *
     * @param platformVersion
     *     The platformVersion
     */
    @JsonProperty("platformVersion")
    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * The platform product that is running.
     *
     * @return
     *     The platformProduct
     */
    @Override
    @JsonProperty("platformProduct")
    public String getPlatformProduct() {
        return platformProduct;
    }

    /**
     * The platform product that is running.
     *
     * @param platformProduct
     *     The platformProduct
     */
    @JsonProperty("platformProduct")
    public void setPlatformProduct(String platformProduct) {
        this.platformProduct = platformProduct;
    }

    /**
     * A state that describes whether or not the plugin is started.
     *
     * @return
     *     The operationalState
     */
    @JsonIgnore
    public OperationalState getOperationalState() {
        // Always the in-memory value, because this field is never loaded from JSON.
        return operationalState;
    }

    /**
     * A state that describes whether or not the plugin is started.
     *
     * @param operationalState
     *     The operationalState
     */
    @JsonIgnore
    public void setOperationalState(OperationalState operationalState) {
        this.operationalState = operationalState;
    }

    /**
     * A state that describes whether or not the plugin is ENABLED.
     *
     * @return
     *     The administrationState
     */
    @JsonProperty("administrationState")
    public AdministrationState getAdministrationState() {
        return administrationState;
    }

    /**
     * A state that describes whether or not the plugin is ENABLED.
     *
     * @param administrationState
     *     The administrationState
     */
    @JsonProperty("administrationState")
    public void setAdministrationState(AdministrationState administrationState) {
        this.administrationState = administrationState;
    }

    /**
     * State information about an upgrade
     * @return
     *     The upgradeInfo
     */
    @JsonProperty("upgrade")
    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * State information about an upgrade
     * @param upgradeInfo
     *     The upgradeInfo
     */
    @JsonProperty("upgrade")
    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Does nothing, to either the field or the raw node, when upgradeInfo is null.
     */
    @JsonIgnore
    public void updateUpgradeInfoState(UpgradeInfo.State state) {
        if (upgradeInfo != null) {
            // The raw node must already hold an "upgrade" object. Otherwise path returns a missing
            // node, and the ObjectNode cast fails.
            upgradeInfo.setState(state);
            ((ObjectNode)((ObjectNode)originalData).path("upgrade")).set("state", new TextNode(state.toString()));
        }
    }

    /**
     * Replaces the typed upgrade info and rebuilds the raw "upgrade" object from scratch.
     */
    @JsonIgnore
    public void updateUpgradeInfo(UpgradeInfo upgradeInfo) {
        // putObject replaces any existing "upgrade" object with an empty one, so old keys are
        // dropped. With a null argument, the raw node is left holding an empty "upgrade" object
        // while the field is null.
        setUpgradeInfo(upgradeInfo);
        ((ObjectNode)originalData).putObject("upgrade");
        // The keys are written only after putObject, so path("upgrade") is sure to find an object
        // to cast. The state is written from getState().toString(), so the new info needs a state.
        if (upgradeInfo != null) {
            ((ObjectNode)((ObjectNode)originalData).path("upgrade")).set("previousVersion", new TextNode(upgradeInfo.getPreviousVersion()));
            ((ObjectNode)((ObjectNode)originalData).path("upgrade")).set("state", new TextNode(upgradeInfo.getState().toString()));
        }
    }

    @JsonIgnore
    public UpgradeInfo.State getUpgradeState() {
        // A definition with no upgrade info is treated as having completed its upgrade.
        UpgradeInfo.State upgradeState = UpgradeInfo.State.COMPLETED;
        if (upgradeInfo != null) {
            upgradeState = upgradeInfo.getState();
        }
        return upgradeState;
    }

    @JsonProperty("classification")
    public String getClassification() {
        return classification;
    }

    @JsonProperty("classification")
    public void setClassification(String classification) {
        this.classification = classification;
    }

    @JsonIgnore
    public boolean isCore() {
        // An exact, case-sensitive string comparison. A null classification gives false.
        return PluginClassifications.CORE.toString().equals(getClassification());
    }

    /**
     * Writes the enum's string form into the raw node, so the argument must not be null.
     */
    @JsonIgnore
    public void updateAdministrationState(AdministrationState administrationState) {
        // The typed field is set before the raw node. If originalData is null, the cast and set
        // then throw, and the field has already changed.
        this.administrationState = administrationState;
        ((ObjectNode)originalData).set("administrationState", new TextNode(administrationState.toString()));
    }

    /**
     * Same steps as updateAdministrationState, applied to the "installationState" key. A null
     * argument fails when its string form is taken.
     */
    @JsonIgnore
    public void updateInstallationState(InstallationState installationState) {
        this.installationState = installationState;
        ((ObjectNode)originalData).set("installationState", new TextNode(installationState.toString()));
    }

    /**
     * A state that describes whether or not the plugin is in process of installation.
     *
     * @return
     *     The installationState
     */
    @JsonProperty("installationState")
    public InstallationState getInstallationState() {
        return installationState;
    }

    /**
     * A state that describes whether or not the plugin is in process of installation.
     *
     * @param installationState
     *     The installationState
     */
    @JsonProperty("installationState")
    public void setInstallationState(InstallationState installationState) {
        this.installationState = installationState;
    }

    /**
     * Defines the originator of the installation.
     *
     * @return
     *     The installationOriginator
     */
    @JsonProperty("installationOriginator")
    public InstallationOriginator getInstallationOriginator() {
        return installationOriginator;
    }

    /**
     * Defines the originator of the installation.
     *
     * @param installationOriginator
     *     The installationOriginator
     */
    @JsonProperty("installationOriginator")
    public void setInstallationOriginator(InstallationOriginator installationOriginator) {
        this.installationOriginator = installationOriginator;
    }

    /**
     * Same pattern for the "installationOriginator" key: the field is set first, then the string
     * form is written to the raw node.
     */
    @JsonIgnore
    public void updateInstallationOriginator(InstallationOriginator installationOriginator) {
        this.installationOriginator = installationOriginator;
        ((ObjectNode)originalData).set("installationOriginator", new TextNode(installationOriginator.toString()));
    }

    /**
     * The typed platformProduct field is set, but the raw node's top-level platformProduct key is
     * left alone. The value is written only inside originalData's classificationProperties object.
     */
    @JsonIgnore
    public void updatePlatformProduct(String platformProduct) {
        this.platformProduct = platformProduct;
        JsonNode classifiProps = originalData.path("classificationProperties");
        // path returns a missing node rather than null when the key is absent, so this skips the
        // write for descriptors with no classificationProperties. If the key holds something other
        // than an object, the cast below fails.
        if (classifiProps != null && !classifiProps.isMissingNode()) {
            ((ObjectNode)classifiProps).set("platformProduct", new TextNode(platformProduct));
        }
    }

    /**
     * Returns the stored node itself, so a caller that edits the node also changes this
     * definition. The same holds for every JsonNode getter below.
     */
    @JsonProperty("commands")
    public JsonNode getCommands() {
        return commands;
    }

    @JsonProperty("commands")
    public void setCommands(JsonNode commands) {
        this.commands = commands;
    }

    @JsonProperty("topics")
    public JsonNode getTopics() {
        return topics;
    }

    @JsonProperty("topics")
    public void setTopics(JsonNode topics) {
        this.topics = topics;
    }

    @JsonProperty("topicListeners")
    public JsonNode getTopicListeners() {
        return topicListeners;
    }

    @JsonProperty("topicListeners")
    public void setTopicListeners(JsonNode topicListeners) {
        this.topicListeners = topicListeners;
    }

    @JsonProperty("queues")
    public JsonNode getQueues() {
        return queues;
    }

    @JsonProperty("queues")
    public void setQueues(JsonNode queues) {
        this.queues = queues;
    }

    @JsonProperty("queueListeners")
    public JsonNode getQueueListeners() {
        return queueListeners;
    }

    @JsonProperty("queueListeners")
    public void setQueueListeners(JsonNode queueListeners) {
        this.queueListeners = queueListeners;
    }

    /**
     * Property bag to specify properties based on the specific classification.
     *
     * @return
     *     The classificationProperties
     */
    @JsonProperty("classificationProperties")
    public JsonNode getClassificationProperties() {
        return classificationProperties;
    }

    /**
     * Property bag to specify properties based on the specific classification.
     *
     * @param classificationProperties
     *     The classificationProperties
     */
    @JsonProperty("classificationProperties")
    public void setClassificationProperties(JsonNode classificationProperties) {
        this.classificationProperties = classificationProperties;
    }

    /**
     * Is this to be autoloaded?
     *
     * @return
     *     The autoloaded
     */
    @JsonProperty("autoload")
    public JsonNode getAutoload() {
        // Despite the question in the Javadoc, this returns whatever JSON the descriptor holds,
        // not a boolean.
        return autoload;
    }

    /**
     * Is this to be autoloaded?
     *
     * @param autoLoad
     *     The autoloaded
     */
    @JsonProperty("autoload")
    public void setAutoload(JsonNode autoLoad) {
        this.autoload = autoLoad;
    }

    /**
     * The autoupgrade setting.
     *
     * @return
     *     The autoUpgrade
     */
    @JsonProperty("autoupgrade")
    public JsonNode getAutoUpgrade() {
        return autoUpgrade;
    }

    /**
     * The autoupgrade setting.
     *
     * @param autoUpgrade
     *     The autoUpgrade
     */
    @JsonProperty("autoupgrade")
    public void setAutoUpgrade(JsonNode autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }

    /**
     * A fully-qualified class name that contains a
     * configuration class to use with the plugin.
     *
     * @return
     *     The configurationClass
     */
    @JsonProperty("configurationClass")
    public String getConfigurationClass() {
        return configurationClass;
    }

    /**
     * A fully-qualified class name that contains a
     * configuration class to use with the plugin.
     *
     * @param configurationClass
     *     The configurationClass
     */
    @JsonProperty("configurationClass")
    public void setConfigurationClass(String configurationClass) {
        this.configurationClass = configurationClass;
    }

    @JsonProperty("dependencies")
    public List<Dependency> getDependencies() {
        // Returns the live list held in the field, so additions made by a caller show up in this
        // definition.
        return dependencies;
    }

    @JsonProperty("dependencies")
    public void setDependencies(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    @JsonProperty("handlers")
    public Handlers getHandlers() {
        // Starts as a new Handlers instance unless the JSON or setHandlers replaces it.
        return handlers;
    }

    @JsonProperty("handlers")
    public void setHandlers(Handlers handlers) {
        this.handlers = handlers;
    }

    /**
     * A unique name for this plugin.
     *
     * @return
     *     The name
     */
    @JsonProperty("name")
    public String getName() {
        // Also used by getPackageName, getExplodedDirectory and getKeyIdentifierValue, so changing
        // it changes all three results.
        return name;
    }

    /**
     * A unique name for this plugin.
     *
     * @param name
     *     The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A version string.
     *
     * @return
     *     The version
     */
    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    /**
     * A version string.
     *
     * @param version
     *     The version
     */
    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("_id")
    public String getPluginId() {
        // Comes from the "_id" key and is left unset when that key is absent.
        return pluginId;
    }

    @JsonProperty("_id")
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Override
    public String getRecordId() {
        // The record id is the "_id" value, not the name.
        return getPluginId();
    }

    @Override
    public String getKeyIdentifier() {
        // Paired with getKeyIdentifierValue: the fixed key "name" goes with this definition's
        // current name as its value.
        return "name";
    }

    @Override
    public String getKeyIdentifierValue() {
        return getName();
    }


}
