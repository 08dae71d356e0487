/*
 * Checks how Permission joins owner, path and action into one programmatic name, and splits that
 * name back when Jackson reads it.
 */
package com.valtarex.mtp.core.security.authorization;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.junit.Test;

public class PermissionTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void aPermissionOfNoOwnerBelongsToTheCore() throws IOException {
        Permission permission = new Permission(null, "users", "read");

        assertEquals("core.users.read", permission.getProgrammaticName());
        // The expected JSON holds only programmaticName, so owner, path and action are not written
        // as fields of their own.
        assertEquals("{\"programmaticName\":\"core.users.read\"}", mapper.writeValueAsString(permission));
    }

    @Test
    public void aStoredPermissionIsSplitIntoOwnerPathAndAction() throws IOException {
        // The test expects the unknown other key to be ignored and the name split at its dots into
        // owner, path and action.
        Permission permission = mapper.readValue(
                "{\"programmaticName\":\"plugin.devices.delete\",\"filter\":\"{}\",\"other\":1}", Permission.class);

        assertEquals("plugin", permission.getOwner());
        assertEquals("devices", permission.getPath());
        assertEquals("delete", permission.getAction());
        assertEquals("{}", permission.getFilter());
    }
}
