/*
 * Keeps the open WebSocket sessions in a static list and pushes JSON topic messages to one session
 * chosen by id; incoming text is only logged. On connect, each session is wrapped in a
 * ConcurrentWebSocketSessionDecorator and added. On transport error or close, it is removed by id
 * and every topic listener record stored under that session id is deleted through the
 * wstopiclisteners domain service. Because the list is static, publishMessage and sessionExists
 * work without a handler reference.
 */
package com.valtarex.mtp.core.websocket.handler;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.util.FilterUtils;
import com.valtarex.mtp.core.websocket.WebSocketConstants;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.ConcurrentWebSocketSessionDecorator;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class TafWebSocketHandler extends TextWebSocketHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(TafWebSocketHandler.class);
	/**
	 * CopyOnWriteArrayList lets the send and lookup loops iterate a snapshot while connects and
	 * cleanups change the list.
	 */
	private static final List<WebSocketSession> clients = new CopyOnWriteArrayList<>();
	/**
	 * Limits handed to the decorator: a send may take up to 20,000 ms, and up to 8,000 bytes may
	 * be buffered while another send is in progress.
	 */
	private static final int SEND_TIME_LIMIT = 20 * 1000;
	private static final int BUFFER_SIZE_LIMIT = 8 * 1000;

    @Autowired
    private DomainServiceFactory serviceFactory;
    
    @Override
    public void handleTextMessage(WebSocketSession session, TextMessage message) {
    	// incoming messages are not supported, only logged
    	LOGGER.error("Invalid Websocket Message Recieved SocketId: {} Message: {}", session.getId(), message.toString());
    }
    
    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
    	LOGGER.info("WebSocket Connected. SessionId: {}", session.getId());
    	// The decorator lets several threads call sendMessage on the same session by serializing
    	// their sends.
    	clients.add(new ConcurrentWebSocketSessionDecorator(session, SEND_TIME_LIMIT, BUFFER_SIZE_LIMIT));
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
    	LOGGER.info("WebSocket Transport Error. SessionId: {}", session.getId());
    	cleanupSession(session);
    }
    
    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
    	LOGGER.info("WebSocket Closed. SessionId: {} Status: {}", session.getId(), closeStatus.toString());
    	cleanupSession(session);
    }
    
    /**
     * Matching ignores case and skips closed sessions, so a closed session still in the list gives
     * false.
     */
    public static boolean sessionExists(String wsSessionId) {
    	LOGGER.info("Checking if Websocket Session {} Exists", wsSessionId);
    	for(WebSocketSession client: clients) {
    		if(client.isOpen() && client.getId().equalsIgnoreCase(wsSessionId)) {
    			LOGGER.info("Websocket Session {} found", wsSessionId);
    			return true;
    		}
    	}
    	LOGGER.info("Websocket Session {} DOES NOT Exist", wsSessionId);
    	return false;
    }
    
    /**
     * Sends a packet shaped as {PACKET_COMMAND: COMMAND_PUBLISH_TOPIC, PACKET_BODY:
     * {PUBLISH_TOPIC_TOPIC: topicName, PUBLISH_TOPIC_MESSAGE: message}}, serialized to a text
     * frame.
     */
    public static void publishMessage(String topicName, String wsSessionId, JsonNode message) {
        ObjectNode body = JsonUtil.createObjectNode();
        body.set(WebSocketConstants.PUBLISH_TOPIC_TOPIC, new TextNode(topicName));
        body.set(WebSocketConstants.PUBLISH_TOPIC_MESSAGE, message);
        ObjectNode command = JsonUtil.createObjectNode();
        command.set(WebSocketConstants.PACKET_COMMAND, new TextNode(WebSocketConstants.COMMAND_PUBLISH_TOPIC));
        command.set(WebSocketConstants.PACKET_BODY, body);
        
    	sendMessageToClient(wsSessionId, new TextMessage(command.toString()));
    }
    
	/**
	 * Sends to every open session whose id matches; an IOException for one client is logged and
	 * the loop goes on, so callers never see a failure. When nothing matches, nothing is sent.
	 */
	private static void sendMessageToClient(String wsSessionId, TextMessage message) { 
	    for(WebSocketSession client: clients) {
		    LOGGER.trace("Client: " + client.getId());
		    try {
			    if (client.isOpen() && client.getId().equalsIgnoreCase(wsSessionId)) {
				    LOGGER.info("WebSocket Sending Message to Session: {} Payload: {}", wsSessionId, message.getPayload());
				    client.sendMessage(message); 
			    }
		    } catch(IOException e) {
		    	LOGGER.error("IO Error Sending Message to Client", e);
		    }
		}
	}

	
	/**
	 * Runs on both transport error and close, so it may run twice for one session; removeIf does
	 * nothing when the id is already gone.
	 */
	private void cleanupSession(WebSocketSession session) {
		LOGGER.info("Cleanup Session. SessionId: {}", session.getId());
        // clients holds decorators, so match by session id
        clients.removeIf(client -> client.getId().equals(session.getId()));
        // Delete the topic listeners registered for this session
        DomainService service = serviceFactory.get(WebSocketConstants.WEBSOCKET_TOPIC_LISTENERS_PATH);
        // getStringFilter quotes and escapes the session id, giving a query such as {wsSessionId:
        // 'abc' }; each matching record is passed to cleanListener.
        service.forEach(FilterUtils.getStringFilter(WebSocketConstants.WSTOPICLISTENERS_SESSION_ID, session.getId()), 
        		listener -> cleanListener(service, listener));
	}
	
	private void cleanListener(DomainService service, JsonNode listener) {
		// Expects each listener record to carry an _id field; get returns null when it is absent,
		// and asText would then throw.
		String listenerId = listener.get(WebSocketConstants.WSTOPICLISTENERS_ID).asText();
		LOGGER.info("Deleting WebSocket Listener {}", listenerId);
		service.delete(listenerId);
	}
}
