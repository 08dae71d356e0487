/*
 * Pairs a service path with a filter string in a plain serializable bean; the no-argument
 * constructor leaves both fields null, and the setters fill them after construction.
 */
package com.valtarex.mtp.core.security.authorization;

import java.io.Serializable;

public class CgaFilter implements Serializable
{
    private String servicePath;
    private String filter;

    public CgaFilter(String servicePath, String filter)
    {
        this.servicePath = servicePath;
        this.filter = filter;
    }

    public CgaFilter()
    {
    }

    public String getServicePath()
    {
        return servicePath;
    }

    public void setServicePath(String servicePath)
    {
        this.servicePath = servicePath;
    }

    public String getFilter()
    {
        return filter;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }
}
