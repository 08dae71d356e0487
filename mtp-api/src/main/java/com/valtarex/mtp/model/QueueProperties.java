/*
 * Holds string constants for the Queue entity name and its nine property names, which cover size,
 * time to live, backup counts, timeout, store and item schema.
 */
package com.valtarex.mtp.model;

public abstract class QueueProperties
{
  public static final String ENTITY_NAME = "Queue";

  public static final String NAME = "name";

  public static final String OWNER = "owner";

  public static final String MAX_SIZE = "maxSize";

  /**
   * The value writes "Ttl" in camel case, so the key is "emptyQueueTtl", not "emptyQueueTTL".
   */
  public static final String EMPTY_QUEUE_TTL = "emptyQueueTtl";

  public static final String BACKUP_COUNT = "backupCount";

  public static final String ASYNC_BACKUP_COUNT = "asyncBackupCount";

  public static final String TIMEOUT = "timeout";

  public static final String QUEUE_STORE = "queueStore";

  public static final String QUEUE_ITEM_SCHEMA_ID = "queueItemSchemaId";

  protected QueueProperties()
  {
  }
}
