/*
 * Imports a data package given as bytes. It reads the import.json descriptor from the package and
 * checks that the descriptor names a folder inside the configured exploded-imports directory. It
 * then unpacks the package there and loads the instance data from that folder. The unpacked folder
 * is deleted after loading, and the outcome is recorded as a success or failure audit event. Any
 * failure is rethrown as a core runtime exception.
 */
package com.valtarex.mtp.core.module.dataimport.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.filesystem.PackageFileSystemOperations;
import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.dataloader.ImportDataLoader;
import com.valtarex.mtp.core.dataloader.ImportDataLoaderDescriptor;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.dataimport.ImportService;
import com.valtarex.mtp.core.module.dataimport.model.ImportConstants;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The import management class.
 *
 */
@Component
public class ImportManagement implements ImportService {

	private static final Logger LOG = LoggerFactory.getLogger(ImportManagement.class);

	@Autowired
	ImportDataLoader dataLoader;

	@Autowired
	private PackageFileSystemOperations fileSystemOperations;

	@Autowired
	private PackagesDirConfig importConfiguration;

	@Autowired
	private AuditEventManager auditEventManager;

	@Override
	public void addData(byte[] importPackage) {

		try {
			JsonNode definitionNode = this.fileSystemOperations.extractDescriptor(importPackage,
					ImportConstants.DESCRIPTOR);

			LOG.info("Importing: {} ", definitionNode);

			ImportDataLoaderDescriptor desc = JsonUtil.toValueType(definitionNode, ImportDataLoaderDescriptor.class);

			String importName = desc.getName();
			// A missing or empty name is rejected before anything is written to disk.
			if (importName == null || importName.isEmpty()) {
				throw new MtpCoreRuntimeException(MtpCoreError.DATA_IMPORT_MISSING_NAME);
			}
			String explodedDir = importConfiguration.getImportExplodedDir();
			String importPath = explodedDir + "/" + importName;
			// The name comes from the uploaded descriptor, so a value such as "../x" would resolve
			// outside the exploded directory; the normalized-path check rejects it. The check also
			// rejects a name like "." that resolves to the directory itself.
			if (!isInsideDirectory(explodedDir + "/", importPath)) {
				throw new MtpCoreRuntimeException(MtpCoreError.DATA_IMPORT_FAILED);
			}
			String destinationFolder = this.fileSystemOperations
					.explodePackage(importPath, importPackage);

			try {
				this.dataLoader.loadInstancesData(desc, destinationFolder);
				this.auditEventManager.raiseAuditEvent(ImportConstants.SUCCESSFUL_IMPORT, null, definitionNode);
			} finally {
				// The exploded folder is removed whether the load and audit succeed or fail.
				File directory = new File(destinationFolder);
				FileUtils.deleteQuietly(directory);
			}
		} catch (Exception e) {
			LOG.error("Error deploying import", e);
			// Errors from the descriptor, the unpacking, the load and the success audit call all
			// end here. So if raising the success audit event throws, a failure event is raised as
			// well.
			this.auditEventManager.raiseAuditEvent(ImportConstants.FAILED_IMPORT, null, e.getMessage());
			throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.DATA_IMPORT_FAILED);
		}

	}

	private static boolean isInsideDirectory(String directory, String path) {
		Path base = Paths.get(directory).toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		return !target.equals(base) && target.startsWith(base);
	}

}
