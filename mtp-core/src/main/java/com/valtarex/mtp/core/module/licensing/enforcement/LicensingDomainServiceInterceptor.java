/*
 * Wraps a domain service so that create and both executeAction variants pass through licence
 * enforcement before they run. When the service hierarchy contains licensed model types, execute
 * takes a slot in a Hazelcast counter named after the operation and those types, then asks the
 * enforcer to check with that reservation. The wrapped call runs only if the check passes, and the
 * slot is released in a finally block. The counter key matches the one built in
 * DefaultLicensingEnforcer.reserveAndEnforceLicensedOperation, so both paths count the same
 * in-flight requests. newInstance builds a fresh interceptor around the same collaborators.
 */
package com.valtarex.mtp.core.module.licensing.enforcement;

import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.support.DefaultDomainService;
import com.valtarex.mtp.core.generic.service.support.DefaultDomainServiceInterceptor;
import com.valtarex.mtp.core.licensing.LicensingManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IAtomicLong;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines implementation of the {@link DefaultDomainServiceInterceptor} to enforce licensing on {@link DefaultDomainService} operations
 *
 */
public class LicensingDomainServiceInterceptor extends DefaultDomainServiceInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicensingDomainServiceInterceptor.class);
    /**
     * Create calls are checked under "CREATE", while action calls use the action name itself, so
     * their feature patterns look like MODEL.COUNTED.<model>.CREATE or
     * MODEL.COUNTED.<model>.<action>.
     */
    private static final String CREATE_OPERATION = "CREATE";

    private LicensingManager licensingManager;
    private LicensingEnforcerInternal licensingEnforcer;
    private GenericRepositoryFactory repositoryFactory;
    private HazelcastInstance hazelcastInstance;

    /**
     * Constructor
     *
     * @param licensingManager
     * @param licensingEnforcer
     * @param repositoryFactory
     */
    public LicensingDomainServiceInterceptor(LicensingManager licensingManager, LicensingEnforcerInternal licensingEnforcer,
            GenericRepositoryFactory repositoryFactory) {
        this.licensingEnforcer = licensingEnforcer;
        this.repositoryFactory = repositoryFactory;
        this.licensingManager = licensingManager;
        // Counters are looked up by name on this instance, so separate interceptor instances still
        // share a counter for the same key.
        this.hazelcastInstance = CacheConfiguration.getHazelcastInstance();
    }

    @Override
    public JsonNode create(JsonNode body) {
        return execute(() -> super.create(body), CREATE_OPERATION);
    }

    @Override
    public JsonNode executeAction(String id, String action, JsonNode parameter) {
        // The action name becomes the licensing operation; for example, "activate" on a hierarchy
        // reduced to device is counted under "activate.device".
        return execute(() -> super.executeAction(id, action, parameter), action);
    }

    @Override
    public JsonNode executeAction(String action, JsonNode body) {
        return execute(() -> super.executeAction(action, body), action);
    }

    protected JsonNode execute(Supplier<JsonNode> execution, String operation) {
        List<String> hierarchy = getHierarchyList();
        String pattern = licensingManager.reduceModelTypesToLicensedModelTypes(hierarchy)
                .stream()
                .collect(Collectors.joining("."));
        // If no licensed model is present in the hierarchy just perform the execution
        if (StringUtils.isNotEmpty(pattern)) {
            // Example key: operation "CREATE" with licensed types device and sensor gives
            // "CREATE.device.sensor".
            pattern = String.join(".", operation, pattern);
            // Distributed counter of pending reservations for this operation
            IAtomicLong atomicLong = hazelcastInstance.getAtomicLong(pattern);
            // The value before the increment is the number of requests already in flight for this
            // key, and it is passed to the enforcer as the reservation.
            long reservation = atomicLong.getAndIncrement();
            LOGGER.debug("Getting reservation number {} for licensing acquire.", reservation);
            try {
                // Enforce licensing operation and perform it if possible
                licensingEnforcer.enforceLicensedOperation(delegate, operation, reservation);
                return execution.get();
            } catch (Exception e) {
                // Propagate exception
                throw e;
            } finally {
                // The finally block releases the slot whether enforcement or execution failed; the
                // logged value is the counter after release.
                reservation = atomicLong.decrementAndGet();
                LOGGER.debug("Releasing reservation number {} for licensing acquire.", reservation);
            }
        } else {
            // Just execute if operation is not relevant for licensing enforcement
            return execution.get();
        }
    }

    @Override
    public DefaultDomainServiceInterceptor newInstance() {
        // The new interceptor shares the licensing manager, enforcer and repository factory, and
        // reads the Hazelcast instance again in its constructor.
        return new LicensingDomainServiceInterceptor(licensingManager, licensingEnforcer, repositoryFactory);
    }

    @Override
    protected DefaultDomainService chainDelegate(DefaultDomainService delegate) {
        return super.chainDelegate(delegate);
    }
}
