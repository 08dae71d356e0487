/*
 * Drives the plugin lifecycle. Enabling and disabling persist the administration state. The local
 * start and stop paths load a plugin's context, initialize it once, deploy its resources and
 * definitions, and record its operational state in the context cache, where PluginStateService
 * reads it. The *All methods walk the dependency-sorted plugin list, forwards for start and
 * backwards for stop, and either hand each plugin to the plugin executor as an Action or call the
 * local start and stop directly. startPluginLocal and stopPluginLocal serialize on the class
 * monitor, and a successful start retries dependents whose earlier start failed for a dependency
 * reason.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.bundle.action.Action;
import com.valtarex.mtp.core.bundle.support.DependencyCalculator;
import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.common.lock.GenericLock;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.init.tracker.Tracker;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginOperationService;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.model.UpgradeInfo;
import com.valtarex.mtp.core.module.plugin.support.action.PluginDistributedExecutorService;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContext;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContextCache;
import com.valtarex.mtp.core.module.plugin.support.loader.PluginLoader;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * This class manages Plugin Operations ( enable / disable, start, stop.) External entities should
 * call the various operations in plugin manager for the operations of enable, disable, start, stop.
 */
@Component
public class PluginOperationManager implements PluginOperationService {

  private static final Logger LOG = LoggerFactory.getLogger(PluginOperationManager.class);

  @Autowired
  private PluginRepository pluginRepository;
  @Autowired
  private DefinitionsHelper definitionsHelper;
  @Autowired
  private PluginLoader pluginLoader;
  @Autowired
  private PluginContextCache pluginContextCache;
  @Autowired
  private DependencyCalculator dependencyCalculator;
  /**
   * Runs plugin Actions (stop, start, forced stop-and-unload) for the disable and *All paths. It
   * is separate from executorService below, which only runs the after-start task asynchronously.
   */
  @Autowired
  private PluginDistributedExecutorService executor;
  @Autowired
  private PluginStateService stateService;
  @Autowired
  private PluginValidator pluginValidator;
  @Autowired
  private StaticResourcesManager staticResourcesManager;
  @Autowired
  private GenericExecutorService executorService;

  /**
   * Guards initializePlugin so that only one holder runs first-time initialization at a time.
   * Waits for it are bounded by lockWaitTimeMinutes.
   */
  @Autowired
  private GenericLock pluginsInitializingLock;

  /**
   * Minutes to wait for the initialization lock; 30 when the property is absent.
   */
  @Value("${mtp.initializer.locktime.minutes: 30}")
  private int lockWaitTimeMinutes;


