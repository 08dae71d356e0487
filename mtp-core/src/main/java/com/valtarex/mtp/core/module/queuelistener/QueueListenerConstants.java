/*
 * String keys shared by the queue listener code: the domain path used to look up listener records
 * and their metadata, and the JSON field names read from each listener definition, including the
 * two handler fields run when an item is added or removed.
 */
package com.valtarex.mtp.core.module.queuelistener;

public class QueueListenerConstants {

    private QueueListenerConstants() {
    }
    /** The Constant QUEUE_LISTENER_PATH. */
    public static final String QUEUE_LISTENER_PATH = "queuelisteners";
    
    public static final String QUEUE_ID = "id";
    
    public static final String QUEUE_ID_FIELD = "_id";
    
    public static final String QUEUE_LISTENER_NAME = "name";
    
    public static final String QUEUE_LISTENER_QUEUE_NAME = "queueName";
    
    public static final String QUEUE_LISTENER_OWNER = "owner";
    
    public static final String QUEUE_LISTENER_LOCAL = "local";
    
    public static final String QUEUE_LISTENER_ENTRY_ADDED = "onQueueEntryAdded";
    
    public static final String QUEUE_LISTENER_ENTRY_REMOVED = "onQueueEntryRemoved";

}
