/*
 * Static helpers that parse a configuration JsonNode into a LoadAndUpgradeConfiguration and pick
 * its latest upgrade. Sorting reorders the configuration's own upgrade path in place with one
 * shared UpgradeComparator. Callers holding the configuration therefore see the sorted list
 * afterwards, and LoadAndUpgradeProcessor relies on that when it loops over it.
 */
package com.valtarex.mtp.core.upgrader;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.upgrader.model.LoadAndUpgradeConfiguration;
import com.valtarex.mtp.core.upgrader.model.Upgrade;
import com.valtarex.mtp.core.upgrader.model.UpgradeComparator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Comparator;

public class LoadAndUpgradeUtil {
    private static final Comparator<Upgrade> UPGRADE_COMP = new UpgradeComparator();

    private LoadAndUpgradeUtil() {

    }

    public static LoadAndUpgradeConfiguration getLoadAndUpgradeConfiguration(JsonNode configNode) {
        LoadAndUpgradeConfiguration config = null;
        try {
            config = JsonUtil.toValueType(configNode, LoadAndUpgradeConfiguration.class);
        } catch (JsonProcessingException e) {
            // Every parse failure becomes a runtime exception with the unable-to-parse error code,
            // so callers need no checked handling.
            throw new MtpCoreRuntimeException(e, MtpCoreError.UPGRADER_UNABLE_TO_PARSE_DEFINITION);
        }
        return config;
    }

    /**
     * A fresh configuration is parsed on each call, so the sort affects only that parsed copy.
     */
    public static Upgrade getLatestUpgrader(JsonNode configNode) {
        return getLatestUpgrader(getLoadAndUpgradeConfiguration(configNode));
    }

    public static Upgrade getLatestUpgrader(LoadAndUpgradeConfiguration config) {
        Upgrade latestUpgrader = null;
        // An empty path yields null. Otherwise the latest upgrade is the last element after
        // sorting, meaning whichever upgrade the comparator orders last.
        if (!config.getUpgradePath().isEmpty()) {
            sortUpgraders(config);
            latestUpgrader = config.getUpgradePath().get(config.getUpgradePath().size() - 1);
        }
        return latestUpgrader;
    }

    public static void sortUpgraders(LoadAndUpgradeConfiguration config) {
        Collections.sort(config.getUpgradePath(), UPGRADE_COMP);
    }
}
