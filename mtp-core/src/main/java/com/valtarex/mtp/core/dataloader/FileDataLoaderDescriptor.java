/*
 * Jackson-bound model of a loader descriptor: owner, metadata definitions, metadata instances,
 * built-in roles configuration, file instances and certificates, each under the key named in
 * DataLoaderConstants. Unknown keys are ignored when reading, and null values are left out when
 * writing.
 */
package com.valtarex.mtp.core.dataloader;

import com.valtarex.mtp.core.security.authorization.CgaConfiguration;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FileDataLoaderDescriptor {

    /**
     * Package-private, unlike the other fields; loadData may replace its JSON value before this
     * object is built.
     */
    @JsonProperty(DataLoaderConstants.OWNER)
    String                        owner;

    /**
     * List sections start as empty lists, so a descriptor that omits a section is processed as
     * having no entries.
     */
    @JsonProperty(DataLoaderConstants.META_DATA_DEFINITIONS)
    private List<MetaDataDefinitionNode> metaDataDefinitions = new LinkedList<>();

    @JsonProperty(DataLoaderConstants.META_DATA_INSTANCES)
    private List<MetaDataInstanceNode>   metaDataInstances   = new LinkedList<>();

    /**
     * Read from the builtinroles key, and null when that key is absent.
     */
    @JsonProperty(DataLoaderConstants.BUILTINROLES)
    private CgaConfiguration             cgaConfiguration;

    /**
     * Certificates use the same entry type as files; the loader reads dirPath only for files.
     */
    @JsonProperty(DataLoaderConstants.FILE_INSTANCES)
    private List<FileInstanceNode>       fileInstances       = new LinkedList<>();

    @JsonProperty(DataLoaderConstants.CERTIFICATES)
    private List<FileInstanceNode>       certificates        = new LinkedList<>();

    public CgaConfiguration getCgaConfiguration() {
        return cgaConfiguration;
    }

    public void setCgaConfiguration(CgaConfiguration cgaConfiguration) {
        this.cgaConfiguration = cgaConfiguration;
    }

    /**
     * The getter and setter carry the same key as the field, so reading and writing use one name.
     */
    @JsonProperty(DataLoaderConstants.CERTIFICATES)
    public List<FileInstanceNode> getCertificates() {
        return certificates;
    }

    @JsonProperty(DataLoaderConstants.CERTIFICATES)
    public void setCertificates(List<FileInstanceNode> certificates) {
        this.certificates = certificates;
    }

    @JsonProperty(DataLoaderConstants.FILE_INSTANCES)
    public List<FileInstanceNode> getFileInstances() {
        return fileInstances;
    }

    @JsonProperty(DataLoaderConstants.FILE_INSTANCES)
    public void setFileInstances(List<FileInstanceNode> fileInstances) {
        this.fileInstances = fileInstances;
    }

    @JsonProperty(DataLoaderConstants.OWNER)
    public String getOwner() {
        return owner;
    }

    @JsonProperty(DataLoaderConstants.OWNER)
    public void setOwner(String owner) {
        this.owner = owner;
    }

    @JsonProperty(DataLoaderConstants.META_DATA_DEFINITIONS)
    public List<MetaDataDefinitionNode> getMetaDataDefinitions() {
        return metaDataDefinitions;
    }

    @JsonProperty(DataLoaderConstants.META_DATA_DEFINITIONS)
    public void setMetaDataDefinitions(List<MetaDataDefinitionNode> metaDataDefinitions) {
        this.metaDataDefinitions = metaDataDefinitions;
    }

    @JsonProperty(DataLoaderConstants.META_DATA_INSTANCES)
    public List<MetaDataInstanceNode> getMetaDataInstances() {
        return metaDataInstances;
    }

    @JsonProperty(DataLoaderConstants.META_DATA_INSTANCES)
    public void setMetaDataInstances(List<MetaDataInstanceNode> metaDataInstances) {
        this.metaDataInstances = metaDataInstances;
    }

}
