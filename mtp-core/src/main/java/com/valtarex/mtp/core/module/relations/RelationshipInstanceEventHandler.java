package com.valtarex.mtp.core.module.relations;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.mds.RelationConfiguration;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;

import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name. It runs before a relationship instance is created or
 * updated, and it aborts the request by throwing unless both ends of the relationship exist.
 * After the instance is stored, it writes the ids of both ends as ObjectIds under _sourceId and
 * _targetId, the fields that the related-objects query joins on.
 */
@Component("relationshipInstanceEventHandler")
public class RelationshipInstanceEventHandler implements OnBeforeCreate, OnBeforeUpdate, OnAfterCreate, OnAfterUpdate {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelationshipInstanceEventHandler.class);
    private static final String TARGET_ID = "targetId";
    private static final String SOURCE_ID = "sourceId";

    /**
     * Defines the injected {@link MetaDataDefinitionService} instance.
     */
    MetaDataDefinitionService metaDataDefinitionService;

    /**
     * Defines the injected {@link DomainServiceFactoryInternal} instance.
     */
    DomainServiceFactoryInternal serviceFactory;

    @Autowired
    GenericRepositoryFactory repositoryFactory;

    /**
     * Constructs the {@link RelationshipInstanceEventHandler} using the constructor dependency injection method.
     * 
     * @param metaDataDefinitionService <code>MetaDataDefinitionService</code>
     *            Defines the injected {@link MetaDataDefinitionService} instance.
     * @param serviceFactory <code>DomainServiceFactoryInternal</code>
     *            Defines the injected {@link DomainServiceFactoryInternal} instance.
     */
    @Autowired
    public RelationshipInstanceEventHandler(MetaDataDefinitionService metaDataDefinitionService, DomainServiceFactoryInternal serviceFactory) {
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.serviceFactory = serviceFactory;
    }

    /**
     * Both hooks return the input unchanged. They only validate; the only effect of a failed check
     * is the exception.
     */
    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
        verifyRelationships(dataIn, true);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        verifyRelationships(dataIn, false);
        return dataIn;
    }

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        writeJoinIds(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onAfterUpdate(JsonNode dataIn) {
        writeJoinIds(dataIn);
        return dataIn;
    }

    private void writeJoinIds(JsonNode data) {
        if (!data.hasNonNull("_type")) {
            return;
        }
        String path = this.metaDataDefinitionService.getServiceByModelType(data.get("_type").asText()).getServiceConfiguration().getPath();
        String idProperty = this.serviceFactory.getInternal(path).getIdProperty();
        Filter filter = FilterUtils.getSimpleFilter(idProperty, "{ $oid: '" + data.get(idProperty).asText() + "' }");
        GenericRepository repository = this.repositoryFactory.getGenericRepositoryByPath(path);
        repository.setResourceProperty(filter, "_" + SOURCE_ID, new ObjectId(data.get(SOURCE_ID).asText()));
        repository.setResourceProperty(filter, "_" + TARGET_ID, new ObjectId(data.get(TARGET_ID).asText()));
    }

    /**
     * Verifies the source and target objects exist.
     * 
     * @param data <code>JsonNode</code>
     *            The request model object for the relationship instance.
     * @param isCreate <code>boolean</code>
     *            Flag indicating whether the verification is for a create or a not.
     */
    private void verifyRelationships(JsonNode data, boolean isCreate) {

        // Input without a non-null "_type" passes through unchecked, so the existence checks apply
        // only when the model type is known.
        if (data.hasNonNull("_type")) {

            final String modelType = data.get("_type").asText();

            // Retrieve the model definition for the relationship instance to get its relation configuration.
            final MetaDataDefinitionData modelDefinitionData = this.metaDataDefinitionService.getServiceByModelType(modelType);

            // A model type with no definition is reported as an internal server error rather than
            // as a client error.
            if (null == modelDefinitionData) {
                LOGGER.error("Model Definition for model type '{}' does not exist. ", modelType);
                throw new MtpCoreRuntimeException(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
            }

            // The relation configuration supplies the service path of each end. The source is
            // checked before the target, so if both are missing, the source check is the one that
            // fails.
            final RelationConfiguration relationConfiguration = modelDefinitionData.getServiceConfiguration().getRelationConfiguration();

            // Verify the source object exists
            if (!this.endpointExists(relationConfiguration.getSourcePath(), data.get(SOURCE_ID).asText())) {
                LOGGER.info("Target object with this ID does not exists!");
                // The error code depends only on isCreate. The same code is raised whether the
                // source or the target is missing.
                throw new MtpCoreRuntimeException(isCreate ? MtpCoreError.SERVICE_UNABLE_TO_CREATE_RELATIONSHIP
                        : MtpCoreError.SERVICE_UNABLE_TO_UPDATE_RELATIONSHIP);
            }

            // Verify the target object exists
            if (!this.endpointExists(relationConfiguration.getTargetPath(), data.get(TARGET_ID).asText())) {
                LOGGER.info("Source object with this ID does not exists!");
                throw new MtpCoreRuntimeException(isCreate ? MtpCoreError.SERVICE_UNABLE_TO_CREATE_RELATIONSHIP
                        : MtpCoreError.SERVICE_UNABLE_TO_UPDATE_RELATIONSHIP);
            }

        }

    }

    /**
     * Verifies the endpoint exists for the specified <code>path</code> and instance <code>id</code>.
     * 
     * @param path <code>String</code>
     *            The endpoint definition <code>path</code> for the relationship instance (source or target)
     * @param id <code>String</code>
     *            The key identifier of the source or target object.
     * @return <code>boolean</code>
     *         <code>true</code> if the endpoint exists; otherwise, <code>false</code>.
     */
    private boolean endpointExists(String path, String id) {

        // A null path means the configuration has no path for this end. It is reported as an
        // invalid relationship path, not as a missing object.
        if (null == path) {
            LOGGER.info("Invalid Path!");
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_INVALID_RELATIONSHIP_PATH);
        }

        final DomainService service = this.serviceFactory.getInternal(path);

        // Only a missing service throws here. An unknown id under a known service returns false,
        // so the caller can choose the create or update error.
        if (null != service) {
            return service.exists(id);
        } else {
            LOGGER.error("Service : '{}' does not exist. ", path);
            throw new MtpCoreRuntimeException(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

}
