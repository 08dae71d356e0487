/*
 * Holds an application's descriptor as read from and written to JSON through Jackson, and answers
 * the PackageDefinition questions about it: its record id is the _id value, its key is
 * appIdentifier, and its package and exploded paths are built from appIdentifier. Null fields are
 * left out when written and unknown JSON keys are ignored when read. The raw JSON can be kept in
 * originalData, which Jackson skips but equals and hashCode include. Equality and hashing cover
 * exactly the eleven fields declared here and no inherited state.
 */
package com.valtarex.mtp.core.module.app.model;

import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.module.plugin.model.Dependency;
import com.valtarex.mtp.core.security.authorization.CgaConfiguration;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationDefinition extends PackageDefinition {

    /**
     * Key names come from ApplicationsConstants, so changing a constant changes the JSON format.
     */
    @JsonProperty(ApplicationsConstants.APP_IDENTIFIER)
    private String appIdentifier;

    @JsonProperty(ApplicationsConstants.PLATFORM_VERSION)
    private String platformVersion;

    @JsonProperty("platformProduct")
    private String platformProduct;

    @JsonProperty("version")
    private String version;

    /**
     * Maps the JSON _id key; getRecordId returns it and AppPluginDefinition uses it as the plugin
     * id.
     */
    @JsonProperty("_id")
    private String appDbId;

    /**
     * List fields start empty, so a descriptor without these keys still yields empty lists rather
     * than null; a setter can still store null.
     */
    @JsonProperty("capabilities")
    private List<CapabilityConfig> capabilities = new ArrayList<>();

    @JsonProperty("cgaConfiguration")
    private CgaConfiguration cgaConfiguration;

    @JsonProperty("dependencies")
    private List<Dependency> dependencies = new ArrayList<>();

    /**
     * Kept out of JSON in both directions; only setOriginalData assigns it.
     */
    @JsonIgnore
    private JsonNode originalData;

    /**
     * Starts as a fresh Handlers object, so getHandlers is non-null unless a setter stores null.
     */
    @JsonProperty("handlers")
    private Handlers handlers = new Handlers();

    @JsonProperty("configurationClass")
    private String configurationClass;

    @Override
    public String toString() {

        // Prints only the two identifiers, so two unequal definitions can print the same.
        return "ApplicationDefinition [appIdentifier=" + appIdentifier + ", appDbId=" + appDbId + "]";
    }

    @Override
    @JsonIgnore
    public String getExplodedDirectory(String explodedLocation) {

        // Appends appIdentifier to the given location: "work" and "demo" give "work/demo"; a null
        // identifier yields "work/null".
        return explodedLocation + "/" + this.getAppIdentifier();
    }

    @Override
    public String getPackageName() {

        // Relative path under ApplicationsConstants.PATH: appIdentifier "demo" gives
        // "applications/demo".
        return ApplicationsConstants.PATH + "/" + this.getAppIdentifier();
    }

    @Override
    public String getRecordId() {

        return this.getAppDbId();
    }

    @Override
    public String getKeyIdentifier() {

        // Returns the JSON key name, not a value; getKeyIdentifierValue gives this definition's
        // value for that key.
        return ApplicationsConstants.APP_IDENTIFIER;
    }

    @Override
    public String getKeyIdentifierValue() {

        return this.getAppIdentifier();
    }

    public String getAppIdentifier() {

        return appIdentifier;
    }

    @Override
    public String getPlatformVersion() {

        return platformVersion;
    }

    @Override
    public String getPlatformProduct() {

        return platformProduct;
    }

    public String getVersion() {

        return version;
    }

    public String getAppDbId() {

        return appDbId;
    }

    public List<CapabilityConfig> getCapabilities() {

        return capabilities;
    }

    public CgaConfiguration getCgaConfiguration() {

        return cgaConfiguration;
    }

    public List<Dependency> getDependencies() {

        return dependencies;
    }

    @Override
    public JsonNode getOriginalData() {

        return originalData;
    }

    public Handlers getHandlers() {
        return handlers;
    }

    public String getConfigurationClass() {
        return configurationClass;
    }

    public void setAppIdentifier(String appIdentifier) {

        this.appIdentifier = appIdentifier;
    }

    public void setPlatformVersion(String platformVersion) {

        this.platformVersion = platformVersion;
    }

    public void setPlatformProduct(String platformProduct) {

        this.platformProduct = platformProduct;
    }

    public void setVersion(String version) {

        this.version = version;
    }

    public void setAppDbId(String appDbId) {

        this.appDbId = appDbId;
    }

    public void setCapabilities(List<CapabilityConfig> capabilities) {

        this.capabilities = capabilities;
    }

    public void setCgaConfiguration(CgaConfiguration cgaConfiguration) {

        this.cgaConfiguration = cgaConfiguration;
    }

    public void setDependencies(List<Dependency> dependencies) {

        this.dependencies = dependencies;
    }

    @Override
    public void setOriginalData(JsonNode originalData) {

        this.originalData = originalData;
    }

    public void setHandlers(Handlers handlers) {
        this.handlers = handlers;
    }

    public void setConfigurationClass(String configurationClass) {
        this.configurationClass = configurationClass;
    }

    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof ApplicationDefinition)) {
            return false;
        }
        ApplicationDefinition other = ( ApplicationDefinition ) o;
        // canEqual keeps equals symmetric across subclasses: if other is a subclass whose canEqual
        // rejects a plain ApplicationDefinition, the result is false here as well as there.
        if (!other.canEqual(( Object ) this)) {
            return false;
        }
        // Each field is compared null-safely in declaration order, returning at the first
        // difference; fields inherited from PackageDefinition are not compared.
        Object this$appIdentifier = this.getAppIdentifier();
        Object other$appIdentifier = other.getAppIdentifier();
        if (this$appIdentifier == null ? other$appIdentifier != null : !this$appIdentifier.equals(other$appIdentifier)) {
            return false;
        }
        Object this$platformVersion = this.getPlatformVersion();
        Object other$platformVersion = other.getPlatformVersion();
        if (this$platformVersion == null ? other$platformVersion != null : !this$platformVersion.equals(other$platformVersion)) {
            return false;
        }
        Object this$platformProduct = this.getPlatformProduct();
        Object other$platformProduct = other.getPlatformProduct();
        if (this$platformProduct == null ? other$platformProduct != null : !this$platformProduct.equals(other$platformProduct)) {
            return false;
        }
        Object this$version = this.getVersion();
        Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) {
            return false;
        }
        Object this$appDbId = this.getAppDbId();
        Object other$appDbId = other.getAppDbId();
        if (this$appDbId == null ? other$appDbId != null : !this$appDbId.equals(other$appDbId)) {
            return false;
        }
        Object this$capabilities = this.getCapabilities();
        Object other$capabilities = other.getCapabilities();
        if (this$capabilities == null ? other$capabilities != null : !this$capabilities.equals(other$capabilities)) {
            return false;
        }
        Object this$cgaConfiguration = this.getCgaConfiguration();
        Object other$cgaConfiguration = other.getCgaConfiguration();
        if (this$cgaConfiguration == null ? other$cgaConfiguration != null : !this$cgaConfiguration.equals(other$cgaConfiguration)) {
            return false;
        }
        Object this$dependencies = this.getDependencies();
        Object other$dependencies = other.getDependencies();
        if (this$dependencies == null ? other$dependencies != null : !this$dependencies.equals(other$dependencies)) {
            return false;
        }
        // originalData takes part too, so two definitions with equal fields but different stored
        // JSON are unequal.
        Object this$originalData = this.getOriginalData();
        Object other$originalData = other.getOriginalData();
        if (this$originalData == null ? other$originalData != null : !this$originalData.equals(other$originalData)) {
            return false;
        }
        Object this$handlers = this.getHandlers();
        Object other$handlers = other.getHandlers();
        if (this$handlers == null ? other$handlers != null : !this$handlers.equals(other$handlers)) {
            return false;
        }
        Object this$configurationClass = this.getConfigurationClass();
        Object other$configurationClass = other.getConfigurationClass();
        if (this$configurationClass == null ? other$configurationClass != null : !this$configurationClass.equals(other$configurationClass)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts any ApplicationDefinition, subclasses included; equals calls it on the other object.
     */
    protected boolean canEqual(Object other) {

        return other instanceof ApplicationDefinition;
    }

    @Override
    public int hashCode() {

        // Hashes the same eleven fields that equals compares, so equal objects hash alike: result
        // starts at 1 and for each field becomes result*59 plus the field's hash, or 43 for null;
        // a null appIdentifier gives 1*59+43 = 102, then a null platformVersion gives 102*59+43 =
        // 6061. The int arithmetic wraps on overflow without error.
        final int PRIME = 59;
        int result = 1;
        Object $appIdentifier = this.getAppIdentifier();
        result = result * PRIME + ($appIdentifier == null ? 43 : $appIdentifier.hashCode());
        Object $platformVersion = this.getPlatformVersion();
        result = result * PRIME + ($platformVersion == null ? 43 : $platformVersion.hashCode());
        Object $platformProduct = this.getPlatformProduct();
        result = result * PRIME + ($platformProduct == null ? 43 : $platformProduct.hashCode());
        Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        Object $appDbId = this.getAppDbId();
        result = result * PRIME + ($appDbId == null ? 43 : $appDbId.hashCode());
        Object $capabilities = this.getCapabilities();
        result = result * PRIME + ($capabilities == null ? 43 : $capabilities.hashCode());
        Object $cgaConfiguration = this.getCgaConfiguration();
        result = result * PRIME + ($cgaConfiguration == null ? 43 : $cgaConfiguration.hashCode());
        Object $dependencies = this.getDependencies();
        result = result * PRIME + ($dependencies == null ? 43 : $dependencies.hashCode());
        Object $originalData = this.getOriginalData();
        result = result * PRIME + ($originalData == null ? 43 : $originalData.hashCode());
        Object $handlers = this.getHandlers();
        result = result * PRIME + ($handlers == null ? 43 : $handlers.hashCode());
        Object $configurationClass = this.getConfigurationClass();
        result = result * PRIME + ($configurationClass == null ? 43 : $configurationClass.hashCode());
        return result;
    }
}
