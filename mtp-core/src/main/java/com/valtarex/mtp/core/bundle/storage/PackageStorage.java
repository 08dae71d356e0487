package com.valtarex.mtp.core.bundle.storage;

import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.generic.data.repository.support.DataAccessDelegator;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * Responsible for storing the mtp packages in a mongo gridfs under a given collection
 *
 */
@Component
public class PackageStorage {

    private static final Logger LOG = LoggerFactory.getLogger(PackageStorage.class);

    @Autowired
    private DataAccessDelegator dataAccess;

    /**
     * Stores an mtp package into the database
     *
     * @param definition the definition of the package
     * @param byteArr
     * @return
     * @throws IOException
     */
    public GridFSFile storePackage(PackageDefinition definition, byte[] byteArr, String contentType) throws IOException {
        // try-with-resources closes the stream once the delegate returns or throws.
        try (InputStream stream = new ByteArrayInputStream(byteArr)){
            return storePackage(definition, stream, contentType);
        }
    }

    /**
     * Stores an inputStream package into the database
     *
     * @param definition
     * @param stream
     * @param contentType
     */
    public GridFSFile storePackage(PackageDefinition definition, InputStream stream, String contentType) throws IOException {
        // store the mtp, use the package name as the filename
        try {
            // The package name becomes the GridFS filename. Every lookup and delete in this class
            // queries by that name, so it must stay unique and unchanged.
            return dataAccess.store(stream, definition.getPackageName(), contentType, definition);
        }
        catch (Exception e) {
            LOG.error("Error storing package"+definition, e);
            // Precise rethrow keeps the declared exceptions limited to IOException and unchecked
            // ones while still logging first.
            throw e;
        }
    }

    /**
     * Returns a package from the database
     *
     * @param definition
     * @return
     * @throws IOException
     */
    public ByteArrayOutputStream findPackage(PackageDefinition definition) throws IOException {

        Query query = filenameQuery(definition.getPackageName());
        GridFSDBFile data = dataAccess.findOne(query);
        // A missing package yields an empty stream rather than null. Use packageExists to tell
        // absence from an empty file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (data != null) {
            data.writeTo(out);
        }
        return out;
    }

    /**
     * Returns the gridFSDBFile of an specific package definition
     *
     * @param definition the mtp definition
     * @return the gridFSDBFile
     */
    public GridFSDBFile findGridFSDBFile(PackageDefinition definition) {
        // Returns null when no file has this package name.
        return dataAccess.findOne(filenameQuery(definition.getPackageName()));
    }

    /**
     * Verifies if the package exists in the package storage
     *
     * @param definition
     * @return
     */
    public boolean packageExists(PackageDefinition definition) {
        return dataAccess.findOne(filenameQuery(definition.getPackageName())) != null;
    }

    /**
     * Removes a specific package in the package storage
     *
     * @param definition
     */
    public void deletePackage(PackageDefinition definition) {
        dataAccess.delete(filenameQuery(definition.getPackageName()));
    }

    /**
     * Handy method to return the query based on the filename
     *
     * @param packageName
     * @return
     */
    private Query filenameQuery(String packageName) {
        // "filename" is the GridFS field set from getPackageName() in storePackage.
        return new Query(Criteria.where("filename").is(packageName));
    }
}
