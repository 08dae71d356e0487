/*
 * Engine resource read from JSON with its address and communication status. It can also probe
 * reachability by opening a TCP connection to its address and port. fromJsonNode fills id, name,
 * address and status but not port. A parsed engine therefore keeps port 0 unless it came from the
 * two-argument constructor.
 */
package com.valtarex.taf.plugin.rdum.commons.models;

import com.valtarex.taf.plugin.rdum.commons.enums.CommunicationStatus;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Class representing an engine resource in the RDUM software
 */
public final class EngineModel extends BaseModel {

    /**
     * Socket.connect reads this timeout in milliseconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 30;

    private String ipString;
    private int port;

    public String getIpString() {
        return ipString;
    }

    public int getPort() {
        return port;
    }

    public EngineModel() {
    }

    public EngineModel(String ipString, int port) {
        this.ipString = ipString;
        this.port = port;
    }

    public static EngineModel fromJsonNode(JsonNode dataIn) {
        EngineModel result = new EngineModel();
        result.id = dataIn.get("_id").asText();
        result.name = dataIn.get("name").asText();
        result.ipString = dataIn.path("identification").get("address").asText();
        JsonNode status = dataIn.path("status").path("communicationStatusActual");

        if (!status.isMissingNode()) {
            String statusString = status.asText();
            result.communicationStatus = CommunicationStatus.valueOf(statusString);
        }

        return result;
    }

    public boolean isCommunicationStatusChanged(CommunicationStatus newCommStatus) {
        // The new status is stored as well as compared, so two calls with NotCommunicating return
        // true and then false.
        boolean isChanged = communicationStatus != newCommStatus;
        communicationStatus = newCommStatus;
        return isChanged;
    }

    public boolean isConnected() {
        boolean result = true;
        // Try-with-resources closes the socket right after a successful connect. Refused
        // connections and timeouts raise IOException, which gives false.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ipString, port), DEFAULT_CONNECT_TIMEOUT);
        } catch (IOException e) {
            result = false;
        }
        return result;
    }
}
