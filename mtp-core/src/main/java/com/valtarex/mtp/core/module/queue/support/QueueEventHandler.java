/*
 * Ties the queue record lifecycle to the live queues: after a record is created, updated or
 * deleted, the record is handed to QueueService. Before an update, missing settings are filled in
 * place from the defaults declared in the merged schema of the "queues" metadata definition. The
 * top-level sizes and TTL are filled first, then the queueStore sub-object. The before-create and
 * before-delete hooks pass data through unchanged.
 */
package com.valtarex.mtp.core.module.queue.support;

import com.valtarex.mtp.core.generic.handlers.OnAfterCreate;
import com.valtarex.mtp.core.generic.handlers.OnAfterDelete;
import com.valtarex.mtp.core.generic.handlers.OnAfterUpdate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeDelete;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.module.queue.QueueService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("queueEventHandler")
public class QueueEventHandler implements
        OnBeforeCreate, OnAfterCreate,
        OnBeforeUpdate, OnAfterUpdate,
        OnBeforeDelete, OnAfterDelete{

    @Autowired
    QueueService queueService;

    @Autowired
    private MetaDataDefinitionRepository metaDataDefinitionRepository;

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
       return dataIn;
    }

    @Override
    public JsonNode onAfterCreate(JsonNode dataIn) {
        // The created record goes to QueueService as received; no defaults are filled on this
        // path, only on update.
        queueService.createQueue(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeUpdate(JsonNode dataIn) {
        // Each default is read from properties.<field>.default of this schema; a field with no
        // declared default reads as a MissingNode, so asInt() gives 0 and asBoolean() gives false.
        MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath("queues");

        // Only an absent key counts as missing; a key present with JSON null is kept. The casts
        // require the update payload to be an ObjectNode, which is changed in place and also
        // returned.
        if (dataIn.get("maxSize") == null){
            int maxValue = metaDataDefinition.getMergedSchema().path("properties").path("maxSize").path("default").asInt();
            ((ObjectNode)dataIn).set("maxSize", IntNode.valueOf(maxValue));
        }
        if (dataIn.get("backupCount") == null){
            int backupCount = metaDataDefinition.getMergedSchema().path("properties").path("backupCount").path("default").asInt();
            ((ObjectNode)dataIn).set("backupCount", IntNode.valueOf(backupCount));
        }
        if (dataIn.get("asyncBackupCount") == null){
            int asyncBackupCount = metaDataDefinition.getMergedSchema().path("properties").path("asyncBackupCount").path("default").asInt();
            ((ObjectNode)dataIn).set("asyncBackupCount", IntNode.valueOf(asyncBackupCount));
        }
        if (dataIn.get("emptyQueueTtl") == null){
            int emptyTtl = metaDataDefinition.getMergedSchema().path("properties").path("emptyQueueTtl").path("default").asInt();
            ((ObjectNode)dataIn).set("emptyQueueTtl", IntNode.valueOf(emptyTtl));
        }

        return setQueueStoreDefaultSettings(dataIn, metaDataDefinition);
    }

    @Override
    public JsonNode onAfterUpdate(JsonNode dataIn) {
        queueService.updateQueue(dataIn);
        return dataIn;
    }

    @Override
    public JsonNode onBeforeDelete(JsonNode dataIn) {
        return dataIn;
    }

    @Override
    public JsonNode onAfterDelete(JsonNode dataIn) {
        queueService.deleteQueue(dataIn);
        return dataIn;
    }

    /**
     * Creates an empty queueStore when absent, then fills each of enabled, binary, memoryLimit and
     * bulkLoad that is missing. For example, suppose an update has no queueStore and the schema
     * defaults are enabled true and memoryLimit 1000. It then ends with a queueStore holding
     * enabled true, memoryLimit 1000 and the schema defaults for binary and bulkLoad.
     */
    private JsonNode setQueueStoreDefaultSettings(JsonNode dataIn, MetaDataDefinition metaDataDefinition){
        if (dataIn.get("queueStore") == null){
            ((ObjectNode)dataIn).putObject("queueStore");
        }

        // This is the same object that dataIn.get("queueStore") returns below, including one just
        // created; an existing queueStore must be a JSON object for the casts.
        JsonNode queueStoreNode = dataIn.get("queueStore");

        if (queueStoreNode.get("enabled") == null){
            Boolean enabled = metaDataDefinition.getMergedSchema().path("properties").path("queueStore").path("properties").path("enabled").path("default").asBoolean();
            ((ObjectNode)dataIn.get("queueStore")).set("enabled", BooleanNode.valueOf(enabled));
        }

        if (queueStoreNode.get("binary") == null){
            Boolean binary = metaDataDefinition.getMergedSchema().path("properties").path("queueStore").path("properties").path("binary").path("default").asBoolean();
            ((ObjectNode)dataIn.get("queueStore")).set("binary", BooleanNode.valueOf(binary));
        }

        if (queueStoreNode.get("memoryLimit") == null){
            int memoryLimit = metaDataDefinition.getMergedSchema().path("properties").path("queueStore").path("properties").path("memoryLimit").path("default").asInt();
            ((ObjectNode)dataIn.get("queueStore")).set("memoryLimit", IntNode.valueOf(memoryLimit));
        }

        if (queueStoreNode.get("bulkLoad") == null){
            int bulkLoad = metaDataDefinition.getMergedSchema().path("properties").path("queueStore").path("properties").path("bulkLoad").path("default").asInt();
            ((ObjectNode)dataIn.get("queueStore")).set("bulkLoad", IntNode.valueOf(bulkLoad));
        }

        return dataIn;
    }

}
