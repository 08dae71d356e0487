/*
 * Serializable value object for licensing state. It holds the grace-period length and end date,
 * the last times the license and the grace period were used, the installation time, an acquire
 * timeout, a grace quantity coefficient, a count of activated products and an operational state.
 * Accessors store and return values without validation. By default the count is 0, the state is
 * NORMAL, and the other fields are zero or null.
 */
package com.valtarex.mtp.core.model.common;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

public class LicensingConfiguration implements Serializable {

        /**
         * Changing this value makes instances serialized under the old value fail to deserialize.
         */
        private static final long serialVersionUID = 5829401832103539860L;

        private int gracePeriodDays;
        private LocalDateTime gracePeriodEndDate;
        private LocalDateTime lastTimeLicenseUsed;
        private LocalDateTime lastTimeGracePeriodUsed;
        private LocalDateTime installationDateTime;
        private long acquireExecutionTimeOut;
        private double graceQuantityCoefficient;
        /**
         * It starts at zero, so a fresh configuration counts no activated products.
         */
        private long activatedProductsCount = 0;

        /**
         * New instances start in NORMAL, not FALLBACK.
         */
        private OperationalState operationalState = OperationalState.NORMAL;

        public LicensingConfiguration() {
        }

        /**
         * Only the grace-period fields are set here. Every other field keeps its default, so the
         * state is NORMAL and the timestamps are null.
         */
        public LicensingConfiguration(int gracePeriodDays, LocalDateTime gracePeriodEndDate) {
                this.gracePeriodDays = gracePeriodDays;
                this.gracePeriodEndDate = gracePeriodEndDate;
        }

        public int getGracePeriodDays() {
                return gracePeriodDays;
        }

        public void setGracePeriodDays(int gracePeriodDays) {
                this.gracePeriodDays = gracePeriodDays;
        }

        public LocalDateTime getGracePeriodEndDate() {
                return gracePeriodEndDate;
        }

        public void setGracePeriodEndDate(LocalDateTime gracePeriodEndDate) {
                this.gracePeriodEndDate = gracePeriodEndDate;
        }

        public LocalDateTime getLastTimeLicenseUsed() {
                return lastTimeLicenseUsed;
        }

        public void setLastTimeLicenseUsed(LocalDateTime lastTimeLicenseUsed) {
                this.lastTimeLicenseUsed = lastTimeLicenseUsed;
        }

        public long getAcquireExecutionTimeOut() {
                return acquireExecutionTimeOut;
        }

        public void setAcquireExecutionTimeOut(long acquireExecutionTimeOut) {
                this.acquireExecutionTimeOut = acquireExecutionTimeOut;
        }

        public double getGraceQuantityCoefficient() {
                return graceQuantityCoefficient;
        }

        public void setGraceQuantityCoefficient(double graceQuantityCoefficient) {
                this.graceQuantityCoefficient = graceQuantityCoefficient;
        }

        public LocalDateTime getLastTimeGracePeriodUsed() {
                return lastTimeGracePeriodUsed;
        }

        public void setLastTimeGracePeriodUsed(LocalDateTime lastTimeGracePeriodUsed) {
                this.lastTimeGracePeriodUsed = lastTimeGracePeriodUsed;
        }

        public LocalDateTime getInstallationDateTime() {
                return installationDateTime;
        }

        public void setInstallationDateTime(LocalDateTime installationDateTime) {
                this.installationDateTime = installationDateTime;
        }

        public OperationalState getOperationalState() {
                return operationalState;
        }

        public void setOperationalState(OperationalState operationalState) {
                this.operationalState = operationalState;
        }

        public long getActivatedProductsCount() {
                return activatedProductsCount;
        }

        public void setActivatedProductsCount(long activatedProductsCount) {
                this.activatedProductsCount = activatedProductsCount;
        }

        /**
         * Each constant carries a string value equal to its name, and that value is what toString
         * returns and what fromValue looks up.
         */
        public enum OperationalState {
                NORMAL("NORMAL"), FALLBACK("FALLBACK");

                private final String value;

                /**
                 * The map is filled in the static block and not in the constructor. Enum constants
                 * are built before the static fields are initialized, so the map would still be
                 * null during construction.
                 */
                private final static Map<String, OperationalState> CONSTANTS = Maps.newHashMap();

                static {
                        // After this runs, the map holds one entry per constant: "NORMAL" for
                        // NORMAL and "FALLBACK" for FALLBACK.
                        Arrays.stream(OperationalState.values()).forEach(e -> CONSTANTS.put(e.value, e));
                }

                OperationalState(String value) {
                        this.value = value;
                }

                @Override
                public String toString() {
                        return value;
                }

                /**
                 * Matching is exact and case-sensitive. For example, "FALLBACK" gives FALLBACK,
                 * while "fallback", an unknown string or null gives an empty Optional.
                 */
                public static Optional<OperationalState> fromValue(String value) {
                        return Optional.ofNullable(CONSTANTS.get(value));
                }
        }
}
