/*
 * Links upgrade steps into a singly linked chain. The first step starts as both head and tail,
 * each added step becomes the tail's next and then the new tail, and the head is returned to start
 * the chain.
 */
package com.valtarex.mtp.core.module.upgrade.support;

import com.valtarex.mtp.core.module.upgrade.support.chain.AbstractUpgradeService;

class UpgradeChainBuilder {

    /**
     * Stored for returned
     */
    private AbstractUpgradeService upgradeServiceHead;

    /**
     * Pointer for add next Upgrade Services Chain
     */
    private AbstractUpgradeService upgradeServicePointer;

    UpgradeChainBuilder(AbstractUpgradeService upgradeService) {
        this.upgradeServiceHead = upgradeService;
        this.upgradeServicePointer = upgradeService;
    }

    /**
     * Starting with A and then adding B and C yields A, then B, then C, with head A.
     */
    UpgradeChainBuilder addNextUpgradeChain(AbstractUpgradeService upgradeService) {
        this.upgradeServicePointer.setNextUpgradeServiceChain(upgradeService);
        this.upgradeServicePointer = upgradeService;
        return this;
    }

    AbstractUpgradeService getUpgradeServiceHead() {
        return upgradeServiceHead;
    }
}
