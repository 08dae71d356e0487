/*
 * Holds the string keys used for queue definitions in JSON: the "queues" storage path, the id,
 * name and owner fields, and keys for sizing, backups, the queue store, item schema, parameters
 * and poll timeout.
 */
package com.valtarex.mtp.core.module.queue;

public class QueueConstants {

   /**
    * The private constructor keeps this constants holder from being instantiated.
    */
   private QueueConstants() {
   }

   public static final String QUEUE_PATH = "queues";
   public static final String QUEUE_ID = "id";
   public static final String QUEUE_NAME = "name";
   public static final String QUEUE_OWNER = "owner";

   public static final String QUEUE_MAX_SIZE = "maxSize";
   public static final String QUEUE_BACKUP_COUNT = "backupCount";
   public static final String QUEUE_ASYNC_BACKUP_COUNT = "asyncBackupCount";
   public static final String QUEUE_EMPTY_QUEUE_TTL = "emptyQueueTtl";

   public static final String QUEUE_STORE = "queueStore";
   public static final String QUEUE_STORE_ENABLED = "enabled";
   public static final String QUEUE_STORE_BINARY = "binary";
   public static final String QUEUE_STORE_MEMORY_LIMIT = "memoryLimit";
   public static final String QUEUE_STORE_BULK_LOAD = "bulkLoad";

   public static final String QUEUE_ITEM_SCHEMA_ID = "queueItemSchemaId";
   public static final String QUEUE_PARAM_DATA = "parameter";
   public static final String QUEUE_POLL_TIMEOUT = "timeout";

}
