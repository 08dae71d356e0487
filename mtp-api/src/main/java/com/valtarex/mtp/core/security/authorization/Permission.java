/*
 * Models a permission named by a dotted programmatic name of the form owner.path.action, either
 * built from its three parts or given whole and split into parts when they are read. Only
 * category, programmaticName and filter go to JSON, and only when not null; unknown input fields
 * are ignored.
 */
package com.valtarex.mtp.core.security.authorization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.StringTokenizer;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Permission
{
    public static final String FILTER_ATTRIBUTE_NAME = "filter";
    private static final String CORE_OWNER = "core";
    @JsonIgnore
    private String owner;
    @JsonIgnore
    private String path;
    @JsonIgnore
    private String action;
    @JsonProperty("category")
    private String category;
    @JsonProperty("programmaticName")
    private String programmaticName;
    @JsonProperty("filter")
    private String filter;

    public Permission(String owner, String path, String action)
    {
        super();
        this.owner = owner;
        this.path = path;
        this.action = action;
        buildProgrammaticName();
    }

    public Permission()
    {
    }

    public Permission(String programmaticName)
    {
        this.programmaticName = programmaticName;
    }

    /**
     * Turns a null or empty owner into CORE_OWNER and stores it back in the field, so new
     * Permission(null, "users", "read") gets owner "core" and name "core.users.read".
     */
    private void buildProgrammaticName()
    {
        StringBuilder permStatement = new StringBuilder();

        if (owner == null || owner.isEmpty())
        {
            owner = CORE_OWNER;
        }
        permStatement.append(owner);
        permStatement.append(".");
        permStatement.append(path);
        permStatement.append(".");
        permStatement.append(action);
        programmaticName = permStatement.toString();
    }

    public String getFilter()
    {
        return filter;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * Parses the name only while owner is null; the parse also overwrites path and action with
     * whatever tokens it finds.
     */
    public String getOwner()
    {
        if (this.owner == null)
        {
            processProgrammaticName();
        }
        return this.owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getPath()
    {
        if (this.path == null)
        {
            processProgrammaticName();
        }
        return this.path;
    }

    /**
     * StringTokenizer skips empty tokens, so "a..b" yields owner "a", path "b" and action null;
     * missing tokens give null, tokens after the third are dropped, and a null name leaves all
     * three fields as they were.
     */
    private void processProgrammaticName()
    {
        if (this.programmaticName != null)
        {
            StringTokenizer tokens = new StringTokenizer(this.programmaticName, ".");
            this.owner = tokens.hasMoreElements() ? tokens.nextToken() : null;
            this.path = tokens.hasMoreElements() ? tokens.nextToken() : null;
            this.action = tokens.hasMoreElements() ? tokens.nextToken() : null;
        }
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getAction()
    {
        if (this.action == null)
        {
            processProgrammaticName();
        }
        return this.action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    @JsonProperty("programmaticName")
    public String getProgrammaticName()
    {
        return programmaticName;
    }

    /**
     * Changing the name leaves owner, path and action untouched, so parts already set or parsed
     * are not refreshed from the new name.
     */
    @JsonProperty("programmaticName")
    public void setProgrammaticName(String programmaticName)
    {
        this.programmaticName = programmaticName;
    }
}
