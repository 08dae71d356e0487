/*
 * Carries the source and target name and path as four independent strings. They are read from and
 * written to JSON under the SchemaConstants keys, written in the order source name, source path,
 * target name, target path, with unknown JSON keys ignored. The same four fields travel between
 * Hazelcast members through writeData and readData.
 */
package com.valtarex.mtp.core.mds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;
import com.valtarex.mtp.commons.schema.SchemaConstants;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The two ends of a relationship service: name and service path of the source and of the target
 * model. All four stay null for services that are not relationships.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    SchemaConstants.SOURCE_NAME,
    SchemaConstants.SOURCE_PATH,
    SchemaConstants.TARGET_NAME,
    SchemaConstants.TARGET_PATH
})
public class RelationConfiguration implements DataSerializable {
    // Each field carries the same JSON key as its getter and setter, so the field, both accessors
    // and the property order above must name one key when any of them is renamed.
    @JsonProperty(SchemaConstants.SOURCE_NAME)
    private String sourceName;
    @JsonProperty(SchemaConstants.SOURCE_PATH)
    private String sourcePath;
    @JsonProperty(SchemaConstants.TARGET_NAME)
    private String targetName;
    @JsonProperty(SchemaConstants.TARGET_PATH)
    private String targetPath;

    @JsonProperty(SchemaConstants.SOURCE_NAME)
    public String getSourceName() {
        return sourceName;
    }

    @JsonProperty(SchemaConstants.SOURCE_NAME)
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @JsonProperty(SchemaConstants.SOURCE_PATH)
    public String getSourcePath() {
        return sourcePath;
    }

    @JsonProperty(SchemaConstants.SOURCE_PATH)
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @JsonProperty(SchemaConstants.TARGET_NAME)
    public String getTargetName() {
        return targetName;
    }

    @JsonProperty(SchemaConstants.TARGET_NAME)
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @JsonProperty(SchemaConstants.TARGET_PATH)
    public String getTargetPath() {
        return targetPath;
    }

    @JsonProperty(SchemaConstants.TARGET_PATH)
    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    // Prints each declared field by reflection, so new fields appear here without edits.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    // Four strings, any of them null, in the order readData reads them back.
    @Override
    public void writeData(ObjectDataOutput out)
        throws IOException {
        out.writeUTF(sourceName);
        out.writeUTF(sourcePath);
        out.writeUTF(targetName);
        out.writeUTF(targetPath);
    }

    @Override
    public void readData(ObjectDataInput in)
        throws IOException {
        // Reads the four strings back in the order writeData wrote them. Changing either method's
        // order without the other swaps values: for example, a source path would land in
        // sourceName.
        sourceName = in.readUTF();
        sourcePath = in.readUTF();
        targetName = in.readUTF();
        targetPath = in.readUTF();
    }
}
