/*
 * Read access to the loaded core and managed-element schemas.
 */
package com.valtarex.mtp.core.metadatadefinition.coreschemas;

import com.fasterxml.jackson.databind.JsonNode;

public interface CoreSchemasCache {

        JsonNode getCoreSchema();
        JsonNode getManagedElementSchema();
}
