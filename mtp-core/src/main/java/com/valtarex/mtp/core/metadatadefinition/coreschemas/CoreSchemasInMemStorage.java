/*
 * Keeps the core schema and the managed-element schema in memory. initCoreSchemas loads each one
 * from the coreschemas store by its fixed id, and the file loader's latest version is used for any
 * schema still unset. The setters ignore null, so a loaded schema can be replaced but never
 * cleared. Both getters return null until initCoreSchemas has run.
 */
package com.valtarex.mtp.core.metadatadefinition.coreschemas;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.upgrader.core.CoreSchemasFileLoader;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CoreSchemasInMemStorage implements CoreSchemasCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(CoreSchemasInMemStorage.class);

    @Autowired
    CoreSchemasRepository repo;

    @Autowired
    private CoreSchemasFileLoader loader;

    private JsonNode coreSchema;
    private JsonNode managedElementSchema;


    public void initCoreSchemas() {

        // The stored copy is read first, so a schema saved by a swap is used ahead of the file
        // version.
        initCoreSchemasFromDB();
        // This is null only when neither the store nor an earlier call supplied a schema. A value
        // from a previous call is kept, so the file version does not overwrite it.
        if (coreSchema == null)
            setCoreSchema(loader.getLatestCoreSchema());

        if (managedElementSchema == null)
            setManagedElementSchema(loader.getLatestManagedElementSchema());
    }

    private void initCoreSchemasFromDB() {

        // Any failure is logged and swallowed. If the core read throws, the managed-element read
        // is skipped and both schemas fall back to the file loader if they are unset.
        try {
            String dbCoreSchema = repo.getSchemaById(getCoreSchemaId());
            setCoreSchema(dbCoreSchema == null ? null : JsonUtil.toJsonNode(dbCoreSchema));
            String dbManagedElementSchema = repo.getSchemaById(getManagedElementSchemaId());
            setManagedElementSchema(dbManagedElementSchema == null ? null : JsonUtil.toJsonNode(dbManagedElementSchema));
        } catch (Exception e) {
            LOGGER.error("Unable to read core schemas from DB", e);
        }
    }


    public String getManagedElementSchemaId() {
        return "http://valtarex.com/schemas/managed-element-schema-v1";
    }

    public String getCoreSchemaId() {
        return "http://valtarex.com/schemas/core-schema-v1";
    }

    @Override
    public JsonNode getCoreSchema() {
        return coreSchema;
    }

    public void setCoreSchema(JsonNode coreSchema) {
        // A null argument is a no-op, so the value already held stays in place.
        if (coreSchema != null)
            this.coreSchema = coreSchema;
    }

    @Override
    public JsonNode getManagedElementSchema() {
        return managedElementSchema;
    }

    public void setManagedElementSchema(JsonNode managedElementSchema) {
        if (managedElementSchema != null)
            this.managedElementSchema = managedElementSchema;
    }
}
