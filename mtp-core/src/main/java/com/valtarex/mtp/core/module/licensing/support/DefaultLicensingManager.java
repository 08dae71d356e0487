/*
 * Builds and serves a cached view of licensing data. initializeLicensing reads the mapping
 * services for model operations, actions, applications, capabilities and plugins, and joins their
 * feature names to licensed-feature records. It stores a map from structured keys to feature sets,
 * plus the set of licensed model names, in "mtp.licensing.cache". It then syncs each feature
 * record into the internal feature service and the "mtp.licensing.cache.features" cache.
 * getAllFeatures, getFeatures, isModelLicensed and reduceModelTypesToLicensedModelTypes read those
 * entries, so they depend on initialization having run. The licensing configuration is cached
 * under its own key and written through to system settings, and the grace-period methods depend on
 * it.
 */
package com.valtarex.mtp.core.module.licensing.support;

import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

import com.valtarex.mtp.commons.api.db.QueryResultHelper;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.config.CacheConfiguration;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.licensing.LicensedFeature;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.common.LicensingConfiguration;
import com.valtarex.mtp.core.model.common.SystemSettings;
import com.valtarex.mtp.core.module.licensing.exception.LicensingMtpRuntimeException;
import com.valtarex.mtp.core.module.licensing.model.DefaultLicensedFeature;
import com.valtarex.mtp.core.module.licensing.util.MessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;

