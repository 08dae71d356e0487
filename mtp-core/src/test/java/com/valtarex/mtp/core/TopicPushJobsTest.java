/*
 * Checks end to end, against the running TestServer, that a WebSocket client connected over the
 * SockJS transport receives topic pushes once a listener is registered under the session id the
 * client put in its URL. The single test runs in a strict order: create the topic, connect,
 * register the listener, publish, add and remove JSONPath filters, then close the socket and wait
 * for the server to drop the listener. Frames pass from the container's callback thread to the
 * test thread through a blocking queue, and every wait has a timeout, so a missing push fails the
 * test rather than hanging it.
 */
package com.valtarex.mtp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.Test;

/**
 * Topic messages pushed to a WebSocket client over SockJS, whose session id the client names.
 */
public class TopicPushJobsTest {

    private static final String API = "/api/rest/v1";

    @Test
    public void aWebSocketClientReceivesTheMessagesOfItsTopicThatPassItsFilter() throws Exception {
        String topic = TestServer.call("POST", API + "/topics", "{\"name\": \"pushed\", \"owner\": \"core\"}").createdId();
        // A session id with no open socket is refused with 400, so a listener can only be bound to
        // a live connection; this check runs before the client connects.
        assertEquals(400, TestServer.call("POST", API + "/wstopiclisteners", "{\"wsSessionId\": \"nosuchsocket\", \"topicName\": \"pushed\"}").status);

        // Filled on the WebSocket container's thread and drained on the test thread by poll with a
        // timeout; a null from poll means nothing arrived in time.
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        // The URL follows the SockJS WebSocket form server/session/websocket, with 000 as the
        // server part and testsocket as the session id that the listener registration later names.
        Session socket = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig config) {
                session.addMessageHandler(new MessageHandler.Whole<String>() {
                    @Override
                    public void onMessage(String frame) {
                        frames.add(frame);
                    }
                });
            }
        }, ClientEndpointConfig.Builder.create().build(), URI.create(TestServer.baseUrl().replace("http", "ws") + "/ws/000/testsocket/websocket"));
        // SockJS sends the open frame "o" first; waiting for it makes sure the server session
        // exists before the listener is registered against it.
        assertEquals("o", frames.poll(5, TimeUnit.SECONDS));

        // The returned listener id is used by the filter calls and by the final lookup.
        String listener = TestServer.call("POST", API + "/wstopiclisteners", "{\"wsSessionId\": \"testsocket\", \"topicName\": \"pushed\"}").createdId();
        assertEquals(201, TestServer.call("POST", API + "/topics/" + topic + "/publish", "{\"level\": 1}").status);
        String frame = frames.poll(5, TimeUnit.SECONDS);
        // The frame is also the assertion message, so a failure shows what arrived; it must
        // contain pubishTopic, the topic name and the payload field.
        assertTrue(frame, frame.contains("pubishTopic") && frame.contains("pushed") && frame.contains("level"));

        // Filters are named so that each can later be removed by name, and each holds a JSONPath
        // predicate on the payload.
        assertEquals(201, TestServer.call("POST", API + "/wstopiclisteners/" + listener + "/addfilter",
                "{\"filterName\": \"high\", \"jsonPathFilter\": \"$[?(@.level > 5)]\"}").status);
        assertEquals(201, TestServer.call("POST", API + "/wstopiclisteners/" + listener + "/addfilter",
                "{\"filterName\": \"low\", \"jsonPathFilter\": \"$[?(@.level < 2)]\"}").status);
        // With high (level above 5) and low (level below 2), level 2 passes neither and level 9
        // passes only high; the first frame polled must carry level 9, so level 2 is dropped and
        // one matching filter is enough.
        TestServer.call("POST", API + "/topics/" + topic + "/publish", "{\"level\": 2}");
        TestServer.call("POST", API + "/topics/" + topic + "/publish", "{\"level\": 9}");
        frame = frames.poll(5, TimeUnit.SECONDS);
        // The quotes appear backslash-escaped because the payload arrives as a JSON string inside
        // the SockJS frame.
        assertTrue(frame, frame.contains("\\\"level\\\":9"));

        // Only low remains, so level 9 now fails and level 1 passes; the next frame must carry
        // level 1.
        TestServer.call("POST", API + "/wstopiclisteners/" + listener + "/removefilter", "{\"filterName\": \"high\"}");
        TestServer.call("POST", API + "/topics/" + topic + "/publish", "{\"level\": 9}");
        TestServer.call("POST", API + "/topics/" + topic + "/publish", "{\"level\": 1}");
        frame = frames.poll(5, TimeUnit.SECONDS);
        assertTrue(frame, frame.contains("\\\"level\\\":1"));

        socket.close();
        // Closing the socket removes the listener asynchronously, so the listener is fetched up to
        // 50 times, 100 ms apart (about 5 seconds), until it reads 404.
        for (int i = 0; i < 50 && TestServer.call("GET", API + "/wstopiclisteners/" + listener, null).status != 404; i++) {
            Thread.sleep(100);
        }
        assertEquals(404, TestServer.call("GET", API + "/wstopiclisteners/" + listener, null).status);
        // With the listener gone and the socket closed, no further frame may show up within 200
        // ms.
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
    }
}
