/*
 * File operations on plugin package zips: listing zips in a directory, reading and deleting a
 * package, pulling one JSON descriptor out of a zip held in memory, and unpacking a zip into a
 * folder. extractDescriptor scans entries in order and parses the first exact name match through
 * readDescriptor. explodePackage wipes and recreates the destination and rejects any entry that
 * resolves outside it. It writes entries through createDirectoryIfItDoesNotExist and createFile.
 * IO failures are logged and rethrown; PackageFileSystemOperations wraps them as runtime errors.
 */
package com.valtarex.mtp.core.bundle.filesystem;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PackageFileOperations {

    private static final Logger LOG = LoggerFactory.getLogger(PackageFileOperations.class);

    public File[] getZipFiles(String directory) {
        // A missing directory yields this empty array; File.listFiles returns null if the path
        // exists but is not a directory or cannot be read.
        File[] files = new File[]{};
        File f = new File(directory);
        if (f.exists()) {
            FilenameFilter zipFilter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The match ignores case, so "A.ZIP" is accepted.
                    return name.toLowerCase().endsWith(".zip");
                }
            };
            files = f.listFiles(zipFilter);
        } else {
            LOG.error("Directory does not exists. Unable to find zips in {}", directory);
        }
        return files;
    }

    public JsonNode extractDescriptor(byte[] byteArr, String descriptorName) throws IOException {
        JsonNode descriptor = null;
        ZipEntry ze = null;
        try {
            try (InputStream stream = new ByteArrayInputStream(byteArr)) {
                ZipInputStream zin = new ZipInputStream(stream);
                while ((ze = zin.getNextEntry()) != null) {
                    // Names are compared exactly, including any folder prefix, so "plugin.json"
                    // does not match an entry "pkg/plugin.json"; with no match the result is null.
                    if (ze.getName().equals(descriptorName)) {
                        descriptor = readDescriptor(zin);
                        LOG.debug("Extracted descriptor file {}", descriptorName);
                        break;
                    }
                }
            }
        } catch (IOException e) {
            LOG.info("Unable to extract descriptor file: " + descriptorName, e);
            throw e;
        }
        return descriptor;
    }

    private JsonNode readDescriptor(ZipInputStream zin) throws IOException {
        JsonNode data = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int len;
        // ZipInputStream.read returns -1 at the end of the current entry, so only the matched
        // entry is read.
        while ((len = zin.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Closing ByteArrayOutputStream has no effect as the Java doc suggest
        out.close();
        // An empty entry yields null, the same as a missing descriptor.
        if (out.size() != 0) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(out.toByteArray());
            data = JsonUtil.loadJson(byteStream);
        }
        return data;
    }

    public byte[] readAllBytes(String packagePath) throws IOException {
        LOG.debug("readAllBytes for path: {}", packagePath);
        return Files.readAllBytes(Paths.get(packagePath));
    }

    public void deleteQuietly(String packagePath) {
        LOG.debug("Going to delete file {} .", packagePath);
        // Commons IO deleteQuietly never throws and also removes directories, so a failed delete
        // goes unnoticed.
        org.apache.commons.io.FileUtils.deleteQuietly(new File(packagePath));
    }

    public String explodePackage(final String destinationFolder, final byte[] data) throws IOException {
        File directory = new File(destinationFolder);

        // clear the output directory and recreate it
        org.apache.commons.io.FileUtils.deleteQuietly(directory);
        // The folder is wiped first, so files from an earlier unpack do not survive alongside the
        // new ones.
        directory.mkdirs();
        LOG.info("Unzipping to " + destinationFolder);

        try (ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry = zipInput.getNextEntry();
            // Canonical paths resolve "..", so with destination "/tmp/p" an entry "../x.txt"
            // becomes "/tmp/x.txt" and is rejected below.
            String directoryPath = directory.getCanonicalPath();

            // iterates over entries in the zip file
            while (entry != null) {
                String entryName = entry.getName();
                File file = new File(destinationFolder + "/" + entryName);
                LOG.debug("Unzip file " + entryName + " to " + file.getAbsolutePath());

                // reject entries that would land outside the destination folder
                String filePath = file.getCanonicalPath();
                // Appending the separator keeps "/tmp/pother/x" from passing a prefix check
                // against "/tmp/p"; equality still allows an entry that resolves to the folder
                // itself.
                if (!filePath.equals(directoryPath) && !filePath.startsWith(directoryPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the destination folder: " + entryName);
                }

                if (entry.isDirectory()) {
                    // create the directory
                    createDirectoryIfItDoesNotExist(file);

                } else {
                    // createFile reads from zipInput until the current entry ends, so each file
                    // receives only its own entry's bytes.
                    createFile(file, zipInput);
                }
                zipInput.closeEntry();
                entry = zipInput.getNextEntry();
            }
            zipInput.closeEntry();
        } catch (IOException ex) {
            LOG.error("Unable to unzip package", ex);
            throw ex;
        }
        // The argument is returned unchanged, not its canonical form.
        return destinationFolder;
    }

    private void createDirectoryIfItDoesNotExist(File newDir) {
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
    }

    protected void createFile(File file, InputStream zipInput) throws IOException {
        byte[] buffer = new byte[2048];
        int count = 0;
        File parentDir = file.getParentFile();

        // Parent directories are created first because a file entry may come before its directory
        // entry, or have none at all.
        createDirectoryIfItDoesNotExist(parentDir);
        try {
            // An existing file at this path is overwritten.
            try (FileOutputStream fOutput = new FileOutputStream(file)) {
                while ((count = zipInput.read(buffer)) > 0) {
                    // write block to output file
                    fOutput.write(buffer, 0, count);
                }
            }
        } catch (Exception ex) {
            LOG.error("Unable to create File " + file.getAbsolutePath(), ex);
            throw ex;
        }
    }
}
