/*
 * Schedules and cancels delayed deletion of session records through two POST endpoints.
 * delaydelete reads sessionId from the JSON body and answers 404 if the sessions service has no
 * such item. Otherwise it registers a background task in the shared static map; that task sleeps
 * the configured number of seconds, then deletes the item. rollbackdelete cancels and unregisters
 * the pending task for an id. Both endpoints answer 204, even when nothing was pending.
 */
package com.valtarex.mtp.core.security.rest;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/rest/v1")
public class SessionController {

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionController.class);
    private static final String BASE_DELAY_DELETE_SESSION = "/sessions/delaydelete";
    private static final String BASE_ROLLBACK_DELETE_SESSION = "/sessions/rollbackdelete";
    private static final String CONS_SESSION_ID = "sessionId";
    /**
     * Pending delayed deletions, keyed by session id. A task that has run removes its own entry;
     * the entry of a task that rollbackdelete cancels is removed there.
     */
    private static final Map<String, Future> DELAY_DELETE_ITEM = new ConcurrentHashMap<String, Future>();

    @Autowired
    protected DomainServiceFactory domainServiceFactory;

    @Autowired
    private CorePermissionEvaluator permissionEvaluator;

    /**
     * Delay in whole seconds, applied by TimeUnit.SECONDS.sleep in each scheduled task.
     */
    @Value("${mtp.session.delay.delete.seconds}")
    private long delayDeleteSession;

    @RequestMapping(value = BASE_DELAY_DELETE_SESSION, method = RequestMethod.POST)
    public ResponseEntity<Object> delayDeleteSession(@RequestBody String requestText) {
        LOGGER.info("delay delete session");
        // Both endpoints check the same sessions "create" permission before the body is parsed.
        permissionEvaluator.validatePermissions(new Permission("core", "sessions", "create"));
        String sessionId = extractSessionId(requestText);
        return deleteItemResource(sessionId);
    }

    @RequestMapping(value = BASE_ROLLBACK_DELETE_SESSION, method = RequestMethod.POST)
    public ResponseEntity<Object> rollbackDeleteSession(@RequestBody String requestText) {
        LOGGER.info("rollback delay delete session");
        permissionEvaluator.validatePermissions(new Permission("core", "sessions", "create"));
        String sessionId = extractSessionId(requestText);
        // The map may hold no entry because the id was never scheduled or its task has already
        // finished; the call still returns 204.
        Future pending = DELAY_DELETE_ITEM.get(sessionId);
        if(pending != null) {
            // cancel(true) interrupts the sleeping worker, which returns from its catch block
            // without touching the map, so the entry is removed here. If the task has already
            // finished, cancelling has no effect and the deletion stands.
            pending.cancel(true);
            // The two-argument remove drops the entry only if it still maps to this future, so a
            // task registered again in the meantime is kept.
            DELAY_DELETE_ITEM.remove(sessionId, pending);
        }
        
        return new ResponseEntity<Object>(HttpStatus.NO_CONTENT);
    }

    private ResponseEntity<Object> deleteItemResource(String id) {

        DomainService service = domainServiceFactory.get("sessions");

        // check if object exists
        if (!service.exists(id)) {
            return new ResponseEntity<Object>(HttpStatus.NOT_FOUND);
        }

        // computeIfAbsent schedules at most one task per id. For example, with a 30-second delay,
        // a repeat request at second 20 still returns 204, but deletion stays at second 30 because
        // the timer is not restarted.
        DELAY_DELETE_ITEM.computeIfAbsent(id, key -> delayDeleteItemResource(service, id));

        return new ResponseEntity<Object>(HttpStatus.NO_CONTENT);
    }

    private Future delayDeleteItemResource(DomainService service, String id) {
        // pass the security context to the thread
        SecurityContext context = SecurityContextHolder.getContext();

         ExecutorService executor = Executors.newSingleThreadExecutor();
         Future future = executor.submit(() -> {
            try {
                SecurityContextHolder.setContext(context);
                TimeUnit.SECONDS.sleep(delayDeleteSession);
                service.delete(id);
            } catch (InterruptedException e) {
                LOGGER.warn("Canceled Delay delete item",e);
                return;
            } catch (RuntimeException e) {
                LOGGER.error("Delay delete item failed", e);
            }
            // Reached after a successful delete or a logged RuntimeException, but not after
            // cancellation.
            DELAY_DELETE_ITEM.remove(id);
        });
        // shutdown refuses new tasks but lets the submitted one finish, so each single-use thread
        // ends after its task.
        executor.shutdown();
        return future;

    }

    private String extractSessionId(String  requestText ){

        try {
            JsonNode requestNode = JsonUtil.toJsonNode(requestText);
            // path never returns null. A body without sessionId gives an empty string, which is
            // then passed on as the id.
            return requestNode.path(CONS_SESSION_ID).asText();
        }catch (IOException ie ){
            // Any parse failure is rethrown as an unchecked error, so neither endpoint declares
            // IOException.
            throw new MtpCoreRuntimeException(MtpCoreError.DATALOADER_INVALID_JSON_PATCH);
        }
    }

}
