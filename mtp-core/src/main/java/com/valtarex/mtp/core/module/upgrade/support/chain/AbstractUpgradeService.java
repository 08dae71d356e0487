/*
 * Links upgrade steps into a singly linked chain. Each node runs its own execute, then hands the
 * same root folder and the same mutable definition to the next node, so earlier steps can fill
 * fields that later steps read. Subclasses may override skipToNextService to wrap the rest of the
 * chain.
 */
package com.valtarex.mtp.core.module.upgrade.support.chain;

import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;

import org.springframework.stereotype.Component;

@Component
abstract public class AbstractUpgradeService {

    private AbstractUpgradeService nextUpgradeServiceNode;

    public void setNextUpgradeServiceChain(AbstractUpgradeService upgradeServiceNode){
        nextUpgradeServiceNode = upgradeServiceNode;
    }

    final public void doFinal(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        // If execute throws, skipToNextService is never reached and every later node is skipped.
        execute(rootUpgradeFolder, definition);
        skipToNextService(rootUpgradeFolder, definition);
    }

    void skipToNextService(String rootUpgradeFolder, UpgradeMetadataDefinition definition) {
        // A null next node ends the chain.
        if (nextUpgradeServiceNode != null) {
            nextUpgradeServiceNode.doFinal(rootUpgradeFolder, definition);
        }
    }

    abstract void execute(String rootUpgradeFolder, UpgradeMetadataDefinition definition);
}
