package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.websocket.WebSocketConstants;
import com.valtarex.mtp.core.websocket.handler.TafWebSocketHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * Serves the topic push of TafWebSocketHandler at /ws, over SockJS: a client names its session in
 * the URL (/ws/{server}/{session}/websocket), and that session id is the wsSessionId of its
 * wstopiclisteners records.
 */
@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Bean
    public TafWebSocketHandler tafWebSocketHandler() {
        return new TafWebSocketHandler();
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        registry.addHandler(tafWebSocketHandler(), WebSocketConstants.WEBSOCKET_PATH).withSockJS();
    }
}
