/*
 * Turns an uploaded upgrade package into an exploded folder on disk. It wipes the "upgrade/"
 * folder under the system data directory and writes the upload to its "origin/" subfolder. It
 * opens that copy as a JAR to validate its signature against the configured alias. Only then does
 * it unzip a second read of the upload into the same "upgrade/" folder, returning that folder
 * path. I/O failures become MtpCoreRuntimeException with a distinct error code per stage.
 */
package com.valtarex.mtp.core.module.upgrade.support;

import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.crypto.SignatureValidator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ValidateAndExtractPackageService {
    private static final Logger LOG = LoggerFactory.getLogger(ValidateAndExtractPackageService.class);

    /**
     * The alias falls back to "sigver" when the property is not set.
     */
    @Value("${taf.security.signature.alias:sigver}")
    private String signatureAlias;
    @Autowired
    private PackagesDirConfig packagesDirConfig;
    @Autowired
    private SignatureValidator signatureValidator;

    /**
     * @param file multipart file
     * @return the root path where the package was exploded
     */
    public String validateSignatureAndExplodePackage(MultipartFile file) {
        // Retrieve upgrade folder
        String destinationFolder = packagesDirConfig.getSystemDataDirectory() + "upgrade/";

        // Storing must come before validation because JarFile needs a file on disk, and extraction
        // happens only after validation succeeds; failures reading the upload map to
        // UPGRADE_READ_FILE_EXCEPTION.
        try {
            // Write stream in the staging folder
            String originFile = storeFile(file, destinationFolder);
            validatePackage(originFile);

            // Unzip to staging folder
            return explodePackageCatching(file.getInputStream(), destinationFolder);
        } catch (IOException e) {
            LOG.error("Error get input file", e);
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADE_READ_FILE_EXCEPTION);
        }
    }

    /**
     * Store the origin file in destinationFolder and return the origin file name
     *
     * @param file
     * @param destinationFolder
     * @return origin file
     * @throws IOException
     */
    private String storeFile(MultipartFile file, String destinationFolder) throws IOException {
        // clear the old upgrades (if any)
        FileUtils.deleteQuietly(new File(destinationFolder));

        // The file ZIP is required for validation
        String targetDir = destinationFolder + "origin/";
        // The boolean result of mkdirs is ignored; if the folder cannot be created, the copy below
        // fails with an IOException instead.
        mkDirs(targetDir);

        String targetFile = targetDir + getFilename(file);
        try (InputStream in = file.getInputStream()) {
            Files.copy(in, Paths.get(targetFile));
        }
        return targetFile;
    }

    private void validatePackage(String originFile) {
        validateSignature(new File(originFile));
    }

    /**
     * Extract package and return targetFolder or throw MtpCoreRuntimeException
     *
     * @param inputStream
     * @param destinationFolder
     * @return targetFolder
     */
    private String explodePackageCatching(InputStream inputStream, String destinationFolder) {
        try {
            return explodePackage(inputStream, destinationFolder);
        } catch (IOException e) {
            LOG.error("Error extract package", e);
            throw new MtpCoreRuntimeException(MtpCoreError.UPGRADE_EXTRACT_PACKAGE_EXCEPTION);
        }
    }

    /**
     * @param inputStream
     * @param destinationFolder
     * @return targetFolder
     * @throws IOException
     */
    private String explodePackage(InputStream inputStream, String destinationFolder) throws IOException {
        ZipEntry ze;
        // This normalized absolute root is the reference for the containment check below.
        Path root = Paths.get(destinationFolder).toAbsolutePath().normalize();

        try (ZipInputStream zin = new ZipInputStream(inputStream)) {
            while ((ze = zin.getNextEntry()) != null) {
                Path path = Paths.get(destinationFolder + ze.getName());

                // Reject entries that would be written outside the destination folder
                if (!path.toAbsolutePath().normalize().startsWith(root)) {
                    throw new IOException("Package entry outside of target folder: " + ze.getName());
                }

                // Directory entries are optional in ZIP files, so file entries also create their
                // own parent folders.
                if (ze.isDirectory()) {
                    if (!Files.exists(path)) {
                        Files.createDirectories(path);
                    }
                } else {
                    if (!Files.exists(path.getParent())) {
                        Files.createDirectories(path.getParent());
                    }
                    // Copies only the current entry's bytes, because ZipInputStream reports end of
                    // stream at the entry boundary; a file already present at the path makes the
                    // copy fail.
                    Files.copy(zin, path);
                }
            }
        }

        // Returns the folder string as given, not the normalized root.
        return destinationFolder;
    }

    /**
     * @param file
     */
    private void validateSignature(File file) {
        Assert.notNull(file, "Missing file");

        try {
            // The JarFile is closed right after validation. IOExceptions from opening or reading
            // the archive map to SIGNATURE_VALIDATION_FAILURE, while runtime exceptions from the
            // validator pass through unchanged.
            try (JarFile jarFile = new JarFile(file)) {
                signatureValidator.validateSignature(jarFile, signatureAlias);
            }
        } catch (IOException e) {
            LOG.error("Error processing input file", e);
            throw new MtpCoreRuntimeException(MtpCoreError.SIGNATURE_VALIDATION_FAILURE);
        }
    }

    private String getFilename(MultipartFile file) {
        try {
            // Decoding happens after the first file-name cut, so an encoded separator can
            // reappear: "a%2F..%2Fb.zip" decodes to "a/../b.zip".
            String decoded = URLDecoder.decode(Paths.get(file.getOriginalFilename()).getFileName().toString(), "UTF-8");
            // Strip any directory part that only appeared after decoding
            Path name = Paths.get(decoded).getFileName();
            // Taking the file name again reduces that to "b.zip"; getFileName returns null only
            // for a name with no elements, such as a bare root, and then the decoded string is
            // used as is.
            return name == null ? decoded : name.toString();
        } catch (UnsupportedEncodingException e) {
            LOG.error("Unsupported encoding", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.UPGRADE_CAN_NOT_DECODE_PACKAGE);
        }
    }

    private void mkDirs(String dir) {
        new File(dir).mkdirs();
    }

    private void deleteDir(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                if (files != null) {
                    for (String file1 : files) {
                        deleteDir(dir + "/" + file1);
                    }
                }
            }
            try {
                Files.deleteIfExists(Paths.get(file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