public class DefaultLicensingManager implements InternalLicensingManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultLicensingManager.class);
    private DomainServiceFactoryInternal domainServiceFactory;
    private MetaDataDefinitionService metaDataDefinitionService;
    private SystemSettingsRepository systemSettingsRepository;
    private CacheManager cacheManager;
    /**
     * Holds the keys "mtp.licensing.cache.features.map", "mtp.licensing.cache.model" and
     * "mtp.licensing.cache.configuration". It is fetched in the constructor and again on each
     * initializeLicensing call.
     */
    private Cache licensingCache;
    private LicensedFeatureServiceResolver licensedFeatureServiceResolver;
    private AuditEventManager auditEventManager;

    public DefaultLicensingManager(
                                   DomainServiceFactoryInternal domainServiceFactory,
                                   MetaDataDefinitionService metaDataDefinitionService,
                                   CacheManager cacheManager,
                                   SystemSettingsRepository systemSettingsRepository,
                                   LicensedFeatureServiceResolver featureDomainServiceResolver,
                                   AuditEventManager auditEventManager) {
        Assert.notNull(domainServiceFactory);
        Assert.notNull(cacheManager);
        Assert.notNull(metaDataDefinitionService);
        Assert.notNull(systemSettingsRepository);
        Assert.notNull(featureDomainServiceResolver);
        Assert.notNull(auditEventManager);
        this.domainServiceFactory = domainServiceFactory;
        this.cacheManager = cacheManager;
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.systemSettingsRepository = systemSettingsRepository;
        this.licensedFeatureServiceResolver = featureDomainServiceResolver;
        this.auditEventManager = auditEventManager;

        licensingCache = cacheManager.getCache("mtp.licensing.cache");
    }

    public boolean areFeaturesInitialized() {
        // Only the feature map is checked; the model-name set may still be absent, which
        // isLicensingInitialized would report.
        return licensingCache.get("mtp.licensing.cache.features.map") != null;
    }

    @Override
    public boolean isLicensingInitialized() {
        return licensingCache.get("mtp.licensing.cache.features.map") != null && licensingCache.get("mtp.licensing.cache.model") != null;
    }

    /**
     * Throws with HTTP 500 status when no "adapterlicensedfeatures" service is registered.
     */
    public void validateAdapterIsPresent() {
        if (!isAdapterPresent()) {
            throw new LicensingMtpRuntimeException(MessageUtil.apiErrorAdapterNotPresent(), HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @Override
    public boolean isAdapterPresent() {
        return domainServiceFactory.exists("adapterlicensedfeatures");
    }

    /**
     * Initializes or re-initializes the licensing service.
     */
    @Override
    public synchronized void initializeLicensing() {
        LOGGER.debug("Initializing Cache information.");
        // Fetching the cache again makes a re-initialization write to whatever cache the manager
        // currently returns for this name.
        licensingCache = cacheManager.getCache("mtp.licensing.cache");
        // Each of these six lookups throws LicensingMtpRuntimeException when no service is exposed
        // for its model type, so initialization stops before any cache is written.
        DomainService licensedOperationService = getDomainServiceForModelTypeOrFail("LicensedOperation");
        DomainService domainServicelicensedOperationService = getDomainServiceForModelTypeOrFail("DomainServiceLicensedOperation");
        DomainService actionLicensedOperationService = getDomainServiceForModelTypeOrFail("ActionLicensedOperation");
        DomainService licensedApplicationService = getDomainServiceForModelTypeOrFail("LicensedApplication");
        DomainService licensedCapabilityService = getDomainServiceForModelTypeOrFail("LicensedCapability");
        DomainService licensedPluginService = getDomainServiceForModelTypeOrFail("LicensedPlugin");

        Map<String, Set<DefaultLicensedFeature>> featuresMap = Maps.newHashMap();
        // Example key: a node with featureType "X", model "order" and operation "create" gives
        // "MODEL.X.order.create". A missing field becomes empty text, giving "MODEL.X..create"
        // when model is absent. Because each call uses putAll on the same map, a key produced by
        // two mapping services keeps the set from the later call.
        loadLicensedStructures(featuresMap, domainServicelicensedOperationService, node -> String.join(".", "MODEL", node.path("featureType").asText(), node.path("model").asText(), node.path("operation").asText()));
        loadLicensedStructures(featuresMap, actionLicensedOperationService, node -> String.join(".", "MODEL", node.path("featureType").asText(), node.path("model").asText(), node.path("actionName").asText()));
        loadLicensedStructures(featuresMap, licensedApplicationService, node -> String.join(".", "APPLICATION", node.path("applicationIdentifier").asText()));
        loadLicensedStructures(featuresMap, licensedCapabilityService, node -> String.join(".", "CAPABILITY", node.path("capabilityName").asText()));
        loadLicensedStructures(featuresMap, licensedPluginService, node -> String.join(".", "PLUGIN", node.path("pluginName").asText()));

        // Licensed model names come from the plain "LicensedOperation" service, not from the
        // mapping keys built above. Repeated model names collapse in the set.
        Set<String> modelNames = QueryResultHelper.stream(licensedOperationService, new Filter())
                .map(node -> node.path("model").asText())
                .collect(Collectors.toSet());
        // Reloads the resolver, so features come from the adapter-backed service when it
        // qualifies, and otherwise from the internal one.
        List<JsonNode> features = QueryResultHelper.stream(licensedFeatureServiceResolver.reloadBestFeatureDomainService(), new Filter()).collect(Collectors.toList());
        // Both entries are written before the feature caches are cleared. isLicensingInitialized
        // therefore reports true even if the feature sync below fails partway.
        licensingCache.put("mtp.licensing.cache.features.map", featuresMap);
        licensingCache.put("mtp.licensing.cache.model", modelNames);

        Cache featuresCache = cacheManager.getCache("mtp.licensing.cache.features");
        Cache internalFeaturesCache = cacheManager.getCache("mtp.licensing.cache.features.internal");
        // Clearing first removes entries for features the feature service no longer returns.
        featuresCache.clear();
        internalFeaturesCache.clear();

        features.forEach(f -> {
            storeInternalFeature(f, featuresCache);
        });
    }

    /**
     * Unlike getDomainServiceForModelType, turns an absent service into a
     * LicensingMtpRuntimeException naming the model type.
     */
    private DomainService getDomainServiceForModelTypeOrFail(String modelType) {
        return getDomainServiceForModelType(modelType).orElseThrow(() -> new LicensingMtpRuntimeException(MessageUtil.serviceErrorServiceNotExposedForType(modelType)));
    }

    private Optional<DomainService> getDomainServiceForModelType(String modelType) {
        return Optional.ofNullable(metaDataDefinitionService.getServiceByModelType(modelType))
                .map(mds -> domainServiceFactory.getInternalNoInterception(mds.getServiceConfiguration().getPath()));
    }

    /**
     * Groups one mapping service's nodes by the key from nameBuilder, each key holding the set of
     * "name" values. It loads the matching feature records with one "in" query and replaces the
     * names with those records. Example: A→{f1,f2} and B→{f3}, where only f1 and f3 exist as
     * features, gives A→{f1} and B→{f3}. A key whose names all miss still gets an empty set. It
     * mutates and returns the map passed in.
     */
    private Map<String, Set<DefaultLicensedFeature>> loadLicensedStructures(
            Map<String, Set<DefaultLicensedFeature>> featuresMap,
            DomainService structureService,
            Function<JsonNode, String> nameBuilder) {

        // Each of the five calls from initializeLicensing re-resolves the feature service.
        DomainService domainService = licensedFeatureServiceResolver.reloadBestFeatureDomainService();

        Map<String, Set<String>> licensedOperationNamesMap =
                QueryResultHelper.stream(structureService, new Filter()).collect(
                        Collectors.groupingBy(
                                nameBuilder,
                                Collectors.mapping(m -> m.path("name").asText(), toSet())
                        )
                );
        if (MapUtils.isNotEmpty(licensedOperationNamesMap)) {

            Set<String> featureNames = licensedOperationNamesMap
                    .values()
                    .stream()
                    .flatMap(lon -> lon.stream())
                    .collect(toSet());
            // The filter takes the query as the string form of the criteria document.
            Criteria criteria = (Criteria) Criteria.where("name").in(featureNames);
            Filter filter = new Filter();
            filter.setQuery(criteria.getCriteriaObject().toString());

            Map<String, DefaultLicensedFeature> licensedModels =
                    QueryResultHelper.stream(domainService, filter)
                            .map(this::buildLicensedFeatureModel)
                            .filter(Objects::nonNull)
                            .collect(toMap(lf -> lf.getName(), Function.identity(), (a, b) -> a));

            if (MapUtils.isNotEmpty(licensedModels)) {

                Map<String, Set<DefaultLicensedFeature>> licensedVariableOperations = licensedOperationNamesMap
                        .entrySet()
                        .stream()
                        .collect(
                                toMap(
                                        m -> m.getKey(),
                                        mm -> mm.getValue()
                                                .stream()
                                                .map(s -> licensedModels.get(s))
                                                .filter(Objects::nonNull)
                                                .collect(toSet())
                                )
                        );
                featuresMap.putAll(licensedVariableOperations);
            } else {
                // Nothing is added to featuresMap for this structure type when no feature record
                // matched any mapped name.
                LOGGER.warn("There are no LicensedFeature instances for mappings of type {}! That is a missmatch between licensing mappings and licensed features.", structureService.getType());
            }
        } else {
            LOGGER.info("There are no Licensing Mappings for {}", structureService.getType());
        }
        return featuresMap;
    }

    /**
     * Returns null on any conversion failure, so one malformed record is logged and skipped rather
     * than aborting the load.
     */
    private DefaultLicensedFeature buildLicensedFeatureModel(JsonNode n) {
        try {
            return (DefaultLicensedFeature) JsonUtil.toValueType(n, DefaultLicensedFeature.class);
        } catch (Exception e) {
            LOGGER.error("Node could not be converted to class", e);
            return null;
        }
    }

    /**
     * Ensures the internal feature service holds a record for this feature and caches it under the
     * source "_id". The lookup is by "_id", restricted by a "name" filter. If nothing is found,
     * every internal record with that name is deleted and a new one is created carrying only name,
     * count and featureVersion.
     */
    private void storeInternalFeature(JsonNode node, Cache licensingFeaturesInternalCache) {
        DomainService internalService = licensedFeatureServiceResolver.getInternalFeatureDomainService();
        Filter filter = new Filter();
        filter.setQuery(Criteria.where("name").is(node.path("name").asText()).getCriteriaObject().toString());
        Optional<JsonNode> optional = Optional.ofNullable(internalService.getById(node.path("_id").asText(), filter));
        if (optional.isPresent()) {
            // Caches the source node itself, not the internal record that was found.
            licensingFeaturesInternalCache.put(node.path("_id").asText(), node);
        } else {
            internalService.delete(filter);
            String id = node.path("_id").asText();
            ObjectNode feature = JsonUtil.createObjectNode();
            feature.put("name", node.path("name").asText());
            feature.put("count", node.path("count").asLong());
            feature.put("featureVersion", node.path("featureVersion").asText());
            JsonNode newNode = internalService.create(feature);
            // The created record is cached under the source node's "_id", not under any id the
            // internal service assigned.
            licensingFeaturesInternalCache.put(id, newNode);
        }
    }

    /**
     * Retrieve the available licensed features configured in the system.
     *
     * @return list of configured {@link LicensedFeature} instances
     */
    @SuppressWarnings("unchecked")
    public Collection<LicensedFeature> getAllFeatures() {
        // Throws when initializeLicensing has not stored the feature map. Collecting to a set
        // returns a feature that appears under several keys only once, judged by its equals.
        Map<String, Set<DefaultLicensedFeature>> featureCache = Optional.ofNullable(licensingCache.get("mtp.licensing.cache.features.map", Map.class))
                .map(m -> (Map<String, Set<DefaultLicensedFeature>>) m)
                .orElseThrow(() -> new LicensingMtpRuntimeException(MessageUtil.enforcementErrorFeaturesNotInitialized()));
        return featureCache.values().
                stream()
                .flatMap(f -> f.stream())
                .collect(toSet());
    }

    /**
     * Retrieve the available licensed features related to a certain pattern
     *
     * @return list of configured {@link LicensedFeature} instances
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<LicensedFeature> getFeatures(String pattern) {
        Map<String, Set<LicensedFeature>> featureCache = Optional.ofNullable(licensingCache.get("mtp.licensing.cache.features.map", Map.class))
                .map(m -> (Map<String, Set<LicensedFeature>>) m)
                .orElseThrow(() -> new LicensingMtpRuntimeException(MessageUtil.enforcementErrorFeaturesNotInitialized()));
        // A key that is not in the map yields a new empty set instead of null.
        return Optional.of(featureCache)
                .filter(m -> m.containsKey(pattern))
                .map(m -> m.get(pattern))
                .orElseGet(HashSet::new);
    }

    /**
     * Checks if a licensed model is available
     *
     * @return true in case the model is licensed
     */
    @SuppressWarnings("unchecked")
    public boolean isModelLicensed(String model) {
        // Returns false rather than throwing when the model-name set has not been cached.
        Optional<Set<String>> optionalCache =
                Optional.ofNullable(licensingCache.get("mtp.licensing.cache.model", Set.class))
                        .map(c -> (Set<String>) c);
        return optionalCache.isPresent() && optionalCache.get().contains(model);
    }

    /**
     *  Intersection of the input list of model types and the list of licensed model types will be returned
     * @param modelTypes list of model types to filter on license
     * @return set of model types that are licensed
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set<String> reduceModelTypesToLicensedModelTypes(Collection<String> modelTypes) {
        // Without a cached model set, every input is dropped and the result is empty. Repeated
        // inputs collapse into one.
        Set<String> modelTypeCache = Optional.ofNullable(licensingCache.get("mtp.licensing.cache.model", Set.class))
                .map(m -> (Set<String>) m)
                .orElseGet(HashSet::new);
        return modelTypes.stream()
                .filter(mt -> modelTypeCache.contains(mt))
                .collect(toSet());
    }

    /**
     * Returns the cached licensing configuration, loading it from the system settings when it is not cached yet.
     *
     * @return optional {@link LicensingConfiguration}
     */
    @Override
    public Optional<LicensingConfiguration> getLicensingConfiguration() {
        // Checks the cache first. On a miss it reads system settings and caches the configuration
        // only when it is non-null.
        Optional<LicensingConfiguration> optional = Optional.ofNullable(licensingCache.get("mtp.licensing.cache.configuration", LicensingConfiguration.class));
        if (!optional.isPresent()) {
            optional = Optional.ofNullable(systemSettingsRepository.getSystemSettings().getLicensingConfiguration());
            optional.ifPresent(l -> licensingCache.put("mtp.licensing.cache.configuration", l));
        }
        return optional;
    }

    /**
     * Set the new {@link LicensingConfiguration}
     *
     * @param licensingConfiguration the new {@link LicensingConfiguration} to save
     */
    @Override
    public void setLicensingConfiguration(LicensingConfiguration licensingConfiguration) {
        // A null configuration is ignored, without an error.
        Optional.ofNullable(licensingConfiguration).ifPresent(this::saveLicensingConfiguration);
    }

    private void saveLicensingConfiguration(LicensingConfiguration licensingConfiguration) {
        // System settings are saved before the cache is updated, so a failing settings write
        // leaves the cached value unchanged.
        SystemSettings settings = systemSettingsRepository.getSystemSettings();
        settings.setLicensingConfiguration(licensingConfiguration);
        systemSettingsRepository.setSystemSettings(settings);
        licensingCache.put("mtp.licensing.cache.configuration", licensingConfiguration);
    }

    /**
     * Check the Grace Period
     */
    @Override
    public void checkGracePeriod() {
        LicensingConfiguration licensingConfiguration = getLicensingConfiguration().orElseThrow(() -> new LicensingMtpRuntimeException(MessageUtil.enforcementErrorLicensingConfigurationNotInitialized(), HttpStatus.METHOD_NOT_ALLOWED));

        // In FALLBACK state the check is skipped entirely. In any other state, each call raises a
        // "systemLicensingGracePeriodUsed" audit event.
        if (!LicensingConfiguration.OperationalState.FALLBACK.equals(licensingConfiguration.getOperationalState())) {
            auditEventManager.raiseAuditEvent("systemLicensingGracePeriodUsed", null, null);

            LocalDateTime now = LocalDateTime.now();
            // A call at exactly the end instant passes, because it is not after that instant; a
            // call one second later raises the "ended" event and throws with HTTP 405.
            if (now.isAfter(licensingConfiguration.getGracePeriodEndDate())) {
                auditEventManager.raiseAuditEvent("systemLicensingGracePeriodEnded", null, null);
                throw new LicensingMtpRuntimeException(MessageUtil.enforcementErrorGracePeriodExceeded(), HttpStatus.METHOD_NOT_ALLOWED);
            }
        }
    }

    /**
     * Extend the grace period
     */
    @Override
    public synchronized void extendGracePeriod() {
        // The configuration is read through the cache, so this object is changed in place and then
        // saved to settings and cache by setLicensingConfiguration.
        LicensingConfiguration licensingConfiguration = getLicensingConfiguration().orElseThrow(() -> new LicensingMtpRuntimeException(MessageUtil.enforcementErrorLicensingConfigurationNotInitialized(), HttpStatus.METHOD_NOT_ALLOWED));
        LocalDateTime now = LocalDateTime.now();
        licensingConfiguration.setLastTimeLicenseUsed(now);
        // Example: with gracePeriodDays 30, the end date becomes the current time plus 30 days,
        // counted from this call rather than from the previous end date.
        licensingConfiguration.setGracePeriodEndDate(now.plusDays(licensingConfiguration.getGracePeriodDays()));
        setLicensingConfiguration(licensingConfiguration);
    }

    /**
     * Determine if the grace period has been exceeded
     */
    public boolean isGracePeriodExceeded() {
        LicensingConfiguration configuration = getLicensingConfiguration().orElseThrow(() -> new LicensingMtpRuntimeException(MessageUtil.enforcementErrorLicensingConfigurationNotInitialized(), HttpStatus.METHOD_NOT_ALLOWED));
        LocalDateTime now = LocalDateTime.now();
        return now.isAfter(configuration.getGracePeriodEndDate());
    }

    @Override
    public <K, V> Map<K, V> getCacheMap(String cacheName) {
        // Names must start with "mtp.licensing.cache"; a null or other name throws
        // IllegalArgumentException. It returns the Hazelcast map directly, bypassing the Spring
        // cache abstraction.
        return Optional.ofNullable(cacheName)
                .filter(cn -> cn.startsWith("mtp.licensing.cache"))
                .map(cn -> CacheConfiguration.getHazelcastInstance().<K, V>getMap(cn))
                .orElseThrow(() -> new IllegalArgumentException("[Assertion failed] - invalid cache region or null argument"));
    }

    @Override
    public Cache getCache(String cacheName) {
        // Applies the same prefix rule, but resolves the name through the Spring CacheManager.
        return Optional.ofNullable(cacheName)
                .filter(cn -> cn.startsWith("mtp.licensing.cache"))
                .map(cn -> cacheManager.getCache(cn))
                .orElseThrow(() -> new IllegalArgumentException("[Assertion failed] - invalid cache region or null argument"));
    }
}
