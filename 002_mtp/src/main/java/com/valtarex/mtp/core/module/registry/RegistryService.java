package com.valtarex.mtp.core.module.registry;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Settings are looked up at three levels: global by key, per micro service by name and key, and
 * per instance by instanceId, name and key.
 */
public interface RegistryService {

    /**
     * Get global settings
     * @param key - The key of global settings
     * @return - JsonObject for the specified key.
     */
    JsonNode getGlobalSetting(String key);

    /**
     * Get registry settings for the specified key of the micro service.
     * 
     * @param name - the name/class of the micro service
     * @param key - the key of settings
     * @return - JsonObject for the specified key of the micro service.
     */
    JsonNode getClassSetting(String name, String key);

    /**
     * Get registry values for the specified key of the micro service instance
     * 
     * @param instanceId - The instance id of micro service
     * @param name - the name/class of the micro service
     * @param key - the key of settings
     * @return - JsonObject for the specified key of the micro service instance.
     */
    JsonNode getInstanceSetting(String instanceId, String name, String key);

    /**
     * Store registry settings.
     * @param settings - the settings that need to be stored
     */
    void storeSettings(JsonNode settings);

}
