package com.valtarex.mtp.stubs.mongo;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.h2.H2Backend;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for the MongoDB server, which this machine does not have: serves the MongoDB wire
 * protocol of mongo-java-server on 127.0.0.1.
 * <p>
 * Arguments: the port (27017 when none is given) and, optionally, an H2 database file that keeps
 * the data across restarts; without it the data lives in memory.
 */
public final class MongoStandIn {

    private MongoStandIn() {
    }

    public static MongoServer start(int port, String dataFile) {
        MongoBackend backend = dataFile == null ? new MemoryBackend() : new H2Backend(dataFile);
        MongoServer server = new MongoServer(backend);
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = start(port, args.length > 1 ? args[1] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
        Thread.currentThread().join();
    }
}
