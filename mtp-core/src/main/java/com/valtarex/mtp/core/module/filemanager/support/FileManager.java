/*
 * Keeps each managed file as two linked parts: a metadata record in FileMetadataRepository and its
 * content in GridFS through PackageStorage. Adding saves the record first to obtain its id,
 * streams the content into storage, then writes the storage location back into the record. If
 * storing fails, compensateAdd removes the record again. Updating deletes the old content before
 * storing the new content. Add, update, duplicate and delete raise success or failure audit events
 * and rethrow errors as MtpCoreRuntimeException. upsertFiles loads files from local disk and
 * replaces any existing record that has the same full name.
 */
package com.valtarex.mtp.core.module.filemanager.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.bundle.storage.PackageStorage;
import com.valtarex.mtp.core.filemanager.model.File;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.filemanager.FileManagerService;
import com.valtarex.mtp.core.module.filemanager.model.FileMetadataDefinition;
import com.valtarex.mtp.core.module.filemanager.model.Location;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FileManager implements FileManagerService {
	private static final Logger LOG = LoggerFactory.getLogger(FileManager.class);
    
    /**
     * Fallback used by resolveContentType when Files.probeContentType cannot tell the type of a
     * file read from disk.
     */
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";
    
    @Autowired
    FileMetadataRepository fileMetadataRepository;
    
    @Autowired
    PackageStorage packageStorage;

    @Autowired
    DomainServiceFactory factory;

	@Override
	public void deleteFile(JsonNode metadata) {
		try {
			LOG.debug("Going to delete file {}", metadata);
			FileMetadataDefinition fileMetadataDefinition = fileMetadataRepository.createDefinition(metadata);
	    	packageStorage.deletePackage(fileMetadataDefinition);
			fileMetadataRepository.raiseAuditEvent("successfulFileDelete", metadata);
		} catch (Exception e) {
			LOG.error("Error deleting file", e);
			fileMetadataRepository.raiseAuditEvent("failedFileDelete", metadata);
			throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_DELETE_FAILED);
		}
	}

	@Override
	public JsonNode updateFile(String fileId, JsonNode metadata, MultipartFile file){
        JsonNode updatedNode = null;
        // Runs outside the try block, so an unknown id fails with FILE_NOT_FOUND and raises no
        // failedFileUpdate audit event.
        FileMetadataDefinition existingFileMetadataDefinition = fileMetadataRepository.getDefinitionByIdOrFail(fileId, MtpCoreError.FILE_NOT_FOUND);

		try {
			LOG.debug("Going to update file {}", fileId);
            
            FileMetadataDefinition requestFileMetadataDefinition = existingFileMetadataDefinition;

            // The old content is removed, under its stored name, before the new content is
            // stored. If storing fails after this, the old content is already gone.
            packageStorage.deletePackage(existingFileMetadataDefinition);

    		// With metadata, the request fully defines the new record: it is rebuilt from the
    		// request and the upload, keeps fileId, and is written at once, before the content is
    		// stored.
    		if(metadata != null) {
                LOG.debug("Provided metadata is not null, going to merge to do PUT", metadata);
    			requestFileMetadataDefinition = createFileMetadataDefinition(metadata, file);
                requestFileMetadataDefinition.setRecordId(fileId);

                updatedNode = fileMetadataRepository.updateDefinitionNode(JsonUtil.toJsonNode(requestFileMetadataDefinition));
    		} else {
    			// Without metadata, name, content type and size are cleared so that
    			// createFileMetadataDefinition refills them from the upload. For example, a record
    			// "a.txt" updated with the upload "b.pdf" takes the name b.pdf and the upload's
    			// type and size, but keeps its path and id.
    			existingFileMetadataDefinition.setName("");
                existingFileMetadataDefinition.setContentType(null);
                existingFileMetadataDefinition.setSize(null);

    			requestFileMetadataDefinition = createFileMetadataDefinition(JsonUtil.toJsonNode(existingFileMetadataDefinition), file);
            }
    		
            try (InputStream stream = file.getInputStream()) {
                // Passing false turns off compensation, so a storage failure keeps the existing
                // record instead of deleting it as a failed add would.
                updatedNode = storeFile(stream, requestFileMetadataDefinition, false);
            }

            fileMetadataRepository.raiseAuditEvent("successfulFileUpdate", updatedNode);

            return updatedNode;
        }
		catch(Exception e){
			LOG.error("Error updating file", e);
			// In the no-metadata branch this definition has already had its name, type and size
			// cleared, so the audit event carries those cleared values.
			fileMetadataRepository.raiseAuditEvent("failedFileUpdate", JsonUtil.toJsonNode(existingFileMetadataDefinition));
			throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_UPDATE_FAILED);
        }
    }

    /*
     * Stores the stream in gridfs and records its location in the metadata.
     * On storage failure the saved metadata is compensated, unless compensate is false.
     */
    private JsonNode storeFile(InputStream stream, FileMetadataDefinition fileMetadataDefinition) {
        return storeFile(stream, fileMetadataDefinition, true);
    }

    /**
     * Callers pass a definition that has already been saved, so the record update after storing
     * targets that record. When storing succeeds, the location is set to type DB with the GridFS
     * file id, and the updated record is returned.
     */
    private JsonNode storeFile(InputStream stream, FileMetadataDefinition fileMetadataDefinition, boolean compensate) {
		GridFSFile gridfs = null;
    	try {
    		gridfs = packageStorage.storePackage(fileMetadataDefinition, stream, fileMetadataDefinition.getContentType());
    	} catch(Exception e) {
    		LOG.error("Error storing file in gridfs, file: {}", fileMetadataDefinition);
    		if (compensate) {
    			compensateAdd(fileMetadataDefinition);
    		}
    		throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_STORE_GRIDFS);
    	}

    	fileMetadataDefinition.setLocation(new Location(Location.Type.DB, gridfs.getId().toString()));
        JsonNode updatedNode = fileMetadataRepository.updateDefinitionNode(JsonUtil.toJsonNode(fileMetadataDefinition));
        fileMetadataRepository.createDefinition(updatedNode);
        return updatedNode;
	}

    /**
     * Opens the upload and closes it after storing, with compensation turned on as a new file
     * needs.
     */
    private JsonNode storeFile(MultipartFile file, FileMetadataDefinition fileMetadataDefinition) throws IOException {
        try (InputStream stream = file.getInputStream()) {
            return storeFile(stream, fileMetadataDefinition);
        }
    }

	@Override
	public JsonNode addFile(JsonNode metadata, MultipartFile file) {
		// Stays null if building the definition fails, and the catch block then audits the raw
		// request metadata.
		FileMetadataDefinition fileMetadataDefinition = null; 
		try {
			fileMetadataDefinition = createFileMetadataDefinition(metadata, file);
			// Saving before storing gives the definition a record id, which compensateAdd needs to
			// delete the record if storing fails.
			fileMetadataDefinition = saveMetadata(fileMetadataDefinition);

			JsonNode savedMetadata = storeFile(file, fileMetadataDefinition);
			fileMetadataRepository.raiseAuditEvent("successfulFileAdd", savedMetadata);

			return savedMetadata;

        } catch(Exception e) {
			LOG.error("Error adding file", e);
			fileMetadataRepository.raiseAuditEvent("failedFileAdd", fileMetadataDefinition == null ? metadata : JsonUtil.toJsonNode(fileMetadataDefinition));
			throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_ADD_FAILED);
        }
	}

    /**
     * Makes a new record from the original's metadata and copies the original's stored content
     * into it.
     */
    public JsonNode duplicateFile(String metadataId, String copyPath, String copyName) {
        FileMetadataDefinition fileMetadataDefinition = null;
        try {
            fileMetadataDefinition = createDuplicateMetadata(metadataId, copyPath, copyName);
            File originalFile = getFile(metadataId);
            try (InputStream originalStream = originalFile.getInputStream()) {
                // The copy's record is saved only after the original's content stream has opened.
                fileMetadataDefinition = saveMetadata(fileMetadataDefinition);

                JsonNode savedMetadata = storeFile(originalStream, fileMetadataDefinition);
                fileMetadataRepository.raiseAuditEvent("successfulFileAdd", savedMetadata);

                return savedMetadata;
            }

        } catch(Exception e) {
			LOG.error("Error duplicating file", e);
			fileMetadataRepository.raiseAuditEvent("failedFileAdd", fileMetadataDefinition);
			throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_ADD_FAILED);
        }
    }

    /**
     * Clearing the record id makes saveMetadata store the copy as a new record. A null copyPath or
     * copyName keeps the original's value. An unknown id fails with FILE_ADD_FAILED.
     */
    protected FileMetadataDefinition createDuplicateMetadata(String metadataId, String copyPath, String copyName) {
        FileMetadataDefinition fileMetadataDefinition = fileMetadataRepository.findDefinitionById(metadataId);
        if (null != fileMetadataDefinition) {
            fileMetadataDefinition.setRecordId(null);
            if (null != copyPath) {
                fileMetadataDefinition.setFilePath(FileUtils.adjustFrontPath(copyPath));
            }
            if (null != copyName) {
                fileMetadataDefinition.setName(copyName);
            }
            return fileMetadataDefinition;
        }
        LOG.error("Unable to find original file: " + metadataId);
        throw new MtpCoreRuntimeException(MtpCoreError.FILE_ADD_FAILED);
    }
	
    /**
     * The disk file is opened before anything is deleted, so an unreadable file leaves the
     * existing record untouched. After that, any record with the same full name is removed, and
     * the new one is saved and stored with compensation.
     */
    private JsonNode addOrReplaceFile(FileMetadataDefinition fileMetadataDefinition, java.io.File file) {
        try (InputStream stream = Files.newInputStream(file.toPath())) {
            delete(fileMetadataDefinition);
            FileMetadataDefinition savedDefinition = saveMetadata(fileMetadataDefinition);
            return storeFile(stream, savedDefinition);
        } catch (Exception e) {
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_ADD_FAILED);
        }
    }

    @Override
    public void upsertFiles(String fromLocation, String toPath, boolean recursive) {
        try {
            Collection<java.io.File> files = new ArrayList<>();
            
            java.io.File root = FileUtils.getFile(fromLocation);

            if (root.isDirectory()) {
                // Null extensions means files of every type. With recursive false, only the
                // directory's direct children are taken.
                files = org.apache.commons.io.FileUtils.listFiles(root, null, recursive);

            } else {
                files.add(root);
            }

            copyToFileService(files, toPath);

        } catch (Exception e) {
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_ADD_FAILED);
        }
    }

    /*
     * Checks if file already exists, existing file will be replaced
     */
    private void copyToFileService(Collection<java.io.File> files, String to) {
        // Files are handled one by one. The first failure ends the loop, and files already
        // replaced stay stored.
        for (java.io.File file : files) {
            FileMetadataDefinition fileMetadataDefinition = buildMetadataDefinition(file, to);
            
            addOrReplaceFile(fileMetadataDefinition, file);
        }
    }

    /**
     * If probing throws, the content type is left unset and the file is still added.
     */
    private FileMetadataDefinition buildMetadataDefinition(java.io.File file, String to) {
        FileMetadataDefinition fileMetadataDefinition = new FileMetadataDefinition();
        fileMetadataDefinition.setName(file.getName());
        fileMetadataDefinition.setFileType(FileMetadataDefinition.FileType.FILE);
        fileMetadataDefinition.setSize(file.length());
        fileMetadataDefinition.setFilePath(FileUtils.adjustFrontPath(to));
        
        try {
            fileMetadataDefinition.setContentType(resolveContentType(file));
        } catch (IOException e) {
            LOG.warn("Unable to determine content type for " + file.getName(), e);
        }

        return fileMetadataDefinition;
    }

    private String resolveContentType(java.io.File file) throws IOException {
        return Optional.ofNullable(Files.probeContentType(file.toPath())).orElse(DEFAULT_MIME_TYPE);
    }

    private void delete(FileMetadataDefinition fileMetadataDefinition) {
        DomainService fileMgrService = factory.get("filemanager");

        // Looks up the record through the "filemanager" domain service, filtered on fullName. Only
        // the first matching record is deleted, using that service's id property.
        Page<JsonNode> page = fileMgrService.getPage(null, FilterUtils.getStringFilter("fullName", fileMetadataDefinition.getFullName()));
        if(page.hasContent()){
            fileMgrService.delete(page.getContent().get(0).get(fileMgrService.getIdProperty()).asText());
        }
    }

    /**
     * Returns the stored form of the record, parsed back into a definition so that it carries the
     * assigned id. A DuplicateKeyException from the store becomes FILE_DUPLICATE_ERROR naming the
     * full name.
     */
    protected FileMetadataDefinition saveMetadata(FileMetadataDefinition fileMetadataDefinition) {
        FileMetadataDefinition savedFileMetadataDefinition = null;
        try {
        	LOG.debug("Going to save file {}", fileMetadataDefinition);
        	JsonNode savedMetadata = fileMetadataRepository.createDefinitionNode(JsonUtil.toJsonNode(fileMetadataDefinition));
        	savedFileMetadataDefinition = fileMetadataRepository.createDefinition(savedMetadata);
        } catch (DuplicateKeyException e) {
            LOG.error("Error adding file. One already exists with same path and name: " + fileMetadataDefinition, e);
            throw new MtpCoreRuntimeException(MtpCoreError.FILE_DUPLICATE_ERROR, fileMetadataDefinition.getFullName());
        }
        return savedFileMetadataDefinition;
    }
	
    /**
     * Compensates for a failure to save file to the package repository. Deletes file metadata from repository
     * @param fileMetadataDefinition
     */
	protected void compensateAdd(FileMetadataDefinition fileMetadataDefinition) {
		// Does nothing unless the definition was saved and has a record id. It deletes the record
		// by "_id", then any stored content.
		if (fileMetadataDefinition != null && fileMetadataDefinition.getRecordId() != null) {
			LOG.debug("Going to attempt compensation after failed storage for file {}", fileMetadataDefinition);
	    	fileMetadataRepository.deleteDefinitionNodeByKey("_id", fileMetadataDefinition.getRecordId());
	    	packageStorage.deletePackage(fileMetadataDefinition);
		}
    }
    
	/**
	 * Builds a file metadata definition object from the attributes, file information and provided metadata
	 * @param metadata
	 * @param file
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	protected FileMetadataDefinition createFileMetadataDefinition(JsonNode metadata, MultipartFile file) throws UnsupportedEncodingException {
		// Starts from the parsed request metadata, or from an empty definition when the metadata
		// is null.
		FileMetadataDefinition fileMetadataDefinition = metadata == null ? new FileMetadataDefinition() : fileMetadataRepository.createDefinition(metadata);

		if(StringUtils.isBlank(fileMetadataDefinition.getName())) {
            // Reads the upload's name as ISO-8859-1 bytes and decodes them again as UTF-8. For
            // example, "Ã©" becomes "é". A blank name requires a non-null file.
            String name = new String(file.getOriginalFilename().getBytes("ISO-8859-1"), "UTF-8"); //Handle unicode characters
			fileMetadataDefinition.setName(name);
        }

        if(StringUtils.isBlank(fileMetadataDefinition.getContentType())) {
			String contentType = file.getContentType();
			fileMetadataDefinition.setContentType(contentType);
		}

		// The size always comes from the upload and overrides any size given in the metadata.
		fileMetadataDefinition.setSize(file.getSize());
		LOG.debug("Resolving metadata to {}", fileMetadataDefinition);
		return fileMetadataDefinition;
	}
	
	@Override
	public File getFile(JsonNode metadata) {
		// Resolves the file through the record id found in the parsed metadata.
		if(metadata == null) {
			return null;
		}
		FileMetadataDefinition fileMetadataDefinition = fileMetadataRepository.createDefinition(metadata);
		return getFile(fileMetadataDefinition.getRecordId());
	}

    /**
     * Returns null for an unknown id. Otherwise it pairs the definition with an input stream
     * opened from the GridFS content.
     */
    public File getFile(String metadataId) {
        FileMetadataDefinition fileMetadataDefinition = fileMetadataRepository.findDefinitionById(metadataId);
        if (null == fileMetadataDefinition) {
            return null;
        }

        GridFSDBFile gridFsFile = packageStorage.findGridFSDBFile(fileMetadataDefinition);
        return new File(fileMetadataDefinition, gridFsFile.getInputStream());
    }

}
