package com.valtarex.mtp.core.module.licensing.enforcement;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.MaintenanceTracker;
import com.valtarex.mtp.core.licensing.LicensedFeature;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.common.LicensingConfiguration;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.adapter.InternalLicensedFeatureService;
import com.valtarex.mtp.core.module.licensing.constants.AcquireResultStatus;
import com.valtarex.mtp.core.module.licensing.exception.LicensingMtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.valtarex.mtp.core.module.licensing.support.LicensedFeatureServiceResolver;
import com.valtarex.mtp.core.module.licensing.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Maps;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IAtomicLong;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;

/**
 * Defines implementation of the {@link LicensingEnforcerInternal}
 */
public class DefaultLicensingEnforcer implements LicensingEnforcerInternal {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultLicensingEnforcer.class);
    /**
     * Size of the pool that runs adapter acquire calls; when more acquisitions than this are in
     * flight at once, the extra ones wait in the pool's queue, and that wait counts against the
     * acquire timeout.
     */
    private static final int PROCESSING_THREAD_COUNT = 5;

    private InternalLicensingManager licensingManager;
    private LicensedFeatureServiceResolver licensedFeatureServiceResolver;
    private InternalLicensedFeatureService internalLicensedFeatureService;
    private DomainServiceFactoryInternal domainServiceFactory;
    private MetaDataDefinitionService metaDataDefinitionService;
    private AuditEventManager auditEventManager;
    private HazelcastInstance hazelcastInstance;

    /**
     * Adapter calls run on this pool so that the calling thread can bound its wait with future.get
     * and the configured timeout.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(PROCESSING_THREAD_COUNT);

    // Acquire timeout configuration
    private long acquireTimeout = -1;
    // Grace quantity coefficient
    private double graceQuantityCoefficient = 0D;

    /**
     * Constructor
     *
     * @param licensingManager
     * @param domainServiceFactory
     * @param metaDataDefinitionService
     * @param internalLicensedFeatureService
     * @param licensedFeatureServiceResolver
     * @param auditEventManager
     */
    public DefaultLicensingEnforcer(InternalLicensingManager licensingManager,
            DomainServiceFactoryInternal domainServiceFactory, MetaDataDefinitionService metaDataDefinitionService,
            InternalLicensedFeatureService internalLicensedFeatureService,
            LicensedFeatureServiceResolver licensedFeatureServiceResolver, AuditEventManager auditEventManager) {
        // Validate arguments
        Assert.notNull(licensingManager);
        Assert.notNull(domainServiceFactory);
        Assert.notNull(metaDataDefinitionService);
        Assert.notNull(internalLicensedFeatureService);
        Assert.notNull(licensedFeatureServiceResolver);
        Assert.notNull(auditEventManager);
        // Assign values
        this.licensingManager = licensingManager;
        this.domainServiceFactory = domainServiceFactory;
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.internalLicensedFeatureService = internalLicensedFeatureService;
        this.licensedFeatureServiceResolver = licensedFeatureServiceResolver;
        this.auditEventManager = auditEventManager;
        // The Hazelcast instance is read from static configuration rather than injected;
        // reserveAndEnforceLicensedOperation uses it to look up named distributed counters.
        this.hazelcastInstance = CacheConfiguration.getHazelcastInstance();
    }

    public void enforceLicensedOperation(DomainService service, String operation) {
        // A reservation of zero means no other in-flight requests are added to the count.
        enforceLicensedOperation(service, operation, 0);
    }

    public void enforceLicensedOperation(DomainService service, Filter filter, String operation) {
        enforceLicensedOperation(service, filter, operation, 0);
    }

    @Override
    public void enforceLicensedOperation(DomainService service, String operation, long reservation) {
        // The cast picks the count-function overload. That function is applied later in
        // acquireCountedFeatures, possibly to the service of another licensed model in the
        // hierarchy rather than to this service.
        enforceLicensedOperation(service, (Function<DomainService, Long>) domainService -> domainService.count(null),
                operation, reservation);
    }

    public void enforceLicensedOperation(DomainService service, Filter filter, String operation, long reservation) {
        // The filter is captured in the closure and applied to whichever service
        // acquireCountedFeatures picks for each model.
        enforceLicensedOperation(service, (Function<DomainService, Long>) domainService -> domainService.count(filter),
                operation, reservation);
    }

    public void enforceLicensedOperation(DomainService service, Function<DomainService, Long> countFunction,
            String operation, long reservation) {
        // Negative reservations are clamped to zero, so the acquired total is never below the
        // repository count plus one; for example, -3 becomes 0.
        long reserve = reservation >= 0 ? reservation : 0;
        // When licensing is not initialized and platform init or maintenance is still pending, the
        // method returns without enforcement and the operation is allowed.
        if (licensingManager.isLicensingInitialized()) {
            enforceOperation(service, countFunction, operation, reserve);
        } else if (isPlatformInitialized()) {
            // Initialize licensing lazily once the platform is initialized
            licensingManager.initializeLicensing();
            // initializeLicensing may leave licensing uninitialized, so the check is repeated; if
            // it still fails, the operation goes ahead unchecked.
            if (licensingManager.isLicensingInitialized()) {
                enforceOperation(service, countFunction, operation, reserve);
            }
        }
    }

    public <T> T reserveAndEnforceLicensedOperation(DomainService service, String operation, Supplier<T> execution) {
        return reserveAndEnforceLicensedOperation(service,
                (Function<DomainService, Long>) domainService -> domainService.count(null), operation, execution);
    }

    public <T> T reserveAndEnforceLicensedOperation(DomainService service, Filter filter, String operation,
            Supplier<T> execution) {
        return reserveAndEnforceLicensedOperation(service,
                (Function<DomainService, Long>) domainService -> domainService.count(filter), operation, execution);
    }

    public <T> T reserveAndEnforceLicensedOperation(DomainService service, Function<DomainService, Long> countFunction,
            String operation, Supplier<T> execution) {

        List<String> hierarchy = service.getHierarchyList();
        // The licensed model types are joined in the returned set's iteration order; for example,
        // types device and sensor give "device.sensor", and an empty set gives an empty pattern.
        String pattern = licensingManager.reduceModelTypesToLicensedModelTypes(hierarchy)
                .stream()
                .collect(Collectors.joining("."));
        // If no licensed model is present in the hierarchy just perform the execution
        if (StringUtils.isNotEmpty(pattern)) {
            // Counter key such as "CREATE.device.sensor". LicensingDomainServiceInterceptor builds
            // the same key, so both paths share one counter per operation and model set.
            pattern = String.join(".", operation, pattern);
            // Distributed counter of pending reservations for this operation
            IAtomicLong atomicLong = hazelcastInstance.getAtomicLong(pattern);
            // getAndIncrement returns the value before the increment, so the first concurrent
            // caller gets reservation 0, the next gets 1, and so on; each caller counts the
            // requests already ahead of it.
            long reservation = atomicLong.getAndIncrement();
            LOGGER.debug("Getting reservation number {} for licensing acquire.", reservation);
            try {
                // Enforce licensing operation and perform it if possible
                enforceLicensedOperation(service, countFunction, operation, reservation);
                // Execution runs only if enforcement returned without throwing; an EXCEEDED result
                // throws before this line.
                return execution.get();
            } catch (Exception e) {
                // Propagate exception
                throw e;
            } finally {
                // The finally block frees the slot whether enforcement or execution failed. The
                // logged number is the counter after release, not this caller's reservation.
                reservation = atomicLong.decrementAndGet();
                LOGGER.debug("Releasing reservation number {} for licensing acquire.", reservation);
            }
        } else {
            // Just execute if operation is not relevant for licensing enforcement
            return execution.get();
        }
    }

    @Override
    public Optional<AcquireResultStatus> checkLicensedCapability(String capabilityName) {
        // Validate parameters and environment
        if (StringUtils.isNotEmpty(capabilityName) && licensingManager.isLicensingInitialized()) {
            // Capability features are looked up by the pattern "CAPABILITY.<name>", for example
            // "CAPABILITY.export". Unlike the enforce methods, this path does not initialize
            // licensing lazily, acquires with count 1, and returns EXCEEDED instead of throwing.
            // Results with no status that fromValue maps are dropped before reduceToLast combines
            // the rest.
            Collection<LicensedFeature> features = licensingManager
                    .getFeatures(String.join(".", "CAPABILITY", capabilityName));
            if (CollectionUtils.isNotEmpty(features)) {
                // Acquire every feature of the capability and reduce the statuses
                return features.stream()
                        .map(feature -> acquireFeature(feature, 1))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .map(result -> AcquireResultStatus.fromValue(result.path("status").asText()))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .reduce((left, right) -> AcquireResultStatus.reduceToLast(left, right));
            }
        }
        // Empty when the name is empty, licensing is not initialized, no feature matches, or no
        // acquire returned a usable status.
        return Optional.empty();
    }

    /**
     * Common enforcement logic for licensing acquire.
     *
     * @param service
     * @param countFunction
     * @param operation
     * @param reservation
     */
    private void enforceOperation(DomainService service, Function<DomainService, Long> countFunction, String operation,
            long reservation) {
        // Get the model types from the service hierarchy that are part of the licensed hierarchy
        Set<String> modelTypes = licensingManager.reduceModelTypesToLicensedModelTypes(service.getHierarchyList());
        // Try to acquire counted and toggle features
        if (CollectionUtils.isNotEmpty(modelTypes)) {
            // One pattern per licensed model, keyed by model; for model "device" and operation
            // "CREATE" the counted pattern is "MODEL.COUNTED.device.CREATE". defaultString turns a
            // null model into an empty segment.
            Map<String, String> countedFeaturePatterns = Maps.newHashMap();
            Map<String, String> toggleFeaturePatterns = Maps.newHashMap();
            modelTypes.forEach(model -> {
                // Generate the pattern WITHOUT added wildcard at the end
                countedFeaturePatterns.put(model, String.join(".", "MODEL",
                        "COUNTED", StringUtils.defaultString(model), operation));
                toggleFeaturePatterns.put(model, String.join(".", "MODEL",
                        "TOGGLE", StringUtils.defaultString(model), operation));
            });
            // Counted features are processed before toggle features. An EXCEEDED counted feature
            // throws here, so the toggle features are never acquired. Models are visited in
            // HashMap order.
            countedFeaturePatterns.entrySet().forEach(
                    entry -> acquireCountedFeatures(entry.getKey(), entry.getValue(), service, countFunction, reservation));
            // Currently not using the reservation functionality for toggle features
            toggleFeaturePatterns.entrySet().forEach(entry -> acquireToggleFeatures(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Acquire counted features and process result
     *
     * @param model
     * @param countedFeaturePattern
     * @param service
     * @param countFunction
     * @param reservation
     */
    private void acquireCountedFeatures(String model, String countedFeaturePattern, DomainService service,
            Function<DomainService, Long> countFunction, long reservation) {
        // No matching features means this model has no counted limit for the operation, so nothing
        // is counted or acquired.
        Collection<LicensedFeature> features = licensingManager.getFeatures(countedFeaturePattern);
        if (CollectionUtils.isNotEmpty(features)) {
            // Count on the service of the acquired model when it differs from the executing service's model
            DomainService actualService = service;
            // Counting must happen on the model being licensed. When that model is a different
            // type in the hierarchy, its service is resolved through its metadata definition and
            // the domain service factory path.
            if (!StringUtils.equals(model, actualService.getType())) {
                LOGGER.debug(
                        "Switched services during counted feature acquire as model '{}' to acquire is different than model '{}' from which the operation is executed.",
                        model, actualService.getType());
                // Initialize interaction with the repository by using the corresponding service
                MetaDataDefinitionData metaDataDefinitionData = metaDataDefinitionService.getServiceByModelType(model);
                actualService = domainServiceFactory.getInternal(metaDataDefinitionData.getServiceConfiguration().getPath());
            }
            // Copied to an effectively final variable so the fallback lambda below can use it.
            DomainService immutableService = actualService;
            // A null from the count function falls back to an unfiltered count on the chosen
            // service.
            long count = Optional.ofNullable(countFunction.apply(actualService)).orElseGet(() -> immutableService.count(null));
            LOGGER.debug("Acquiring a count of {} on model '{}'", count, model);
            // Every feature gets the same repository count. The first EXCEEDED throws out of
            // forEach, so later features are not acquired.
            features.forEach(feature -> processAcquireResult(acquireCountedFeature(feature, count, reservation), model, feature));
        }
    }

    /**
     * Act on a counted feature and calculate the count included the reservation count.
     *
     * @param feature
     * @param repositoryCount
     * @param reservation
     * @return
     */
    private Optional<JsonNode> acquireCountedFeature(LicensedFeature feature, long repositoryCount, long reservation) {
        // Assume we can always acquire one on top of repository count
        long total = repositoryCount + reservation + 1;
        // If we can go over the limit because of reservations do the logic
        if (reservation > 0 && total > feature.getCount()) {
            // Subtract the grace quantity, keeping at least one
            total = Math.max(total - Math.round(feature.getCount() * getGraceQuantityCoeficient()), 1);
        }
        // The total is the repository count plus the reservation plus one for this request. Only
        // when other requests are in flight and the total passes the feature limit is round(limit
        // × grace coefficient) subtracted, with a floor of 1. For example, count 10, reservation 2
        // and limit 12 give 13; with a coefficient of 0.1, round(1.2) = 1, so 12 is acquired.
        return acquireFeature(feature, total);
    }

    /**
     * Execute acquire on feature
     *
     * @param feature
     * @return
     */
    private Optional<JsonNode> acquireFeature(LicensedFeature feature, long count) {
        // Get the service from the licensing adapter module
        JsonNode parameter = JsonUtil.createObjectNode().put("count", count);
        // The best feature domain service is resolved on the pool thread, so a slow resolution
        // also counts against the timeout.
        Future<JsonNode> future = executor.submit(() -> executeAcquireAction(
                licensedFeatureServiceResolver.getBestFeatureDomainService(), feature, parameter));
        try {
            // getAcquireTimeout may throw when no licensing configuration exists; that exception
            // is not caught below.
            JsonNode result = future.get(getAcquireTimeout(), TimeUnit.MILLISECONDS);
            // A null answer from the adapter is treated as no answer, and the same parameter node
            // is sent to the internal service.
            return Optional.ofNullable(
                    Optional.ofNullable(result).orElseGet(() -> internalLicensedFeatureService.acquireFeature(feature, parameter)));
        } catch (TimeoutException e) {
            LOGGER.warn(
                    "Acquiring feature {} timed out! Licensing adapter might be un-healthy. Going to interrupt the asynchronous task and try to acquire using internal service.",
                    feature.getName(), e);
            // cancel(true) interrupts the pool thread so that a hung adapter call does not keep
            // holding one of the few workers.
            future.cancel(true);
            auditEventManager.raiseAuditEvent("systemLicensingAdapterAcquireTimedOut", null, null);
            // A new parameter node is built rather than reusing the one still held by the
            // cancelled task.
            JsonNode newParameter = JsonUtil.createObjectNode().put("count", count);
            JsonNode result = internalLicensedFeatureService.acquireFeature(feature, newParameter);
            return Optional.ofNullable(result);
        } catch (InterruptedException e) {
            // Interruption of the waiting thread falls back straight to the internal service; the
            // task is not cancelled and no audit event is raised.
            LOGGER.warn("Acquiring feature asynchronous task interrupted. Will try to acquire using internal service.", e);
            JsonNode newParameter = JsonUtil.createObjectNode().put("count", count);
            JsonNode result = internalLicensedFeatureService.acquireFeature(feature, newParameter);
            return Optional.ofNullable(result);
        } catch (ExecutionException e) {
            // ExecutionException wraps anything thrown inside the task, including an
            // MtpRuntimeException rethrown by executeAcquireAction for statuses other than
            // NOT_FOUND.
            LOGGER.error("There is an error from the licensing adapter!", e);
            auditEventManager.raiseAuditEvent("systemLicensingAdapterAcquireFailed", null, null);
            if (licensingManager.isAdapterPresent()) {
                // Fall back to the internal service when the licensing adapter module is present
                LOGGER.info("Will try to acquire using internal service.");
                JsonNode newParameter = JsonUtil.createObjectNode().put("count", count);
                JsonNode result = internalLicensedFeatureService.acquireFeature(feature, newParameter);
                return Optional.ofNullable(result);
            } else {
                // An empty result reaches processAcquireResult as a wrong-message case, which logs
                // and audits but lets the operation proceed.
                return Optional.empty();
            }
        }
    }

    private JsonNode executeAcquireAction(DomainService featureDomainService, LicensedFeature feature, JsonNode parameter) {
        try {
            // Runs the "acquire" action on the feature's id, passing the {"count": n} parameter.
            return featureDomainService.executeAction(feature.getId(), "acquire", parameter);
        } catch (MtpRuntimeException e) {
            // A 404 becomes a NOT_FOUND status node, so processAcquireResult only logs a warning
            // instead of taking the adapter-error path.
            if (HttpStatus.NOT_FOUND.equals(e.getHttpStatus())) {
                // Report a missing feature as NOT_FOUND status instead of failing
                return featureNotFoundResult();
            }
            throw e;
        }
    }

    private JsonNode featureNotFoundResult() {
        return JsonUtil.createObjectNode().put("status", AcquireResultStatus.NOT_FOUND.toString());
    }

    /**
     * Process acquire result
     *
     * @param result
     * @param model
     * @param feature
     */
    private void processAcquireResult(Optional<JsonNode> result, String model, LicensedFeature feature) {
        // An empty result, or a status text that fromValue does not map, leaves statusOptional
        // empty.
        Optional<AcquireResultStatus> statusOptional = result
                .flatMap(node -> AcquireResultStatus.fromValue(node.path("status").asText()));
        if (statusOptional.isPresent()) {
            AcquireResultStatus status = statusOptional.get();
            // EXCEEDED is the only status that blocks the operation. NOT_FOUND is logged, and any
            // other mapped status passes silently.
            if (AcquireResultStatus.EXCEEDED.equals(status)) {
                // License exceeded: raise audit event and reject the operation
                JsonNode eventPayload = JsonUtil.createObjectNode()
                        .put("model", model)
                        .set("feature", result.map(node -> node.get("feature")).orElseGet(() -> JsonUtil.toJsonNode(feature)));

                auditEventManager.raiseAuditEvent("systemLicensingAcquireExceeded", null, eventPayload);
                // This exception propagates through enforceOperation to the caller before the
                // execution supplier runs. A reserving caller still releases its slot in its
                // finally block.
                throw new LicensingMtpRuntimeException(MessageUtil.serviceErrorLicenseExceeded(),
                        HttpStatus.METHOD_NOT_ALLOWED);
            } else if (AcquireResultStatus.NOT_FOUND.equals(status)) {
                LOGGER.warn(
                        "Missmatch during acquire feature! Licensed feature with name '{}' does not exist while there is a mapping for it.",
                        feature.getName());
            }
        } else {
            LOGGER.error(
                    "Licensed feature service failed to return the proper return message when trying to acquire.",
                    feature.getName());
            // Raised for empty results and unrecognized statuses, so these stay visible even
            // though the operation is not blocked.
            auditEventManager.raiseAuditEvent("systemLicensingAdapterAcquireWrongMessage", null, null);
        }
    }

    /**
     * Acquire toggle features and process result
     *
     * @param model
     * @param toggleFeaturePattern
     */
    private void acquireToggleFeatures(String model, String toggleFeaturePattern) {
        Collection<LicensedFeature> features = licensingManager.getFeatures(toggleFeaturePattern);
        if (CollectionUtils.isNotEmpty(features)) {
            // Toggle features are acquired with count 1 and without reservations, whatever the
            // repository holds.
            features.forEach(feature -> processAcquireResult(acquireFeature(feature, 1), model, feature));
        }
    }

    /**
     * @return the acquireTimeout
     */
    private long getAcquireTimeout() {
        // -1 marks the value as not yet loaded. After the first read from configuration the value
        // is cached for the life of this instance.
        if (acquireTimeout == -1) {
            LicensingConfiguration configuration = getLicensingConfigurationOrFail();
            acquireTimeout = configuration.getAcquireExecutionTimeOut();
        }
        return acquireTimeout;
    }

    /**
     * @return the graceQuantityCoefficient
     */
    private double getGraceQuantityCoeficient() {
        // Zero or less marks the value as not yet loaded, so a configured coefficient of 0 is read
        // again on every call. The value is only needed when reservations push a total over the
        // limit.
        if (graceQuantityCoefficient <= 0) {
            LicensingConfiguration configuration = getLicensingConfigurationOrFail();
            graceQuantityCoefficient = configuration.getGraceQuantityCoefficient();
        }
        return graceQuantityCoefficient;
    }

    /**
     * Get the licensing configuration while licensing is initialized or throw exception
     *
     * @return
     */
    private LicensingConfiguration getLicensingConfigurationOrFail() {
        // Without a configuration, enforcement fails with METHOD_NOT_ALLOWED instead of acquiring
        // with undefined settings.
        return licensingManager.getLicensingConfiguration().orElseThrow(() -> new LicensingMtpRuntimeException(
                MessageUtil.enforcementErrorLicensingConfigurationNotInitialized(), HttpStatus.METHOD_NOT_ALLOWED));
    }

    /**
     * Check if neither platform initialization nor maintenance is pending.
     *
     * @return
     */
    private boolean isPlatformInitialized() {
        // Both init progress and maintenance must be finished before licensing may be initialized
        // lazily.
        return !(InitProgressTracker.getInstance().isPending() || MaintenanceTracker.getInstance().isPending());
    }

}
