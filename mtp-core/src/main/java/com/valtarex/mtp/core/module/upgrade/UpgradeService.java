package com.valtarex.mtp.core.module.upgrade;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.multipart.MultipartFile;

/**
 * A single uploaded file may carry several packages, and the result describes all of them.
 */
public interface UpgradeService {

    /**
     * Upgrade multiple packages.
     *
     * @param inputFile The packages
     * @return The packages metadata on the system.
     */
    JsonNode upgradePackages(MultipartFile inputFile);

}
