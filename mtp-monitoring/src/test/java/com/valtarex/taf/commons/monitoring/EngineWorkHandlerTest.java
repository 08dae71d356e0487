/*
 * Unit-tests AbstractEngineWorkHandler through an inline snmp subclass whose create step records
 * each object it gets or throws a preset failure. Handling an added entry looks up two queues
 * through the queues service, polls the first for a monitored object id and works under a
 * distributed lock taken for 90 seconds. It hands the pending object to the engine, then patches
 * the object and offers an engine status to the second queue. The tests cover success, the retry
 * path for an engine that does not respond, and a missing work queue rejected before any lock.
 */
package com.valtarex.taf.commons.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.commons.monitoring.TafMonitoringRuntimeException.MonitoringErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.test.util.ReflectionTestUtils;

public class EngineWorkHandlerTest {

    /**
     * Each service mock is returned by the mocked factory under its model name in setUp.
     */
    private final DomainService queues = mock(DomainService.class);
    private final DomainService monitoredObjects = mock(DomainService.class);
    private final DomainService assets = mock(DomainService.class);
    private final DistributedLockService lockService = mock(DistributedLockService.class);
    /**
     * Objects the create step received, in call order.
     */
    private final List<JsonNode> created = new ArrayList<>();
    /**
     * When set, the create step throws it instead of recording the object.
     */
    private RuntimeException engineFailure;
    private JsonNode monitoredObject;

    /**
     * The engine type snmp is passed to the base class, and the tests expect the lock name
     * WorkQueue-SnmpWorkQueue for it.
     */
    private final AbstractEngineWorkHandler handler = new AbstractEngineWorkHandler("snmp") {
        @Override
        protected void processPendingCreate(JsonNode object) {
            if (engineFailure != null) {
                throw engineFailure;
            }
            created.add(object);
        }

        @Override
        protected void processPendingDelete(JsonNode object) {
        }
    };

    @Before
    public void setUp() throws IOException {
        DomainServiceFactory factory = mock(DomainServiceFactory.class);
        when(factory.get("queues")).thenReturn(queues);
        when(factory.get("monitoredobjects")).thenReturn(monitoredObjects);
        when(factory.get("assets")).thenReturn(assets);
        // Injected by field name, so renaming these fields in the base class breaks setUp.
        ReflectionTestUtils.setField(handler, "factory", factory);
        ReflectionTestUtils.setField(handler, "lockService", lockService);
        when(queues.getIdProperty()).thenReturn("_id");
        when(monitoredObjects.getIdProperty()).thenReturn("_id");
        // The lock reads as held whenever the handler asks.
        when(lockService.isLocked("WorkQueue-SnmpWorkQueue")).thenReturn(true);

        // Pending object m1 for asset a1 on engine e1, with no retries so far; getById and getPage
        // return this same instance, so equality checks can use it.
        monitoredObject = json("{'_id':'m1','objectId':'a1','engineId':'e1','retryCount':0,"
                + "'distributionStatus':'PendingDistribution','waitingForEngine':false}");
        // Polling q1 yields an entry naming m1, which leads the handler to the monitored object.
        when(queues.executeAction("q1", "poll", null)).thenReturn(json("{'_id':'m1','retryCount':0}"));
        when(monitoredObjects.getById("m1", null)).thenReturn(monitoredObject);
        when(monitoredObjects.getPage(any(Pageable.class), any(Filter.class)))
                .thenReturn(new PageImpl<>(Collections.singletonList(monitoredObject)));
        when(assets.getById("a1", null)).thenReturn(json("{'_id':'a1','monitoringConfiguration':{'monitoringState':'Enabled'}}"));
    }

    private static JsonNode json(String text) throws IOException {
        // Single quotes are turned into double quotes to keep the literals readable, so the text
        // passed here cannot hold a real apostrophe.
        return JsonUtil.toJsonNode(text.replace('\'', '"'));
    }

    private void queuesFound(String... ids) throws IOException {
        List<JsonNode> pages = new ArrayList<>();
        for (String id : ids) {
            pages.add(json("{'_id':'" + id + "'}"));
        }
        // Consecutive stubbing: the first getPage returns the first id and every later call the
        // second; fewer than two ids makes subList throw.
        when(queues.getPage(any(Pageable.class), any(Filter.class)))
                .thenReturn(new PageImpl<>(pages.subList(0, 1)), new PageImpl<>(pages.subList(1, 2)));
    }

    @Test
    public void aPendingObjectIsCreatedInTheEngineAndMarkedDistributed() throws IOException {
        // q1 is found first as the work queue, and status second as the queue that receives engine
        // status.
        queuesFound("q1", "status");

        handler.onEntryAdded(json("{'_id':'m1'}"));

        assertEquals(Collections.singletonList(monitoredObject), created);
        verify(lockService).lock("WorkQueue-SnmpWorkQueue", 90, TimeUnit.SECONDS);
        verify(lockService).unlock("WorkQueue-SnmpWorkQueue");
        // On success the object becomes Distributed, with retries reset to 0 and no wait on the
        // engine.
        verify(monitoredObjects).patchUpdate("m1", json("{'distributionStatus':'Distributed','retryCount':0,'waitingForEngine':false}"));
        // The status queue gets Success for engine e1 with fullStatus false.
        verify(queues).executeAction("status", "offer", json("{'engineId':'e1','status':'Success','fullStatus':false}"));
    }

    /**
     * Needed because the captor uses the raw Consumer type.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void anEngineThatDoesNotRespondLeavesTheObjectForRetry() throws IOException {
        queuesFound("q1", "status");
        engineFailure = new TafMonitoringRuntimeException(HttpStatus.SERVICE_UNAVAILABLE,
                MonitoringErrorCode.ENGINE_NOT_RESPONDING, "timeout", "engine.timeout");
        // The retry update is made in a callback passed to forEach, so the test captures it and
        // runs it on the object itself.
        ArgumentCaptor<Consumer> retry = ArgumentCaptor.forClass(Consumer.class);

        handler.onEntryAdded(json("{'_id':'m1'}"));

        verify(monitoredObjects).forEach(any(Filter.class), retry.capture());
        retry.getValue().accept(monitoredObject);
        // Worked retry: retryCount 0 plus one gives 1, and waitingForEngine turns true.
        verify(monitoredObjects).patchUpdate("m1", json("{'retryCount':1,'waitingForEngine':true}"));
        // NotResponding carries the failure's message, timeout, as statusMessage.
        verify(queues).executeAction("status", "offer", json("{'engineId':'e1','status':'NotResponding','statusMessage':'timeout','fullStatus':false}"));
        verify(assets, never()).patchUpdate(eq("a1"), any(JsonNode.class));
        // The lock is released even though the engine threw.
        verify(lockService).unlock("WorkQueue-SnmpWorkQueue");
    }

    @Test
    public void aMissingWorkQueueIsABadRequest() {
        when(queues.getPage(any(Pageable.class), any(Filter.class))).thenReturn(new PageImpl<>(Collections.<JsonNode>emptyList()));
        try {
            // null serves as the entry because the queue lookup fails first.
            handler.onEntryAdded(null);
            fail();
        } catch (MtpRuntimeException e) {
            assertEquals(HttpStatus.BAD_REQUEST, e.getHttpStatus());
        }
        verify(lockService, never()).lock(any(String.class), any(Long.class), any(TimeUnit.class));
    }
}
