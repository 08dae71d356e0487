/*
 * Runs configured handlers over an entity's JSON data. Each handler entry is a JSON object with
 * "type", "code", "sequence" and an optional "_owner". A "java" entry names a bean whose method
 * called after the handler method name is invoked reflectively; any other type is script source
 * run in that language. A sequence runs its entries in ascending numeric "sequence" order, and
 * each handler's output replaces the entity's data, so later handlers see earlier results. Each
 * run is timed in the metric registry, and the executor variants hand the same work to a Runnable
 * on another thread.
 */
package com.valtarex.mtp.core.generic.utils;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.support.context.PluginBeansBag;
import com.valtarex.mtp.core.schema.SchemaUtils;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scripting.support.StandardScriptEvaluator;
import org.springframework.scripting.support.StaticScriptSource;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class HandlerUtils implements ApplicationContextAware {

    /**
     * Compared case-insensitively with an entry's "type"; any other value is passed to the script
     * evaluator as the language name.
     */
    private static final String JAVA = "java";
    /**
     * Always the first alias, so every script can reach the data under this name whatever the
     * model type.
     */
    private static final String DATA = "_data";
    public static final String CORE_OWNER = "core";

    private static final String BASE_METRICS = "com.valtarex.mtp.plugin.service.handler";

    /**
     * Shared instance that every script receives under the name "MAPPER".
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    PluginBeansBag pluginBeansBag;

    private ApplicationContext applicationContext;

    @Autowired
    private MetricRegistry metrics;

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private SchemaUtils schemaUtils;

    private static final Logger LOGGER = LoggerFactory.getLogger(HandlerUtils.class);

    /**
     * Resolves the bean through getJavaBean, so a missing bean throws before any reflection. It
     * then finds a method named after the handler method that takes a single JsonNode, and casts
     * its return value to JsonNode to become the entity's new data.
     */
    private JsonNode executeJavaBean(String eventHandlerName, JsonNode datasource, String beanName, String owner){
        Object javaBean = getJavaBean(beanName,owner);
        Method method = ReflectionUtils.findMethod(javaBean.getClass(), eventHandlerName,JsonNode.class);
        return (JsonNode)ReflectionUtils.invokeMethod(method, javaBean, datasource);

    }

    /**
     * Converts the data to a plain Map, lets the script change that Map in place, then converts
     * the same Map back to JsonNode. The script's own return value is ignored, so a script that
     * builds and returns new data without touching the bound Map leaves the data unchanged.
     */
    private JsonNode evaluateScript(DomainServiceFactory domainServiceFactory, String scriptSrc, String scriptType,
            JsonNode datasource, List<String> modelInstanceTypeAliases) {
        ObjectMapper mapper = new ObjectMapper();
        Map result = mapper.convertValue(datasource, Map.class);
        StandardScriptEvaluator evaluator = new StandardScriptEvaluator();
        evaluator.setLanguage(scriptType);
        Map<String, Object> arguments = new HashMap<>();
        // Every alias is bound to the same Map instance, so a change made through "_data" is also
        // visible through the model-type alias.
        for (String modelInstanceTypeAliase : modelInstanceTypeAliases) {
            arguments.put(modelInstanceTypeAliase, result);
        }
        // These bindings are added after the aliases, so they replace any alias that happens to be
        // named "service" or "MAPPER".
        arguments.put("service", domainServiceFactory);
        arguments.put("MAPPER", MAPPER);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Before evaluating: dataIn: {} script: {}", result, scriptSrc);
        }
        evaluator.evaluate(new StaticScriptSource(scriptSrc), arguments);
        return mapper.convertValue(result, JsonNode.class);
    }

    /**
     * Copies every element into a list and sorts it ascending by the integer value of the field. A
     * missing or non-numeric field reads as 0, and the sort is stable, so ties keep their original
     * order. For example, sequences 3, 1 and 2 run as 1, 2, 3.
     */
    private Iterator<JsonNode> getSortedJsonNodeIterator(Iterator<JsonNode> ele, final String fieldName) {
        List<JsonNode> list = new ArrayList<>();
        while (ele.hasNext()) {
            list.add(ele.next());
        }
        Collections.sort(list, (a, b) -> a.path(fieldName).asInt() - b.path(fieldName).asInt());
        return list.iterator();
    }

    /**
     * With no owner, the entries are left as they are, and each one's "_owner" decides where its
     * bean is looked up.
     */
    public void executeHandlerSequence(final JsonNode handlerSequence, final HandlerEntity entity,
            final String handlerMethodName) {
        executeHandlerSequence(handlerSequence, entity, handlerMethodName, null);
    }

    public void executeHandlerSequence(final JsonNode handlerSequence, final HandlerEntity entity,
            final String handlerMethodName, final String owner) {
        // A null sequence does nothing. A handler that throws stops the loop, so the later entries
        // do not run.
        if (handlerSequence != null) {
            Iterator<JsonNode> ele = handlerSequence.elements();
            Iterator<JsonNode> handlerIter = getSortedJsonNodeIterator(ele, "sequence");
            while (handlerIter.hasNext()) {
                this.executeHandlerEntry(handlerIter.next(), entity, handlerMethodName, owner);
            }
        }
    }

    /**
     * Returns as soon as the work is submitted. The entity is then changed on the executor's
     * thread, not the caller's.
     */
    public void executeHandlerSequenceWithExecutor(final Executor executor, final JsonNode handlerSequence,
            final HandlerEntity entity, final String handlerMethodName, final String owner) {
        executeWithExecutor(executor, new HandlerExecutor(handlerSequence, entity, handlerMethodName, owner, true));
    }

    /**
     * A rejected submission is only logged; the caller gets no exception, and the handlers never
     * run.
     */
    private void executeWithExecutor(final Executor executor, final HandlerExecutor handlerExecutor) {
        try {
            executor.execute(handlerExecutor);
        } catch (RejectedExecutionException rejected) {
            LOGGER.error("Queue for service:{} is full, consider increasing QueueSize", handlerExecutor, rejected);
        }
    }

    public Object getJavaBeanByName(String beanName,String owner){
        return getJavaBean(beanName, owner);
    }

    public boolean isJavaBeanDefined(String beanName, String owner) {
        return getJavaBeanOrNull(beanName, owner) != null;
    }

    /**
     * A blank owner or CORE_OWNER uses the platform context, where a missing bean gives null and
     * other lookup errors are not caught. Plugin-owner lookup failures are logged and give null.
     */
    private Object getJavaBeanOrNull(String beanName, String owner) {
        Object javaBean = null;
        if (!StringUtils.isBlank(owner) && !owner.equals(CORE_OWNER)) {
            LOGGER.debug("Use the owner's context to look for bean: {}, owner: {} ", beanName, owner);
            try {
                javaBean = pluginBeansBag.getBean(beanName, owner);
            } catch (Exception e) {
                LOGGER.debug("Unable to find bean", e);
                LOGGER.info("Unable to find bean with name: {} and owner: {}", beanName, owner);
            }
        } else {
            LOGGER.debug("No owner for handler will use platforms context to look for bean: {}", beanName);
            if (applicationContext.containsBean(beanName)) {
                javaBean = applicationContext.getBean(beanName);
            }
        }
        return javaBean;
    }

    /**
     * Turns the nullable lookup into a hard failure: a missing bean throws
     * SERVICE_HANDLER_BEAN_NOT_FOUND carrying the bean name.
     */
    private Object getJavaBean(String beanName, String owner) {
        Object javaBean = getJavaBeanOrNull(beanName, owner);
        if (javaBean == null) {
            LOGGER.error("Unable to find bean with name: {} and owner: {}", beanName, owner);
            throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_HANDLER_BEAN_NOT_FOUND, beanName);
        }

        return javaBean;
    }

    /**
     * A null entry is ignored. A non-null owner is passed to schemaUtils before execution, because
     * executeHandler takes the owner only from the entry's "_owner" field.
     */
    public void executeHandlerEntry(JsonNode handlerEntry, HandlerEntity entity,
            String handlerMethodName, String owner) {
        if (handlerEntry != null) {
            if (owner != null) {
                schemaUtils.setOwnerPropertyOfHandlerEntry(handlerEntry, owner);
            }
            executeHandler(handlerEntry, entity, handlerMethodName);
        }
    }

    public void executeHandlerEntryWithExecutor(Executor executor, JsonNode handlerEntry, HandlerEntity entity,
            String handlerMethodName, String owner) {
        executeWithExecutor(executor, new HandlerExecutor(handlerEntry, entity, handlerMethodName, owner, false));
    }

    /**
     * "type", "code" and "sequence" are read with get, so an entry missing any of them fails here,
     * before the timer starts.
     */
    private void executeHandler(JsonNode handler, HandlerEntity entity, String handlerMethodName) {
        String type = handler.get("type").asText();
        String code = handler.get("code").asText();
        String sequence = handler.get("sequence").asText();
        // Read with path, so an absent owner becomes an empty string, which routes a java bean
        // lookup to the platform context.
        String owner = handler.path("_owner").asText();
        // MetricRegistry.name skips empty parts. So owner "", model type "order", method
        // "onCreate" and sequence "2" give the timer
        // "com.valtarex.mtp.plugin.service.handler.order.onCreate.2".
        Timer timer = metrics
                .timer(MetricRegistry.name(BASE_METRICS, owner, entity.getModelType(), handlerMethodName, sequence));
        Timer.Context context = timer.time();

        try {
            JsonNode datasource = entity.getData();
            JsonNode modifiedOutcome = null;
            if (type.equalsIgnoreCase(JAVA)) {
                modifiedOutcome = executeJavaBean(handlerMethodName, datasource, code, owner);
            } else {
                modifiedOutcome = evaluateScript(domainServiceFactory, code, type, datasource,
                        getAliases(entity));
            }
            // Whatever the handler returned, including null, replaces the entity's data.
            entity.setData(modifiedOutcome);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Data after script:{}", entity.getData());
            }
        } catch (Exception e) {
            LOGGER.error("Error executing handler {} for {} ", handlerMethodName, entity.getModelType(), e);
            throw e;
        } finally {
            // Runs on success and on failure, so failed handlers are timed as well.
            context.stop();
        }
    }

    /**
     * The aliases come in this order: "_data", then the model type, then each hierarchy entry. A
     * null hierarchy adds nothing, and a duplicate name just rebinds the same Map.
     */
    private List<String> getAliases(HandlerEntity entity) {
        List<String> aliases = new ArrayList<>();
        aliases.add(DATA);
        aliases.add(entity.getModelType());
        List<String> hirerachy = entity.getModelHierarchy();
        if (null != hirerachy) {
            for (String aHirerachy : hirerachy) {
                aliases.add(aHirerachy);
            }
        }
        return aliases;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Carries one call's arguments to the executor thread. The flag chooses between running a
     * whole sequence and a single entry, always with the owner given at submission.
     */
    private class HandlerExecutor implements Runnable {

        private JsonNode handler;
        private HandlerEntity entity;
        private String eventHandlerName;
        private String owner;
        private boolean sequence;

        public HandlerExecutor(JsonNode handler, HandlerEntity entity, String eventHandlerName, String owner, boolean sequence) {
            super();
            this.handler = handler;
            this.entity = entity;
            this.eventHandlerName = eventHandlerName;
            this.owner = owner;
            this.sequence = sequence;
        }

        @Override
        public String toString() {
            // Used in the rejection log message; it prints the handler JSON and method name but
            // not the entity.
            return "HandlerExecutor [handler=" + handler + ", eventHandlerName=" + eventHandlerName + "]";
        }

        @Override
        public void run() {
            if (sequence) {
                HandlerUtils.this.executeHandlerSequence(handler, entity, eventHandlerName, owner);
            } else {
                HandlerUtils.this.executeHandlerEntry(handler, entity, eventHandlerName, owner);
            }
        }

    }
}
