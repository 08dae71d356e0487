/*
 * Static helpers for building slash-separated paths, locating a file on disk or on the classpath,
 * and loading JSON from a path. joinPath and makeDirPath combine a root with a relative location
 * through adjustFrontPath. getFile falls back to a classpath resource when the path does not exist
 * on disk. extractPayload wraps any load failure in an MtpCoreRuntimeException.
 */
package com.valtarex.mtp.core.bundle.filesystem;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    private FileUtils() {
    }

    /**
     * null becomes "/"; "a/b" becomes "/a/b" and "/a" is returned unchanged.
     */
    public static String adjustFrontPath(String location) {
        if (location == null) {
            return "/";
        }
        return location.startsWith("/") ? location : "/" + location;
    }
    
    /**
     * null becomes "/"; "a" becomes "a/" and "a/" is returned unchanged.
     */
    public static String adjustBackPath(String location) {
        if (location == null) {
            return "/";
        }
        return location.endsWith("/") ? location : location + "/";
    }    
    
    /**
     * For root "/data" and "x/y/f.json", the directory part "x/y" is joined to give "/data/x/y".
     */
    public static String makeDirPath(String rootLocation, String filelocation) {
        return joinPath(rootLocation, makeDirPath(filelocation));
    }
    
    public static String makeDirPath(String filelocation) {
        return FilenameUtils.getFullPathNoEndSeparator(filelocation);
    }
    
    /**
     * A null root returns the location as given, without a leading slash; a root ending in "/"
     * yields a double slash, as in "/r/" and "a" giving "/r//a".
     */
    public static String joinPath(String rootLocation, String filelocation) {
        return rootLocation == null ? filelocation : rootLocation + adjustFrontPath(filelocation);
    }

    public static File getFile(String fromLocation) {
        File root = new File(fromLocation);
        if (!root.exists()) {
            // The fallback uses Class.getResource, so a name without a leading slash resolves
            // relative to this class's package.
            URL dirUrl = FileUtils.class.getResource(fromLocation);
            if (dirUrl == null) {
                throw new MtpCoreRuntimeException(MtpCoreError.FILE_NOT_FOUND);
            }
            try {
                root = new File(dirUrl.toURI());
            } catch (URISyntaxException e) {
                throw new MtpCoreRuntimeException(e, MtpCoreError.FILE_NOT_FOUND);
            }
        }
        if (!root.exists()) {
            throw new MtpCoreRuntimeException(MtpCoreError.FILE_NOT_FOUND);
        }
        return root;
    }
    
    public static JsonNode extractPayload(String nodeLocation, String rootLocation) {
        String location = joinPath(rootLocation, nodeLocation);
        JsonNode payload = null;
        try {
            // With a null rootLocation, the location passed on may still be relative.
            payload = JsonUtil.extractPayload(location);
        } catch (Exception e) {
            LOGGER.error("Unable to load json node from location: {}", location);
            throw new MtpCoreRuntimeException(e, MtpCoreError.DATALOADER_UNABLE_TO_LOAD_INSTANCE, location);
        }
        return payload;
    }
}
