package com.valtarex.mtp.core.module.app;

import com.valtarex.mtp.core.bundle.support.PackageService;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Application lifecycle over zip archives. Add and update return JSON, while delete takes the
 * application as JSON rather than an id.
 */
public interface ApplicationsService extends PackageService {

    /**
     * Adds the zip archive provided.
     *
     * @param applicationArchive
     */
    JsonNode addApplication(byte[] applicationArchive);

    /**
     * Updates the application with the zip archive provided.
     *
     * @param appId
     * @param applicationArchive
     */
    JsonNode updateApplication(String appId, byte[] applicationArchive);

    /**
     * Delete this application provided
     *
     * @param application
     */
    void deleteApplication(JsonNode application);
}
