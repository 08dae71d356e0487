/*
 * Checks that an upgrade path read from JSON is put in semantic version order, so that the latest
 * upgrader is the highest version, not the last one listed or the greatest string.
 */
package com.valtarex.mtp.core.upgrader;

import static org.junit.Assert.assertEquals;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.upgrader.model.LoadAndUpgradeConfiguration;
import com.valtarex.mtp.core.upgrader.model.Upgrade;

import java.util.stream.Collectors;

import org.junit.Test;

public class LoadAndUpgradeUtilTest {

    @Test
    public void upgradersAreOrderedBySemanticVersion() throws Exception {
        // Listed out of order on purpose: as a string 1.12.0 sorts before 1.7.0, yet by number it
        // is the newest.
        LoadAndUpgradeConfiguration config = LoadAndUpgradeUtil.getLoadAndUpgradeConfiguration(JsonUtil.toJsonNode(
            "{\"upgradePath\":[{\"version\":\"1.7.0\"},{\"version\":\"1.12.0\"},{\"version\":\"1.9.0\"}]}"));

        Upgrade latest = LoadAndUpgradeUtil.getLatestUpgrader(config);

        assertEquals("1.12.0", latest.getVersion());
        // After both calls the stored path itself is sorted, with minor parts 7, 9 and 12 compared
        // as numbers.
        assertEquals("1.7.0,1.9.0,1.12.0",
            config.getUpgradePath().stream().map(Upgrade::getVersion).collect(Collectors.joining(",")));
    }
}
