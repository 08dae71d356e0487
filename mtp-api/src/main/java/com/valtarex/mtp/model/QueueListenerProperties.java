/*
 * Holds string constants for the QueueListener entity name and its six property names, including
 * onQueueEntryAdded and onQueueEntryRemoved.
 */
package com.valtarex.mtp.model;

public abstract class QueueListenerProperties
{
  public static final String ENTITY_NAME = "QueueListener";

  public static final String NAME = "name";

  public static final String OWNER = "owner";

  public static final String QUEUE_NAME = "queueName";

  public static final String LOCAL = "local";

  public static final String ON_QUEUE_ENTRY_ADDED = "onQueueEntryAdded";

  public static final String ON_QUEUE_ENTRY_REMOVED = "onQueueEntryRemoved";

  protected QueueListenerProperties()
  {
  }
}
