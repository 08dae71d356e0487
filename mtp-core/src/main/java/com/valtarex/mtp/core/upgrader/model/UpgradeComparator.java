package com.valtarex.mtp.core.upgrader.model;

import com.github.zafarkhaja.semver.Version;

import java.util.Comparator;

/**
 * Orders upgrade steps by their semantic version, so 1.9.0 comes before 1.12.0.
 */
public class UpgradeComparator implements Comparator<Upgrade> {

    @Override
    public int compare(Upgrade first, Upgrade second) {
        return Version.valueOf(first.getVersion()).compareTo(Version.valueOf(second.getVersion()));
    }
}
