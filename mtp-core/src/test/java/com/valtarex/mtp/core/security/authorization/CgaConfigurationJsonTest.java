/*
 * Checks that the builtinroles section of a file data loader descriptor is read into a
 * CgaConfiguration, made of a permissions list and defined roles that each pair a role object with
 * the permissions it grants. A configuration without these sections reads as two empty lists.
 */
package com.valtarex.mtp.core.security.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.dataloader.FileDataLoaderDescriptor;

import org.junit.Test;

public class CgaConfigurationJsonTest {

    @Test
    public void builtinRolesOfALoaderDescriptorAreRead() throws Exception {
        // Under builtinroles, permissions feeds getPermissions and roles feeds getDefinedRoles.
        FileDataLoaderDescriptor descriptor = JsonUtil.toValueType(JsonUtil.toJsonNode(
            "{\"builtinroles\":{\"permissions\":[{\"programmaticName\":\"app.reports.read\",\"category\":\"Reports\"}],"
                + "\"roles\":[{\"role\":{\"name\":\"Viewer\",\"programmaticName\":\"app.viewer\",\"category\":\"App\"},"
                + "\"permissions\":[{\"programmaticName\":\"app.reports.read\"}]}]}}"), FileDataLoaderDescriptor.class);

        CgaConfiguration cga = descriptor.getCgaConfiguration();
        assertEquals("app.reports.read", cga.getPermissions().get(0).getProgrammaticName());
        // A defined role names its permissions by programmaticName only.
        CgaConfiguration.DefinedRole definedRole = cga.getDefinedRoles().get(0);
        assertEquals("app.viewer", definedRole.getRole().getProgrammaticName());
        assertEquals("app.reports.read", definedRole.getPermissions().get(0).getProgrammaticName());
        // Writing the role back to JSON keeps its name field.
        assertEquals("Viewer", JsonUtil.toJsonNode(definedRole.getRole()).path("name").asText());
    }

    @Test
    public void missingSectionsInstallNothing() throws Exception {
        // Missing keys give empty lists rather than null, so a loader without roles installs
        // nothing.
        CgaConfiguration cga = JsonUtil.toValueType(JsonUtil.toJsonNode("{}"), CgaConfiguration.class);
        assertTrue(cga.getPermissions().isEmpty() && cga.getDefinedRoles().isEmpty());
    }
}
