/*
 * Registers the licensing module's Spring beans: product and feature request handlers, the two
 * internal feature adapters, the enforcement interceptor and enforcer, the licensing manager and
 * the feature service resolver. Spring builds them in the order their parameters demand, not the
 * order written. The resolver needs no licensing bean, the manager needs the resolver, the
 * internal feature service needs both, and the enforcer needs all three, with the interceptor
 * built after the enforcer. Handler beans carry explicit names, while the five core services are
 * named after their methods.
 */
package com.valtarex.mtp.core.module.licensing.config;

import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.init.SystemSettingsRepository;
import com.valtarex.mtp.core.licensing.LicensingManager;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.module.licensing.adapter.AcquireFeatureInternalHandler;
import com.valtarex.mtp.core.module.licensing.adapter.DefaultInternalLicensedFeatureService;
import com.valtarex.mtp.core.module.licensing.adapter.InternalLicensedFeatureService;
import com.valtarex.mtp.core.module.licensing.adapter.ReleaseFeatureInternalHandler;
import com.valtarex.mtp.core.module.licensing.enforcement.DefaultLicensingEnforcer;
import com.valtarex.mtp.core.module.licensing.enforcement.LicensingDomainServiceInterceptor;
import com.valtarex.mtp.core.module.licensing.enforcement.LicensingEnforcerInternal;
import com.valtarex.mtp.core.module.licensing.handlers.LicensingConfigurationHandler;
import com.valtarex.mtp.core.module.licensing.handlers.feature.AcquireOneFeatureHandler;
import com.valtarex.mtp.core.module.licensing.handlers.feature.FeatureQueryHandler;
import com.valtarex.mtp.core.module.licensing.handlers.feature.ReleaseAllFeatureHandler;
import com.valtarex.mtp.core.module.licensing.handlers.feature.ReleaseOneFeatureHandler;
import com.valtarex.mtp.core.module.licensing.handlers.mapping.LicensingRefresherHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.ActivateAllProductsHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.ActivateOneProductHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.BulkActivateProductHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.BulkDeactivateProductHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.DeactivateOneProductHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.ProductQueryHandler;
import com.valtarex.mtp.core.module.licensing.handlers.product.ResolveEntitledProductsHandler;
import com.valtarex.mtp.core.module.licensing.support.DefaultLicensedFeatureServiceResolver;
import com.valtarex.mtp.core.module.licensing.support.DefaultLicensingManager;
import com.valtarex.mtp.core.module.licensing.support.InternalLicensingManager;
import com.valtarex.mtp.core.module.licensing.support.LicensedFeatureServiceResolver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringLicensingConfiguration {

  /**
   * The bean is named resolveProductsHandler, not after its method, so lookups by name must use
   * that string.
   */
  @Bean(name="resolveProductsHandler")
  @Autowired
  public ResolveEntitledProductsHandler resolveEntitledProductsHandler(
      DomainServiceFactoryInternal domainServiceFactory) {
    return new ResolveEntitledProductsHandler(domainServiceFactory);
  }

  /**
   * The activation and deactivation handlers all take the same three collaborators, including the
   * internal licensing manager, unlike the query handlers, which need only the domain service
   * factory.
   */
  @Bean(name="activateOneProductHandler")
  @Autowired
  public ActivateOneProductHandler activateOneProductHandler(
      DomainServiceFactoryInternal domainServiceFactory,
      SystemSettingsRepository systemSettingsRepository,
      InternalLicensingManager licensingManager) {
    return new ActivateOneProductHandler(domainServiceFactory,
        systemSettingsRepository,
        licensingManager);
  }

  /**
   * The bean name activateBulkProductHandler differs in word order from the method name
   * bulkactivateProductHandler.
   */
  @Bean(name="activateBulkProductHandler")
  @Autowired
  public BulkActivateProductHandler bulkactivateProductHandler(
      DomainServiceFactoryInternal domainServiceFactory,
      SystemSettingsRepository systemSettingsRepository,
      InternalLicensingManager licensingManager) {
    return new BulkActivateProductHandler(domainServiceFactory,
        systemSettingsRepository,
        licensingManager);
  }


  /**
   * Wired the same way as activateOneProductHandler, on the deactivation side.
   */
  @Bean(name="deactivateOneProductHandler")
  @Autowired
  public DeactivateOneProductHandler deactivateOneProductHandler(
      DomainServiceFactoryInternal domainServiceFactory,
      SystemSettingsRepository systemSettingsRepository,
      InternalLicensingManager licensingManager) {
    return new DeactivateOneProductHandler(domainServiceFactory,
        systemSettingsRepository,
        licensingManager);
  }

  @Bean(name="deactivateBulkProductHandler")
  @Autowired
  public BulkDeactivateProductHandler bulkDeactivateProductHandler (
      DomainServiceFactoryInternal domainServiceFactory,
      SystemSettingsRepository systemSettingsRepository,
      InternalLicensingManager licensingManager) {
    return new BulkDeactivateProductHandler(domainServiceFactory,
        systemSettingsRepository,
        licensingManager);
  }

  /**
   * Registered as activateAllHandler, which drops the Products part of its class name.
   */
  @Bean(name="activateAllHandler")
  @Autowired
  public ActivateAllProductsHandler activateAllHandler(
      DomainServiceFactoryInternal domainServiceFactory,
      SystemSettingsRepository systemSettingsRepository,
      InternalLicensingManager licensingManager) {
    return new ActivateAllProductsHandler(domainServiceFactory,
        systemSettingsRepository,
        licensingManager);
  }


  /**
   * Receives only the domain service factory, with no licensing manager.
   */
  @Bean(name="productQueryHandler")
  @Autowired
  public ProductQueryHandler productQueryHandler(DomainServiceFactoryInternal domainServiceFactory) {
    return new ProductQueryHandler(domainServiceFactory);
  }


  /**
   * This method and the one registering acquireFeatureInternalHandler are both named
   * acquireFeatureHandler and differ only in parameters, so the explicit bean names are what tell
   * the two beans apart.
   */
  @Bean(name="acquireOneFeatureHandler")
  @Autowired
  public AcquireOneFeatureHandler acquireFeatureHandler(DomainServiceFactoryInternal domainServiceFactory) {
    return new AcquireOneFeatureHandler(domainServiceFactory);
  }

  /**
   * The release and query handlers for features, like acquireOneFeatureHandler, are given only the
   * domain service factory.
   */
  @Bean(name="releaseOneFeatureHandler")
  @Autowired
  public ReleaseOneFeatureHandler releaseOneFeatureHandler(DomainServiceFactoryInternal domainServiceFactory) {
    return new ReleaseOneFeatureHandler(domainServiceFactory);
  }

  @Bean(name = "releaseAllFeatureHandler")
  @Autowired
  public ReleaseAllFeatureHandler releaseAllFeatureHandler(
      DomainServiceFactoryInternal domainServiceFactory) {
    return new ReleaseAllFeatureHandler(domainServiceFactory);
  }

  @Bean(name = "featureQueryHandler")
  @Autowired
  public FeatureQueryHandler featureQueryHandler(
      DomainServiceFactoryInternal domainServiceFactory) {
    return new FeatureQueryHandler(domainServiceFactory);
  }

  /**
   * Receives the internal licensing manager alone, with no domain service factory.
   */
  @Bean(name="licensingRefresherHandler")
  @Autowired
  public LicensingRefresherHandler licensingRefresherHandler(InternalLicensingManager licensingManager) {
    return new LicensingRefresherHandler(licensingManager);
  }

  /**
   * Given only the system settings repository, passed in under the parameter name system.
   */
  @Bean(name="licensingConfigurationHandler")
  @Autowired
  public LicensingConfigurationHandler licensingConfigurationHandler(SystemSettingsRepository system) {
    return new LicensingConfigurationHandler(system);
  }

  /**
   * Its constructor asserts the metadata service is non-null but does not keep it, and pulls its
   * shared cache map from the licensing manager, so the manager bean must exist first, which this
   * parameter ensures.
   */
  @Bean(name="acquireFeatureInternalHandler")
  @Autowired
  public AcquireFeatureInternalHandler acquireFeatureHandler(MetaDataDefinitionService metaDataDefinitionService,
                                                             LicensedFeatureServiceResolver licensedFeatureServiceResolver,
                                                             InternalLicensingManager licensingManager) {
    return new AcquireFeatureInternalHandler(metaDataDefinitionService, licensedFeatureServiceResolver, licensingManager);
  }

  /**
   * Takes no collaborators because the handler only echoes its input.
   */
  @Bean(name="releaseFeatureInternalHandler")
  @Autowired
  public ReleaseFeatureInternalHandler releaseFeatureHandler() {
    return new ReleaseFeatureInternalHandler();
  }

  /**
   * Depends on the LicensingManager type rather than InternalLicensingManager, so Spring resolves
   * it by that type; it also receives the enforcer and the repository factory.
   */
  @Bean
  @Autowired
  public LicensingDomainServiceInterceptor licensingDomainServiceInterceptor(
      LicensingManager licensingManager,
      LicensingEnforcerInternal licensingEnforcer,
      GenericRepositoryFactory repositoryFactory) {
    return new LicensingDomainServiceInterceptor(licensingManager, licensingEnforcer, repositoryFactory);
  }

  /**
   * The enforcer gets the internal feature service from internalLicensedFeatureService below,
   * alongside the manager, resolver and audit manager it also receives directly.
   */
  @Bean
  @Autowired
  public LicensingEnforcerInternal licensingEnforcer(InternalLicensingManager licensingManager,
      DomainServiceFactoryInternal domainServiceFactory,
      MetaDataDefinitionService metaDataDefinitionService,
      InternalLicensedFeatureService internalLicensedFeatureService,
      LicensedFeatureServiceResolver licensedFeatureServiceResolver,
      AuditEventManager auditEventManager) {
    return new DefaultLicensingEnforcer(licensingManager,
        domainServiceFactory,
        metaDataDefinitionService,
        internalLicensedFeatureService,
        licensedFeatureServiceResolver,
        auditEventManager);
  }

  /**
   * The only bean given the CacheManager; the adapters obtain their named caches through the
   * manager's getCache and getCacheMap instead.
   */
  @Bean
  @Autowired
  public InternalLicensingManager licensingManager(DomainServiceFactoryInternal domainServiceFactory,
      MetaDataDefinitionService metaDataDefinitionService,
      CacheManager cacheManager,
      SystemSettingsRepository systemSettingsRepository,
      LicensedFeatureServiceResolver licensedFeatureServiceResolver,
      AuditEventManager auditEventManager){
    return new DefaultLicensingManager(domainServiceFactory,
        metaDataDefinitionService,
        cacheManager,
        systemSettingsRepository,
        licensedFeatureServiceResolver,
        auditEventManager);
  }

  /**
   * Built after the manager because its constructor fetches the mtp.licensing.cache.features cache
   * from it.
   */
  @Bean
  @Autowired
  public InternalLicensedFeatureService internalLicensedFeatureService(
      LicensedFeatureServiceResolver licensedFeatureServiceResolver,
      InternalLicensingManager licensingManager) {
    return new DefaultInternalLicensedFeatureService(licensedFeatureServiceResolver, licensingManager);
  }

  /**
   * Built from non-licensing collaborators only, so it can be created first and shared by the
   * manager, the enforcer, the internal feature service and the internal acquire handler.
   */
  @Bean
  @Autowired
  public LicensedFeatureServiceResolver licensedFeatureServiceResolver(
      DomainServiceFactoryInternal domainServiceFactory,
      MetaDataDefinitionService metaDataDefinitionService,
      SystemSettingsRepository systemSettingsRepository){
    return new DefaultLicensedFeatureServiceResolver(domainServiceFactory,
        metaDataDefinitionService,
        systemSettingsRepository);
  }

}
