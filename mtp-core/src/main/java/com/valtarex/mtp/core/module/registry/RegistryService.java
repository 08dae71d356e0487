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
     * @param key - the key of settings
     * @param type - the name/class of the micro service
     * @return - JsonObject for the specified key of the micro service.
     */
    JsonNode getClassSetting(String key, String type);

    /**
     * Get registry values for the specified key of the micro service instance
     * 
     * @param key - the key of settings
     * @param type - the name/class of the micro service
     * @param instanceId - The instance id of micro service
     * @return - JsonObject for the specified key of the micro service instance.
     */
    JsonNode getInstanceSetting(String key, String type, String instanceId);

    /**
     * Store registry settings.
     * @param settings - the settings that need to be stored
     */
    void storeSettings(JsonNode settings);

}
