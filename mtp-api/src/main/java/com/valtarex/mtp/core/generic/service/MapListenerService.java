package com.valtarex.mtp.core.generic.service;

/**
 * Map listener service which handles the process of adding and removing listeners.
 */
public interface MapListenerService {
    /**
     * Adds listeners to the map based on the configuration.
     */
    public void addListeners();

    /**
     * Removes all listeners from the map.
     */
    public void removeListeners();
}
