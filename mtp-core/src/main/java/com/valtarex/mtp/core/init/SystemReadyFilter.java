/*
 * Servlet filter that holds back requests while initialization or maintenance is pending. The init
 * tracker is checked before the maintenance tracker, and when neither is pending every request
 * passes through. During a pending phase, progress-stream requests get an async progress stream,
 * error and manage paths pass through, REST API calls fail with the tracker's error and JSON
 * details, and everything else gets a static progress page.
 */
package com.valtarex.mtp.core.init;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.init.lifecycle.ProgressStream;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.MaintenanceTracker;
import com.valtarex.mtp.core.init.tracker.Tracker;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemReadyFilter implements Filter {
    private static final String PROGRESS_HTML = "/html/progress.html";
    private static final String INIT_STREAM = "/init.stream";
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemReadyFilter.class);
    private static final String TEXT_HTML_CHARSET_UTF_8 = "text/html;charset=UTF-8";
    private ProgressStream streamer;
    private MtpI18n mtpI18n;

    public SystemReadyFilter(ProgressStream streamer, MtpI18n mtpI18n) {
        this.streamer = streamer;
        this.mtpI18n = mtpI18n;
    }

    /**
     * The trackers are fetched on every request, so the filter starts passing traffic as soon as
     * both stop being pending.
     */
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        InitProgressTracker initTracker = InitProgressTracker.getInstance();
        MaintenanceTracker maintenancetracker = MaintenanceTracker.getInstance();

        if(initTracker.isPending()){
            handlePendingTracker(servletRequest, servletResponse, chain, initTracker);
        }else if(maintenancetracker.isPending()) {
            handlePendingTracker(servletRequest, servletResponse, chain, maintenancetracker);
        }else{
            chain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * The order of checks matters: the stream suffix is tested first, so a path such as
     * /api/rest/v1/init.stream is streamed, not rejected. The cast assumes an HTTP request.
     */
    private void handlePendingTracker(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain, Tracker tracker) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        String reqUri = httpServletRequest.getRequestURI();

        if (reqUri.endsWith(INIT_STREAM)) {
            streamer.streamProgress(httpServletRequest.startAsync());
        }else if(!reqUri.startsWith("/error") && !reqUri.startsWith("/manage")) {
            if (reqUri.startsWith("/api/rest/v1")) {
                // Throwing, instead of writing a page, sends API clients the tracker's error and
                // JSON details, not HTML.
                throw new MtpCoreRuntimeException(tracker.getJsonDetails(mtpI18n), tracker.getMtpCoreError(), "");
            } else {
                sendHtml(servletResponse, PROGRESS_HTML);
            }
        } else{
            chain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * The leading slash makes the name an absolute classpath path. The content type is set before
     * anything is copied to the output, and try-with-resources closes the resource stream.
     */
    private void sendHtml(ServletResponse response, String name) throws IOException {
        try(InputStream loadingHtml =  this.getClass().getResourceAsStream(name)){
            response.setContentType(TEXT_HTML_CHARSET_UTF_8);
            IOUtils.copy(loadingHtml, response.getOutputStream());
        }
    }

    @Override
    public void destroy() {
        LOGGER.debug("Filter destroyed");
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        LOGGER.debug("Filter Initialized {}", config);
    }
}
