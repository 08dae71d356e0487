/*
 * Spring singleton that holds the current core MetaDataDefinition and the GenericRepository built
 * over it, shared by everyone who injects it. Both fields stay null until a setter runs.
 * CoreSchemasManager sets the definition first and then the repository built from it, so the pair
 * matches only after both calls.
 */
package com.valtarex.mtp.core.metadatadefinition.coreschemas;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;

import org.springframework.stereotype.Component;

@Component
public class CoreMetaDataDefAndRepo {

        private MetaDataDefinition coreMetaDataDefinition;
        /**
         * Built from coreMetaDataDefinition, so replacing one without the other leaves them out of
         * step.
         */
        private GenericRepository coreMetaDataDefinitionRepository;

        public MetaDataDefinition getCoreMetaDataDefinition() {
                return coreMetaDataDefinition;
        }

        public void setCoreMetaDataDefinition(MetaDataDefinition coreMetaDataDefinition) {
                this.coreMetaDataDefinition = coreMetaDataDefinition;
        }

        public GenericRepository getCoreMetaDataDefinitionRepository() {
                return coreMetaDataDefinitionRepository;
        }

        public void setCoreMetaDataDefinitionRepository(GenericRepository coreMetaDataDefinitionRepository) {
                this.coreMetaDataDefinitionRepository = coreMetaDataDefinitionRepository;
        }
}
