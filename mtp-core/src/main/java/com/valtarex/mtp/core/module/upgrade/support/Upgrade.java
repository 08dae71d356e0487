/*
 * Runs a whole package upgrade while holding a distributed lock. It first records the upload's
 * name, content type and size in a metadata object. It then has ValidateAndExtractPackageService
 * store, signature-check and unzip the upload, and passes the extracted folder and that same
 * metadata object through a freshly linked chain of seven upgrade steps. Afterwards the current
 * version is moved to previous version, and the result is stored as an upgradepackages record
 * through UpgradeMetaRepository. The lock is released in every outcome, including exceptions
 * thrown by any step.
 */
package com.valtarex.mtp.core.module.upgrade.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.upgrade.UpgradeService;
import com.valtarex.mtp.core.module.upgrade.model.UpgradeMetadataDefinition;
import com.valtarex.mtp.core.module.upgrade.support.chain.AbstractUpgradeService;
import com.valtarex.mtp.core.module.upgrade.support.chain.ExtractApplicationService;
import com.valtarex.mtp.core.module.upgrade.support.chain.ExtractChangeLogService;
import com.valtarex.mtp.core.module.upgrade.support.chain.ExtractPackageMetadataService;
import com.valtarex.mtp.core.module.upgrade.support.chain.UpgradeApplicationService;
import com.valtarex.mtp.core.module.upgrade.support.chain.UpgradeMustRestartService;
import com.valtarex.mtp.core.module.upgrade.support.chain.UpgradePluginsService;
import com.valtarex.mtp.core.module.upgrade.support.chain.ValidatePackageVersionService;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class Upgrade implements UpgradeService {

    private static final Logger LOG = LoggerFactory.getLogger(Upgrade.class);

    @Autowired
    private UpgradeMetaRepository upgradeMetaRepository;

    @Autowired
    private DistributedLockService lockService;

    @Autowired
    private ExtractApplicationService extractApplicationService;

    @Autowired
    private ExtractPackageMetadataService extractPackageMetadataService;

    @Autowired
    private ValidatePackageVersionService validatePackageVersionService;

    @Autowired
    private ExtractChangeLogService extractChangeLogService;

    @Autowired
    private UpgradeApplicationService upgradeApplicationService;

    @Autowired
    private UpgradePluginsService upgradePluginsService;

    @Autowired
    private UpgradeMustRestartService upgradeMustRestartService;

    @Autowired
    private ValidateAndExtractPackageService validateAndExtractPackageService;

    @Override
    public JsonNode upgradePackages(MultipartFile file) {
        // Waits at most 10 milliseconds for "mtp.upgrade.lock", so a second request arriving
        // during a running upgrade is refused almost at once instead of queued.
        if (!lockService.tryLock("mtp.upgrade.lock",
                                 10L,
                                 TimeUnit.MILLISECONDS)) {
            LOG.info("Try to perform an upgrade multiple times, disable operation.");
            // The caller gets null rather than an exception; nothing is extracted or stored in
            // this case.
            return null;
        }
        try {
            // Built before extraction, so a name that cannot be decoded fails before anything is
            // written to disk.
            UpgradeMetadataDefinition upgradeMetadataDefinition = createUpgradeMetadataDefinition(file);
            String rootUpgradeFolder = validateAndExtractPackageService.validateSignatureAndExplodePackage(file);

            // The steps run in exactly this order, from application extraction first to plugin
            // upgrade last, with the must-restart step before the application and plugin upgrades.
            // Linking sets the next pointer on the injected step beans themselves, and rebuilding
            // on every call relinks them in this order.
            AbstractUpgradeService upgradeChain = new UpgradeChainBuilder(extractApplicationService)
                    .addNextUpgradeChain(extractPackageMetadataService)
                    .addNextUpgradeChain(validatePackageVersionService)
                    .addNextUpgradeChain(extractChangeLogService)
                    .addNextUpgradeChain(upgradeMustRestartService)
                    .addNextUpgradeChain(upgradeApplicationService)
                    .addNextUpgradeChain(upgradePluginsService)
                    .getUpgradeServiceHead();

            upgradeChain.doFinal(rootUpgradeFolder, upgradeMetadataDefinition);
            // convertToJsonNode changes the definition in place, so it must run after doFinal; it
            // reads whatever current version is left on the object at that point.
            return upgradeMetaRepository.createUpgradeDefinitionNode(convertToJsonNode(upgradeMetadataDefinition));
        } finally {
            lockService.unlock("mtp.upgrade.lock");
        }
    }

    /**
     * Creates UpgradeMetadataDefinition
     *
     * @param file multipart file
     * @return upgrade metadata definition
     */
    private UpgradeMetadataDefinition createUpgradeMetadataDefinition(MultipartFile file) {
        UpgradeMetadataDefinition definition = new UpgradeMetadataDefinition();

        String name;
        try {
            // Only the last path segment of the client-supplied name is kept and then URL-decoded,
            // e.g. "dir/my%20pkg.zip" becomes "my pkg.zip".
            name = URLDecoder.decode(Paths.get(file.getOriginalFilename()).getFileName().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("Unsupported encoding", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.UPGRADE_CAN_NOT_DECODE_PACKAGE);
        }

        definition.setPackageName(name);
        definition.setPackageContentType(file.getContentType());
        definition.setPackageSize(file.getSize());

        LOG.debug("Resolving metadata to {}", definition);

        return definition;
    }

    private JsonNode convertToJsonNode(UpgradeMetadataDefinition definition) {
        // Whatever current version the definition holds becomes its previous version and the
        // current version is cleared, so the stored record carries that value only as previous
        // version.
        definition.setPreviousVersion(definition.getCurrentVersion());
        definition.setCurrentVersion(null);

        return JsonUtil.toJsonNode(definition);
    }
}
