/*
 * Carries a role's display name, programmatic name, description and category, bound from JSON
 * under RoleProperties keys. Unknown keys are ignored, and null fields are omitted when written,
 * so only the values that were set are sent.
 */
package com.valtarex.mtp.core.security.authorization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtarex.mtp.model.RoleProperties;

/**
 * A role as defined by a CGA configuration; written to the roles service as it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Role
{
    @JsonProperty(RoleProperties.NAME)
    private String name;
    /**
     * Kept separate from name, so the two may differ; nothing here checks that either one is set.
     */
    @JsonProperty(RoleProperties.PROGRAMMATIC_NAME)
    private String programmaticName;
    @JsonProperty(RoleProperties.DESCRIPTION)
    private String description;
    /**
     * Free text; this class has no fixed set of allowed values.
     */
    @JsonProperty(RoleProperties.CATEGORY)
    private String category;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getProgrammaticName()
    {
        return programmaticName;
    }

    public void setProgrammaticName(String programmaticName)
    {
        this.programmaticName = programmaticName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }
}
