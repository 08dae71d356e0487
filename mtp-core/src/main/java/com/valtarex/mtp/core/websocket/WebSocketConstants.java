package com.valtarex.mtp.core.websocket;

public class WebSocketConstants {
    //WebSocket
    public static final String WEBSOCKET_PATH = "/ws";
    public static final String WEBSOCKET_TOPIC_LISTENERS_PATH = "wstopiclisteners";
    //WebSocket Packet
    public static final String PACKET_COMMAND = "command";
    public static final String PACKET_BODY = "body";
    //WebSocket Commands
    public static final String COMMAND_PUBLISH_TOPIC = "pubishTopic";
      //publishTopic
      public static final String PUBLISH_TOPIC_TOPIC = "topic";
      public static final String PUBLISH_TOPIC_MESSAGE = "message";
    //WebSocket Listener Object Fields
    public static final String WSTOPICLISTENERS_ID = "_id";
    public static final String WSTOPICLISTENERS_SESSION_ID = "wsSessionId";
    public static final String WSTOPICLISTENERS_TOPIC_NAME = "topicName";

	
	private WebSocketConstants() {
        // private constructor in order to hide implicit public one
    }
}
