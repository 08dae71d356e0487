/*
 * Startup hook for an adapter plugin: it logs the plugin description at debug level and returns
 * the same node, so the plugin data passes through unchanged.
 */
package com.valtarex.taf.commons.monitoring;

import com.valtarex.mtp.core.generic.handlers.OnPluginStart;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin startup listener for adapters.
 */
public class AdapterPluginStartup implements OnPluginStart {

  private static final Logger LOGGER = LoggerFactory.getLogger(AdapterPluginStartup.class);
  /**
   * Stored at construction but not read by the startup hook itself.
   */
  protected String adapterIdentifier;

  public AdapterPluginStartup(String adapterIdentifier) {
    this.adapterIdentifier = adapterIdentifier;
  }

  @Override
  public JsonNode onPluginStart(JsonNode plugin) {
    LOGGER.debug("Adapter Startup {}", plugin);
    return plugin;
  }

}
