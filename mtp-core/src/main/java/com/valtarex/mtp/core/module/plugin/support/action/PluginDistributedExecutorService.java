/*
 * Supplies the plugin task factory to the bundle distributed executor. The record id becomes the
 * plugin id, and only the Authentication is taken from the given SecurityContext, so the task
 * carries the caller's identity to whichever node runs it.
 */
package com.valtarex.mtp.core.module.plugin.support.action;

import com.valtarex.mtp.core.bundle.action.Action;
import com.valtarex.mtp.core.bundle.action.BundleDistributedExecutorService;

import java.util.concurrent.Callable;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.stereotype.Component;

@Component
public class PluginDistributedExecutorService extends BundleDistributedExecutorService {

    @Override
    public Callable<Boolean> createTask(String recordId, Action action, String correlationId, SecurityContext ctx) {
        return new PluginActionTask(recordId, action, correlationId, ctx.getAuthentication());
    }
}
