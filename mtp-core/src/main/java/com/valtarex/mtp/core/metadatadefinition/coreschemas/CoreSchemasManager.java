/*
 * Installs and replaces the core schemas at runtime. reset reloads both schemas into
 * CoreSchemasInMemStorage and rebuilds the shared core MetaDataDefinition and its
 * DefaultGenericRepository in CoreMetaDataDefAndRepo. swapCoreSchema applies the new schema in
 * memory, deletes the raw schema under the core id and stores the new one in the coreschemas
 * collection. It also creates the schema as a metadata definition through the internal domain
 * service, then calls reset. swapManagedElementSchema only stores the schema and calls reset.
 */
package com.valtarex.mtp.core.metadatadefinition.coreschemas;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.support.DataAccessDelegator;
import com.valtarex.mtp.core.generic.data.repository.support.DefaultGenericRepository;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.metadatadefinition.RawSchemaDelete;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.schema.SchemaUtils;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CoreSchemasManager {

        private static final Logger LOGGER = LoggerFactory.getLogger(CoreSchemasManager.class);

        @Autowired
        private SchemaValidator schemaValidator;

        @Autowired
        private DomainServiceFactoryInternal domainServiceFactory;

        @Autowired
        private CoreSchemasRepository repo;

        @Autowired
        private DataAccessDelegator delegator;

        @Autowired
        private RawSchemaDelete rawSchemaDelete;

        @Autowired
        private SchemaUtils schemaUtils;

        @Autowired
        private CoreSchemasInMemStorage coreSchemasInMemStorage;

        @Autowired
        private CoreMetaDataDefAndRepo coreMetaDataDefAndRepo;


        /**
         * Call this before the core repository is used. Until it runs, CoreMetaDataDefAndRepo
         * holds null.
         */
        public void reset() {
                coreSchemasInMemStorage.initCoreSchemas();
                useCoreSchema(coreSchemasInMemStorage.getCoreSchema());
        }

        public void swapCoreSchema(JsonNode coreSchema) {
                LOGGER.debug("About to swap the core schema");

                coreSchemasInMemStorage.setCoreSchema(coreSchema);
                useCoreSchema(coreSchema);

                // This literal equals getCoreSchemaId(), so the entry removed is the one rewritten
                // in the next step.
                rawSchemaDelete.deleteSchemaById("http://valtarex.com/schemas/core-schema-v1");

                repo.setSchema(coreSchemasInMemStorage.getCoreSchemaId(), coreSchema.toString());
                // A deep copy is passed, so the node held in memory and the node given to create
                // are separate objects.
                saveMainMetaDataDefinition(JsonUtil.deepCopyJsonNode(coreSchema));

                // reset reads the store first, so the definition is rebuilt from the schema string
                // just saved.
                reset();
        }

        private void useCoreSchema(JsonNode schema) {

                // The definition pairs the raw schema with the merged schema that
                // adjustMergedSchema produces.
                coreMetaDataDefAndRepo.setCoreMetaDataDefinition(
                                new MetaDataDefinition(schema, schemaUtils.adjustMergedSchema(schema)));
                // This must come after the definition is set, because it reads that definition
                // back to build the repository.
                coreMetaDataDefAndRepo.setCoreMetaDataDefinitionRepository(new DefaultGenericRepository(coreMetaDataDefAndRepo.getCoreMetaDataDefinition(),
                                delegator, schemaValidator));
        }


        public void swapManagedElementSchema(JsonNode schema) {

                // Memory is not updated directly here; reset picks the new schema up from the
                // store.
                repo.setSchema(coreSchemasInMemStorage.getManagedElementSchemaId(), schema.toString());
                reset();
        }


        private void saveMainMetaDataDefinition(JsonNode schema) {

                domainServiceFactory.getInternal("metadatadefinitions").create(schema);
        }

}