  @Override
  public JsonNode enablePlugin(JsonNode plugin) {
    String pluginId = plugin.path("_id").asText();
    PluginDefinition pluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);
    try {
      // The administration state is changed on the definition and then persisted through its
      // original data node. Any failure raises failedEnable and rethrows the same exception.
      pluginDefinition.updateAdministrationState(PluginDefinition.AdministrationState.ENABLED);
      JsonNode data = pluginRepository.updateDefinitionNode(pluginDefinition.getOriginalData());
      pluginRepository.raiseAuditEvent("successfulEnable", pluginDefinition);
      return data;
    } catch (Exception e) {
      LOG.error("Unable to enable plugin: {}", plugin);
      pluginRepository.raiseAuditEvent("failedEnable", pluginDefinition);
      throw e;
    }
  }

  @Override
  public JsonNode disablePlugin(JsonNode plugin) {
    String pluginId = plugin.path("_id").asText();
    PluginDefinition pluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);
    try {
      // The plugin is stopped first. If the stop action throws, the state is never set to
      // DISABLED, nothing is persisted, and failedDisable is raised instead.
      executor.executeOrException(pluginDefinition.getOriginalData(),
          Action.PLUGIN_STOP);
      pluginDefinition.updateAdministrationState(PluginDefinition.AdministrationState.DISABLED);
      JsonNode data = pluginRepository.updateDefinitionNode(pluginDefinition.getOriginalData());
      pluginRepository.raiseAuditEvent("successfulDisable", pluginDefinition);
      return data;
    } catch (Exception e) {
      LOG.error("Unable to disable plugin: {}", plugin);
      pluginRepository.raiseAuditEvent("failedDisable", pluginDefinition);
      throw e;
    }
  }

  @Override
  public void stopAllPlugins(boolean skipCorePlugins) {
    // The cast requires sortPluginNodes to return a LinkedList. Descending iteration walks the
    // plugins in the reverse of the order startAllPlugins uses.
    Iterator<JsonNode> plugins =
        ((LinkedList<JsonNode>) dependencyCalculator
            .sortPluginNodes(pluginRepository.findAllDefinitionNodes())).descendingIterator();
    while (plugins.hasNext()) {
      JsonNode plugin = plugins.next();
      if (skipCorePlugins && pluginRepository.isCorePlugin(plugin)) {
        continue;
      }
      // Each plugin is handed to the executor as an Action rather than stopped directly in this
      // process, unlike stopAllPluginsLocal.
      executor.execute(plugin, Action.PLUGIN_STOP_UNLOAD_FORCE);
    }
  }

  @Override
  public void stopAllPluginsLocal(boolean skipCorePlugins) {
    Iterator<JsonNode> plugins =
        ((LinkedList<JsonNode>) dependencyCalculator
            .sortPluginNodes(pluginRepository.findAllDefinitionNodes())).descendingIterator();
    while (plugins.hasNext()) {
      JsonNode plugin = plugins.next();
      if (skipCorePlugins && pluginRepository.isCorePlugin(plugin)) {
        continue;
      }
      String pluginId = plugin.get("_id").asText();
      // Both unload and force are true, so each plugin is unloaded after stopping and the check
      // that its dependents are already stopped is skipped.
      stopPluginLocal(pluginId, true, true);
    }
  }

  @Override
  public void startAllPlugins() {
    Iterable<JsonNode> plugins =
        dependencyCalculator.sortPluginNodes(pluginRepository.findAllDefinitionNodes());
    for (JsonNode definitionNode : plugins) {
      executor.execute(definitionNode, Action.PLUGIN_START);
    }
  }

  @Override
  public void startAllPluginsLocal(InitProgressTracker tracker) {
    Iterable<JsonNode> plugins =
        dependencyCalculator.sortPluginNodes(pluginRepository.findAllDefinitionNodes());
    for (JsonNode definitionNode : plugins) {
      // Failures are logged and swallowed so one bad plugin does not keep the rest of the list
      // from starting. tracker.done() runs for every plugin either way.
      try {
        tracker.setCurrentStep(Tracker.Step.START_PLUGIN, definitionNode.path("name").asText());
        startPluginLocal(definitionNode.path("_id").asText());
      } catch (Exception e) {
        LOG.error("Unable to start plugin:" + definitionNode, e);
      }
      tracker.done();
    }
  }

  @Override
  public void startPluginLocal(String pluginId) {
    LOG.debug("Lifecycle - Request to Start Plugin Locally {}", pluginId);
    // Locks on the class object, the same monitor stopPluginLocal uses, so the two run one at a
    // time. The monitor is reentrant, which lets tryToStartDependantPlugins call back into this
    // method while holding it.
    synchronized (getClass()) {
      PluginDefinition pluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);
      LOG.info("Lifecycle - Starting Plugin Locally {}", pluginDefinition.getName());
      // isStarted also counts STARTING, so a plugin already mid-start is not started a second
      // time.
      if (isStarted(pluginId)) {
        LOG.info("Lifecycle - Plugin {} already started", pluginDefinition.getName());
        return;
      }
      try {
        // updateOpState only writes when a context is cached. On a first start, before loadPlugin
        // has run, this STARTING write therefore has no effect.
        updateOpState(pluginId, OperationalState.State.STARTING, null);
        if (!isLoaded(pluginId)) {
          LOG.debug("Plugin is not loaded: {}", pluginDefinition);
          loadPlugin(pluginDefinition);
        }
        // Dependencies are checked after loading but before the enabled check, so a disabled
        // plugin is still loaded before it is rejected.
        pluginValidator.validateDependenciesAreStarted(pluginDefinition);
        if (!isEnabled(pluginId)) {
          LOG.error("Plugin {} cannot be started because it is disabled",
              pluginDefinition.getName());
          throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_START_DISABLED,
              pluginDefinition.getName());
        }
        // An installation state other than READY triggers one-time initialization under the shared
        // lock.
        if (!isReady(pluginId)) {
          LOG.debug("Plugin is not ready: {}", pluginDefinition);
          initializePlugin(pluginDefinition);
        }
        // Needs a cached context for the exploded directory; either isLoaded found one or
        // loadPlugin just added it.
        staticResourcesManager.deployResources(pluginDefinition,
            pluginContextCache.get(pluginDefinition.getPluginId()).getExplodedDirectory());
        // The state becomes STARTED before definitions, permissions and the onPluginStart handler
        // run, so those steps see the plugin as started.
        updateOpState(pluginId, OperationalState.State.STARTED, null);
        definitionsHelper.startDefinitions(pluginDefinition);
        definitionsHelper.registerPermissions(pluginDefinition);
        definitionsHelper.executeHandler(pluginDefinition.getHandlers().getOnPluginStart(),
                                         "onPluginStart", pluginDefinition);
        pluginRepository.raiseAuditEvent("successfulStart", pluginDefinition);
        LOG.info("Lifecycle - Plugin {} started", pluginDefinition.getName());
      } catch (Exception e) {
        // The error stored with STOPPED is what tryToStartDependantPlugins later inspects. If its
        // programmatic code starts with the dependency prefix, this plugin is retried when that
        // dependency starts. Resources and definitions are then rolled back before rethrowing.
        LOG.error("Error starting plugin: " + pluginDefinition.getName(), e);
        updateOpState(pluginId, OperationalState.State.STOPPED, e);
        pluginRepository.raiseAuditEvent("failedStart", pluginDefinition);
        staticResourcesManager.undeployResources(pluginDefinition);
        definitionsHelper.stopDefinitions(pluginDefinition);
        throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.PLUGIN_START_FAILED,
            pluginDefinition.getName());
      }
      // Only reached on success. Dependents are retried first, then the after-start task is queued
      // without waiting for it.
      if (isStarted(pluginId)) {
        LOG.info("Since this plugin started fine, going to try to start stopped dependents.");
        tryToStartDependantPlugins(pluginDefinition);
        executorService.executeAsynch(new AfterPluginStartTask(pluginId), null);
      }
    }
  }

  /**
   * Retries each dependent that is STOPPED with an MtpRuntimeException whose code starts with
   * mtp.core.error.plugin.start.dependency. Because startPluginLocal calls back here on success,
   * the retry cascades down a chain: starting A can start B, which in turn starts C. Failures for
   * one dependent are logged and the loop moves on to the next.
   */
  protected void tryToStartDependantPlugins(PluginDefinition pluginDefinition) {
    Iterable<JsonNode> dependentPlugins =
        dependencyCalculator.findDependentPlugins(pluginDefinition.getName());
    for (JsonNode dependentPlugin : dependentPlugins) {
      try {
        String dependentName = dependentPlugin.path("name").asText();
        OperationalState dependentState =
            stateService.getPluginOperationalStateByName(dependentName);
        if (OperationalState.State.STOPPED.equals(dependentState.getState())
            && (dependentState.getError() instanceof MtpRuntimeException)
            && ((MtpRuntimeException) dependentState.getError()).getProgrammaticErrorCode()
                .startsWith("mtp.core.error.plugin.start.dependency")) {
          LOG.info("Going to attempt to start stopped dependent plugin {}", dependentName);
          startPluginLocal(
              pluginRepository.findPluginDefinitionByName(dependentName).getPluginId());
        }
      } catch (Exception e) {
        LOG.error("Error trying to start dependent plugin {}", dependentPlugin);
        LOG.debug("Error trying to start dependent plugin {}", e);
      }
    }
  }

  @Override
  public void stopPluginLocal(String pluginId, boolean unload, boolean force) {
    LOG.debug("Lifecycle - Request to Stop plugin Locally {}", pluginId);
    synchronized (getClass()) {
      PluginDefinition pluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);
      LOG.info("Lifecycle - Stopping plugin Locally {}", pluginDefinition.getName());
      // A plugin that is neither STARTED nor STARTING returns here, so no unload happens even when
      // unload is true.
      if (!isStarted(pluginId)) {
        LOG.info("Lifecycle - Plugin {} already stopped", pluginDefinition.getName());
        return;
      }
      try {
        // Without force, the validator checks that dependents are already stopped before anything
        // is torn down.
        if (!force) {
          pluginValidator.validateDependentsAreStopped(pluginDefinition);
        }
        staticResourcesManager.undeployResources(pluginDefinition);
        definitionsHelper.stopDefinitions(pluginDefinition);
        // Errors from the stop handler are logged inside invokeStopHandler and do not abort the
        // stop.
        invokeStopHandler(pluginDefinition);
        // The intentional-stop exception is stored as the error, so the stopped state carries a
        // cause that getLocalizedOperationalState can turn into a stop reason.
        updateOpState(pluginId, OperationalState.State.STOPPED,
            new MtpCoreRuntimeException(MtpCoreError.PLUGIN_STOPPED_INTENTIONALLY));
        LOG.info("Lifecycle - Stopped plugin Locally {}", pluginDefinition.getName());
        pluginRepository.raiseAuditEvent("successfulStop", pluginDefinition);
      } catch (Exception e) {
        LOG.error("Error stopping plugin {}", pluginDefinition.getName());
        pluginRepository.raiseAuditEvent("failedStop", pluginDefinition);
        throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.PLUGIN_STOP_FAILED,
            pluginDefinition.getName());
      }
      // Unload happens only after a successful stop. A failed stop rethrows above and leaves the
      // context cached.
      if (!isStarted(pluginId) && unload) {
        LOG.info("Going to unload plugin {} ", pluginDefinition.getName());
        unloadPlugin(pluginId);
      }
    }
  }

  private void invokeStopHandler(PluginDefinition pluginDefinition) {
    try {
      definitionsHelper.executeHandler(pluginDefinition.getHandlers().getOnPluginStop(),
          "onPluginStop", pluginDefinition);
    } catch (Exception e) {
      LOG.error("Error invoking stop handler for plugin: " + pluginDefinition, e);
    }
  }

  /**
   * On failure, a context built from the definition alone is cached before rethrowing. This gives
   * the updateOpState call in startPluginLocal's error path an entry on which to record STOPPED
   * and the error.
   */
  private void loadPlugin(PluginDefinition pluginDefinition) {
    if (!isLoaded(pluginDefinition.getPluginId())) {
      try {
        pluginValidator.validatePlatformVersion(pluginDefinition);
        pluginContextCache.add(pluginLoader.loadPluginContext(pluginDefinition));
      } catch (Exception e) {
        pluginContextCache.add(new PluginContext(pluginDefinition));
        LOG.error("Error loading plugin {} ", pluginDefinition);
        pluginRepository.raiseAuditEvent("failedLoading", pluginDefinition);
        throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.PLUGIN_LOAD_FAILED,
            pluginDefinition.getName());
      }
    }
  }

  private boolean isEnabled(String pluginId) {
    PluginDefinition pluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);
    return PluginDefinition.AdministrationState.ENABLED.equals(pluginDefinition.getAdministrationState());
  }

  private boolean isReady(String pluginId) {
    PluginDefinition pluginDefinition = pluginRepository.getPluginDefinitionByIdOrFail(pluginId);
    return PluginDefinition.InstallationState.READY.equals(pluginDefinition.getInstallationState());
  }



  private boolean isStarted(String pluginId) {
    OperationalState state = stateService.getPluginOperationalState(pluginId);
    return OperationalState.State.STARTED.equals(state.getState())
        || OperationalState.State.STARTING.equals(state.getState());
  }

  private void initializePlugin(PluginDefinition pluginDefinition) {
    LOG.info("Going to try to perform initialization {} ", pluginDefinition);
    // Fails with PLUGIN_START_INIT_FAILED if the lock is not obtained within lockWaitTimeMinutes.
    // In that case nothing is unlocked, because the finally block is only entered after the lock
    // is acquired.
    if (!pluginsInitializingLock.tryLock(lockWaitTimeMinutes, TimeUnit.MINUTES)) {
      LOG.error("Timed out waiting for initialization lock for plugin {} ", pluginDefinition);
      throw new MtpCoreRuntimeException(MtpCoreError.PLUGIN_START_INIT_FAILED,
          pluginDefinition.getName());
    }
    try {
      // Readiness is checked again under the lock, since another holder may have finished
      // initialization while this caller waited.
      if (!isReady(pluginDefinition.getPluginId())) {
        definitionsHelper.addDefinitions(pluginDefinition,
            pluginContextCache.get(pluginDefinition.getPluginId()).getExplodedDirectory());
        // The state reads STARTED while the initialization handler runs.
        updateOpState(pluginDefinition.getPluginId(), OperationalState.State.STARTED, null);
        definitionsHelper.executeHandler(
            pluginDefinition.getHandlers().getOnPluginInitialization(), "onPluginInitialization",
            pluginDefinition);

        // READY and a COMPLETED upgrade state are persisted only after the handler succeeds, so a
        // failure leaves the plugin to be initialized again on the next start.
        pluginDefinition.updateInstallationState(PluginDefinition.InstallationState.READY);
        pluginDefinition.updateUpgradeInfoState(UpgradeInfo.State.COMPLETED);
        pluginRepository.updateDefinitionNode(pluginDefinition.getOriginalData());
      }
    } catch (Exception e) {
      LOG.error("Exception during initilization of plugin {} ", pluginDefinition);
      pluginRepository.raiseAuditEvent("failedInitialization", pluginDefinition);
      // PENDING is set on the in-memory definition only; no repository update follows on this
      // path.
      pluginDefinition.updateInstallationState(PluginDefinition.InstallationState.PENDING);
      throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.PLUGIN_START_INIT_FAILED,
          pluginDefinition.getName());
    } finally {
      pluginsInitializingLock.unlock();
    }
  }

  private boolean isLoaded(String pluginId) {
    PluginContext context = pluginContextCache.get(pluginId);
    // A cached context marked as unloaded counts as not loaded, so loadPlugin replaces it.
    return null != context && !context.isUnloadedContext();
  }

  private void unloadPlugin(String pluginId) {
    LOG.info(" Going to unload plugin Locally {}", pluginId);
    // After removal, the state service no longer finds this id and reports a fresh
    // OperationalState for it.
    PluginContext context = pluginContextCache.remove(pluginId);
    if (context != null) {
      context.destroy();
      context = null;
    }
  }

  /**
   * Writes into the OperationalState held by the cached definition, the same object
   * PluginStateManager returns. With no cached context the update is dropped.
   */
  private void updateOpState(String pluginId, OperationalState.State opState, Exception error) {
    if (pluginContextCache.contains(pluginId)) {
      pluginContextCache.get(pluginId).getPluginDefinition().getOperationalState().setState(opState);
      pluginContextCache.get(pluginId).getPluginDefinition().getOperationalState().setError(error);
    }
  }



}
