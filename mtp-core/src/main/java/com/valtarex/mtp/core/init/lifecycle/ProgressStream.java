/*
 * Pushes startup or maintenance progress to HTTP clients as server-sent events.
 * streamProgress(AsyncContext) opens each response as text/event-stream and adds it to a static
 * client list; under this object's lock it starts one background loop if none is running. The loop
 * sends localized header labels, then every two seconds sends the JSON details of the init tracker
 * (or of the maintenance tracker when init is not pending) plus fresh headers, until neither
 * tracker is pending. Finally, under the same lock, it sends a complete event, completes every
 * async context and empties the list.
 */
package com.valtarex.mtp.core.init.lifecycle;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.MaintenanceTracker;
import com.valtarex.mtp.core.init.tracker.Tracker;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import javax.servlet.AsyncContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Streams the initialization or maintenance progress to the connected clients as server-sent
 * events, and completes the streams once no tracker is pending any more.
 */
@Component
public class ProgressStream {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProgressStream.class);
    /**
     * Each prefix holds an SSE event line followed by "data:". The JSON payload is appended
     * directly, and stream() adds the line break plus the blank line that ends the event.
     */
    private static final String EVENT_INIT_LOCALE = "event: localizedheaders\ndata:";
    private static final String EVENT_COMPLETE_DATA = "event: complete\ndata:";
    private static final String EVENT_MESSAGE_DATA = "event: message\ndata:";
    static final String EVENT_INIT_LOCALE_KEY_TITLE = "mtp.core.init.progress.page.title";
    static final String EVENT_INIT_LOCALE_KEY_HEADER =
        "mtp.core.init.progress.page.header";
    static final String EVENT_INIT_LOCALE_KEY_TOTAL_STEPS =
        "mtp.core.init.progress.page.total.steps";
    static final String EVENT_INIT_LOCALE_KEY_DONE_STEPS = "mtp.core.init.progress.page.done.steps";
    static final String EVENT_INIT_LOCALE_KEY_CURRENT_STEP =
        "mtp.core.init.progress.page.current.step";

    /**
     * 2 * 1000 = 2000 ms pause between update rounds.
     */
    private static final int STATUS_REFRESH_RATE = 2 * 1000; // 2 sec

    /**
     * A single worker thread, so at most one polling loop runs at a time.
     */
    private static final int PROCESSING_THREAD_COUNT = 1;

    /**
     * Static, so it is shared by every instance. The concurrent queue lets the loop iterate while
     * new clients are being added.
     */
    private static final Queue<RemoteClient> REMOTE_CLIENTS = new ConcurrentLinkedQueue<>();

    private final Executor executor = Executors.newFixedThreadPool(PROCESSING_THREAD_COUNT);
    /**
     * Read and written only inside synchronized (this) blocks: the registration block below and
     * the loop's final block.
     */
    private boolean running = false;
    @Autowired
    private MtpI18n mtpI18n;

    /**
     * Called when the client makes a request to start streaming. Adds the client to the "queue" and
     * starts the thread if it's not running.
     *
     * @param asyncContext the async context
     * @throws IOException if an issue occurs with streaming
     */
    public void streamProgress(AsyncContext asyncContext) throws IOException {
        ServletResponse resp = asyncContext.getResponse();
        // Initialize the stream
        resp.setContentType("text/event-stream");
        resp.setCharacterEncoding("UTF-8");
        // Flushing commits the event-stream headers before the client is registered.
        resp.flushBuffer();

        // This lock makes the check-and-start step atomic with the loop's final block. A client
        // arriving while that block holds the lock waits until the list is cleared and running is
        // false, then starts a new loop rather than being dropped.
        synchronized (this) {
            // added the client to the queue
            ProgressStream.REMOTE_CLIENTS.add(new RemoteClient(asyncContext));
            if (!running) {
                start();
            }
        }
    }

    /**
     * An IOException from getWriter is only logged, so one failing client does not stop delivery
     * to the others.
     */
    private void stream(String event, ServletResponse response) {
        try {
            PrintWriter writer = response.getWriter();
            writer.println(event);
            writer.println();
            writer.flush();
        } catch (IOException e) {
            LOGGER.warn("Failed to stream", e);
        }
    }

    private void streamlocalizeHeaders() {
        // Saves the worker thread's request binding so the finally block can restore it after the
        // per-client bindings.
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        try {
            for (RemoteClient remoteClient : ProgressStream.REMOTE_CLIENTS) {
                // For a request that is not an HttpServletRequest, the binding from the previous
                // client stays in place.
                if (remoteClient.getAsyncContext().getRequest() instanceof HttpServletRequest) {
                    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(
                        (HttpServletRequest) remoteClient.getAsyncContext().getRequest()));
                }
                ObjectNode data = JsonUtil.createObjectNode()
                    .put("pageTitle", mtpI18n.getString(ProgressStream.EVENT_INIT_LOCALE_KEY_TITLE))
                    .put("pageHeader", mtpI18n.getString(ProgressStream.EVENT_INIT_LOCALE_KEY_HEADER))
                    .put("totalSteps",
                        mtpI18n.getString(ProgressStream.EVENT_INIT_LOCALE_KEY_TOTAL_STEPS))
                    .put("doneSteps",
                        mtpI18n.getString(ProgressStream.EVENT_INIT_LOCALE_KEY_DONE_STEPS))
                    .put("currentStep",
                        mtpI18n.getString(ProgressStream.EVENT_INIT_LOCALE_KEY_CURRENT_STEP));
                String event = ProgressStream.EVENT_INIT_LOCALE + data.toString();
                stream(event, remoteClient.getAsyncContext().getResponse());
            }
        } finally {
            RequestContextHolder.setRequestAttributes(requestAttributes);
        }
    }

    /**
     * Streams the status of the tracker
     *
     * @param tracker the tracker with status info
     */
    private void streamProgress(Tracker tracker) {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();

        try {
            // write out current progress to the clients
            for (RemoteClient remoteClient : ProgressStream.REMOTE_CLIENTS) {
                if (remoteClient.getAsyncContext().getRequest() instanceof HttpServletRequest) {
                    RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(
                        (HttpServletRequest) remoteClient.getAsyncContext().getRequest()));
                }
                // The JSON is rendered inside the loop, once per client, because a different
                // request may be bound for each one.
                String event = ProgressStream.EVENT_MESSAGE_DATA + tracker.getJsonDetails(mtpI18n).toString();
                stream(event, remoteClient.getAsyncContext().getResponse());
            }
        } finally {
            RequestContextHolder.setRequestAttributes(requestAttributes);
        }
    }

    private void streamComplete() {
        // write out that we're complete
        String event = ProgressStream.EVENT_COMPLETE_DATA;
        // The complete event carries empty data. complete() then ends each async response; the
        // caller clears the list afterwards.
        for (RemoteClient remoteClient : ProgressStream.REMOTE_CLIENTS) {
            stream(event, remoteClient.getAsyncContext().getResponse());
            remoteClient.getAsyncContext().complete();
        }
    }

    /**
     * These helpers look up the singletons on every call, so each loop pass sees current state.
     */
    private static boolean isInitializing() {
        return InitProgressTracker.getInstance().isPending();
    }

    private static boolean isMaintenance() {
        return MaintenanceTracker.getInstance().isPending();
    }

    private static InitProgressTracker getInitTracker() {
        return InitProgressTracker.getInstance();
    }

    private static MaintenanceTracker getMaintenanceTracker() {
        return MaintenanceTracker.getInstance();
    }

    private void start() {
        running = true;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    streamlocalizeHeaders();
                    // Init is checked first, so when both trackers are pending the init tracker is
                    // the one streamed.
                    while (ProgressStream.isInitializing() || ProgressStream.isMaintenance()) {
                        streamProgress(ProgressStream.isInitializing() ? getInitTracker() : getMaintenanceTracker());
                        // Headers are resent on every round, so a client that joins mid-run still
                        // receives the labels.
                        streamlocalizeHeaders();
                        try {

                            Thread.sleep(ProgressStream.STATUS_REFRESH_RATE);
                        } catch (InterruptedException e) {
                            LOGGER.warn("Interrupted while sleeping in progress stream", e);
                            // Restores the interrupt flag, and the break leaves the loop so the
                            // finally block still completes the clients.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } finally {
                    synchronized (ProgressStream.this) {
                        try {
                            streamComplete();
                        } finally {
                            // The inner finally clears the list and resets running even if
                            // streamComplete throws, so a later request can start a new loop.
                            ProgressStream.REMOTE_CLIENTS.clear();
                            running = false;
                        }
                    }
                }
            }
        });
    }

    @PreDestroy
    private void shutdownExecutor() {
        ((ExecutorService) executor).shutdownNow();
    }

    private static class RemoteClient {
        private final AsyncContext asyncContext;

        public RemoteClient(AsyncContext asyncContext) {
            this.asyncContext = asyncContext;
        }

        public AsyncContext getAsyncContext() {
            return asyncContext;
        }
    }
}
