/*
 * Binds a descriptor's permissions and defined roles from JSON under CgaConfigurationProperties
 * keys. Each DefinedRole pairs one Role with the permissions it receives. Unknown keys are ignored
 * at both levels.
 */
package com.valtarex.mtp.core.security.authorization;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtarex.mtp.model.CgaConfigurationProperties;
import com.valtarex.mtp.model.CgaConfigurationProperties.DefinedRoleProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions and roles that an application or a data loader descriptor installs. Lists start
 * empty, so a missing section installs nothing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CgaConfiguration
{
    /**
     * The setter assigns without a null check, so a null from JSON or from setPermissions replaces
     * the empty list and callers then see null.
     */
    @JsonProperty(CgaConfigurationProperties.PERMISSIONS)
    private List<Permission> permissions = new ArrayList<>();
    @JsonProperty(CgaConfigurationProperties.ROLES)
    private List<DefinedRole> definedRoles = new ArrayList<>();

    public List<Permission> getPermissions()
    {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions)
    {
        this.permissions = permissions;
    }

    /**
     * The getter and setter repeat the ROLES key, so the JSON key follows that constant rather
     * than the field name definedRoles.
     */
    @JsonProperty(CgaConfigurationProperties.ROLES)
    public List<DefinedRole> getDefinedRoles()
    {
        return definedRoles;
    }

    @JsonProperty(CgaConfigurationProperties.ROLES)
    public void setDefinedRoles(List<DefinedRole> definedRoles)
    {
        this.definedRoles = definedRoles;
    }

    /**
     * A role and the permissions granted to it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DefinedRole
    {
        /**
         * Holds the role definition itself; it stays null when the entry has no role key.
         */
        @JsonProperty(DefinedRoleProperties.ROLE)
        private Role role;
        /**
         * Starts empty, so a role entry without a permissions key grants nothing.
         */
        @JsonProperty(DefinedRoleProperties.PERMISSIONS)
        private List<Permission> permissions = new ArrayList<>();

        public Role getRole()
        {
            return role;
        }

        public void setRole(Role role)
        {
            this.role = role;
        }

        public List<Permission> getPermissions()
        {
            return permissions;
        }

        public void setPermissions(List<Permission> permissions)
        {
            this.permissions = permissions;
        }
    }
}
