/*
 * Reads plugin operational state from the context cache and turns stop errors into readable
 * reasons. Lookups by id or by name return the live OperationalState owned by the cached
 * definition, which PluginOperationManager mutates. For plugins with no cached context they return
 * a new object instead.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.plugin.PluginStateService;
import com.valtarex.mtp.core.module.plugin.model.OperationalState;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContextCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PluginStateManager implements PluginStateService {

  private static final Logger LOG = LoggerFactory.getLogger(PluginStateManager.class);



  @Autowired
  private PluginContextCache pluginContextCache;

  @Autowired
  private MtpI18n mtpI18n;


  @Override
  public OperationalState getPluginOperationalState(String pluginId) {
    // The new default is not stored anywhere, so changes made to it are lost and later lookups
    // build another one.
    OperationalState state = new OperationalState();
    if (pluginContextCache.contains(pluginId)) {
      state = pluginContextCache.get(pluginId).getPluginDefinition().getOperationalState();
    }
    LOG.debug("Plugin {} is {}", pluginId, state);
    return state;
  }

  @Override
  public OperationalState getPluginOperationalStateByName(String pluginName) {
    OperationalState state = new OperationalState();
    if (pluginContextCache.containsName(pluginName)) {
      state = pluginContextCache.getByName(pluginName).getPluginDefinition().getOperationalState();
    }
    return state;
  }

  @Override
  public boolean isPluginStarted(String pluginName) {
    // A null or empty name and the name core count as started. Otherwise only STARTED qualifies,
    // not STARTING as in PluginOperationManager.isStarted.
    return StringUtils.isEmpty(pluginName) || "core".equals(pluginName)
        || OperationalState.State.STARTED.equals(getPluginOperationalStateByName(pluginName).getState());
  }

  @Override
  public OperationalState getLocalizedOperationalState(OperationalState state) {
    // Copies state and error into a new object, so the cached state is not given stop-reason
    // fields by this method.
    OperationalState localizedState = new OperationalState(state.getState());
    localizedState.setError(state.getError());
    // Only a STOPPED state whose error is an MtpRuntimeException gets a reason. That reason is the
    // programmatic code, plus its message resolved through MtpI18n with the exception's
    // localization parameters; any other state comes back with just state and error.
    if (OperationalState.State.STOPPED.equals(localizedState.getState())
        && (localizedState.getError() instanceof MtpRuntimeException)) {
      MtpRuntimeException mtpError = (MtpRuntimeException) localizedState.getError();
      localizedState.setStopReason(mtpError.getProgrammaticErrorCode());
      localizedState.setStopReasonMessage(mtpI18n.getString(mtpError.getProgrammaticErrorCode(),
          mtpError.getLocalizationParameters()));
    }
    LOG.debug("Resolving OperationalState to {} ", localizedState);
    return localizedState;
  }

}
