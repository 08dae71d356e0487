/*
 * Stores X.509 trust certificates as records of the "trustcertificates" domain, with the raw
 * certificate bytes attached to each record as an embedded file. A certificate can come from an
 * uploaded multipart file, from a disk path (one file or a whole directory) or from a classpath
 * resource. Each source builds a CertMetadataDefinition holding the name, the type taken from the
 * file extension, the size and the parsed certificate details, then hands it to saveCertificate.
 * saveCertificate creates the record, attaches the bytes, waits for a distributed trust store
 * reload and raises an audit event. Path and resource imports first delete the first existing
 * record with the same name, so a re-import replaces that record instead of adding a second one.
 */
package com.valtarex.mtp.core.module.certmanager.support;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.bundle.storage.PackageStorage;
import com.valtarex.mtp.core.certmanager.CertManagerService;
import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.generic.data.repository.support.DataAccessDelegator;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.support.DomainServiceFactoryInternal;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionManager;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.certmanager.model.CertMetadataDefinition;
import com.valtarex.mtp.core.module.filemanager.support.FileMetadataRepository;
import com.valtarex.mtp.core.module.trustmanager.support.ReloadTrustStoreDistributedTask;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class CertManager implements CertManagerService {

    private static final String RESOLVING_METADATA_TO = "Resolving metadata to {}";

    private static final String ERROR_EXTRACTING_CERT_DETAILS = "Error Extracting Cert Details {}";

    private static final Logger LOG = LoggerFactory.getLogger(CertManager.class);

    /**
     * Charset used to URL-decode file names when a name has to be taken from a file.
     */
    private static final String PREFERRED_ENCODING = "UTF-8";

    @Autowired
    FileMetadataRepository fileMetadataRepository;

    @Autowired
    PackageStorage packageStorage;

    @Autowired
    private DataAccessDelegator dataAccess;

    @Autowired
    private DomainServiceFactoryInternal domainServiceFactory;

    @Autowired
    private MetaDataDefinitionManager metaDataDefinitionManager;

    @Autowired
    private GenericExecutorService executorService;

    @Autowired
    private AuditEventManager auditEventManager;

    /**
     * Parses the metadata only to get its record id, deletes that record, and then blocks until
     * the trust store reload task finishes before raising the success audit. The definition lookup
     * sits outside the try so that both audit events can refer to it. Any failure, including a
     * metadata parse error or a failed reload, raises failedCertDelete and is rethrown, wrapped as
     * FILE_DELETE_FAILED if it needs wrapping.
     */
    @Override
    public void deleteFile(JsonNode metadata) {
        MetaDataDefinition metaDataDefinition = metaDataDefinitionManager.findMetaDataDefinitionByPath("trustcertificates");

        try {
            LOG.debug("Going to delete file {}", metadata);
            DomainService domainService = domainServiceFactory.getInternal("trustcertificates");
            CertMetadataDefinition definition = createDefinition(metadata);
            domainService.delete(definition.getRecordId());
            LOG.debug("Launching Reload Truststore Distributed task");
            executorService.executeAndWait(new ReloadTrustStoreDistributedTask());
            auditEventManager.raiseAuditEvent("successfulCertDelete", metaDataDefinition, metadata);
        } catch (Exception e) {
            LOG.error("Error deleting cert", e);
            auditEventManager.raiseAuditEvent("failedCertDelete", metaDataDefinition, metadata);
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.FILE_DELETE_FAILED);
        }
    }

    /**
     * Looks up records whose name matches and passes only the first one on the returned page to
     * deleteFile, which also triggers a reload. If nothing matches, nothing happens.
     */
    private void delete(CertMetadataDefinition certMetadataDefinition) {
        DomainService certService = domainServiceFactory.getInternal("trustcertificates");
        Page<JsonNode> page = certService.getPage(null,
                FilterUtils.getStringFilter("name", certMetadataDefinition.getName()));
        if (page.hasContent()) {
            deleteFile(page.getContent().get(0));
        }
    }

    /**
     * Called for each disk file during an upsert. No caller metadata is given, so the name is the
     * URL-decoded file name and the type comes from the extension. The file is read twice: once
     * while its details are extracted and again here for the stored bytes.
     */
    private JsonNode addOrReplaceCertificate(File file) {
        try {
            CertMetadataDefinition certMetadataDefinition = createCertMetadataDefinition(null, file);
            delete(certMetadataDefinition);
            return saveCertificate(null, certMetadataDefinition, Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.CERT_ADD_FAILED);
        }
    }

    /**
     * Reads the stream fully once and closes it through try-with-resources. The byte count becomes
     * the size and the same bytes are parsed and stored. Unlike the File variants, the given name
     * is used as it is, without URL-decoding.
     */
    private JsonNode addOrReplaceCertificate(String fileName, InputStream in) {
        try (InputStream stream = in) {
            byte[] bytes = IOUtils.toByteArray(stream);
            CertMetadataDefinition certMetadataDefinition = createCertMetadataDefinition(null, fileName, bytes.length, bytes);
            delete(certMetadataDefinition);
            return saveCertificate(null, certMetadataDefinition, bytes);
        } catch (Exception e) {
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.CERT_ADD_FAILED);
        }
    }

    /**
     * fromLocation is first tried as a disk path. Only if nothing exists there is it resolved as a
     * classpath resource relative to the bundle FileUtils class. For example, "/certs/root.pem"
     * that is absent on disk is loaded as a resource and stored under the name "root.pem". Every
     * file must parse as X.509. The first failure stops the loop and is rethrown, and certificates
     * already added before it remain stored.
     */
    @Override
    public void upsertCertificates(String fromLocation, boolean recursive) {
        try {
            // see if its a real disk path
            File root = new File(fromLocation);
            // real path
            if (root.exists()) {
                Collection<File> files = new ArrayList<>();
                if (root.isDirectory()) {
                    // A null extension filter lists all files in the directory. The recursive flag
                    // decides whether subdirectories are included.
                    files = FileUtils.listFiles(root, null, recursive);
                } else {
                    files.add(root);
                }
                files.forEach(file -> {
                    addOrReplaceCertificate(file);
                });
            } else {
                // see if its a bundler path
                URL url = com.valtarex.mtp.core.bundle.filesystem.FileUtils.class.getResource(fromLocation);
                // A location ending in "/" is rejected because the name taken after the last slash
                // would be empty.
                if (url == null || fromLocation.endsWith("/")) {
                    throw new MtpCoreRuntimeException(MtpCoreError.FILE_NOT_FOUND);
                }
                // The name is the text after the last slash. For "/certs/ca.crt" lastIndexOf gives
                // 6, so the name is "ca.crt". With no slash, lastIndexOf gives -1 and the whole
                // string is used.
                addOrReplaceCertificate(fromLocation.substring(fromLocation.lastIndexOf("/") + 1), url.openStream());
            }
        } catch (Exception e) {
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.CERT_ADD_FAILED);
        }
    }

    /**
     * Values in the caller's metadata, such as name and certType, take precedence over values
     * derived from the upload. No existing record with the same name is removed here, unlike in
     * the path-based imports. Parse and read errors are wrapped as CERT_ADD_FAILED before any save
     * is attempted.
     */
    @Override
    public JsonNode addFile(JsonNode metadata, MultipartFile file) {
        CertMetadataDefinition certMetadataDefinition = null;
        byte[] bytes = null;
        try {
            certMetadataDefinition = createCertMetadataDefinition(metadata, file);
            bytes = file.getBytes();
        } catch (Exception e) {
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.CERT_ADD_FAILED);
        }
        return saveCertificate(metadata, certMetadataDefinition, bytes);
    }

    /**
     * Saving takes two steps. create stores the definition JSON and returns the saved node
     * carrying the new record id, then dataAccess.update attaches the bytes to that id. The reload
     * runs and must finish before the success audit is raised, and the attached result is what
     * gets returned.
     */
    private JsonNode saveCertificate(JsonNode metadata, CertMetadataDefinition certMetadataDefinition, byte[] bytes) {
        MetaDataDefinition metaDataDefinition = metaDataDefinitionManager.findMetaDataDefinitionByPath("trustcertificates");
        DomainService domainService = domainServiceFactory.getInternal("trustcertificates");

        try {
            JsonNode savedNode = domainService.create(JsonUtil.toJsonNode(certMetadataDefinition));
            JsonNode savedMetadata = dataAccess.update(metaDataDefinition, savedNode,
                    JsonUtil.toValueType(savedNode, CertMetadataDefinition.class).getRecordId(), bytes);
            LOG.debug("Launching Reload Truststore Distributed task");
            executorService.executeAndWait(new ReloadTrustStoreDistributedTask());
            auditEventManager.raiseAuditEvent("successfulCertAdd", metaDataDefinition, savedMetadata);
            return savedMetadata;
        } catch (Exception e) {
            LOG.error("Error adding cert", e);
            // The failure audit payload is the definition as JSON when one exists, otherwise the
            // caller's metadata, otherwise an empty CertMetadataDefinition.
            auditEventManager.raiseAuditEvent("failedCertAdd", metaDataDefinition, certMetadataDefinition == null ? metadata == null ? new CertMetadataDefinition() : metadata : JsonUtil.toJsonNode(certMetadataDefinition));
            throw MtpCoreRuntimeException.createIfNeeded(e, MtpCoreError.CERT_ADD_FAILED);
        }
    }

    /**
     * Reads the whole file and delegates to the byte overload. A read error is reported as
     * CERT_ADD_TO_TRUST_FAILED, the same code used for a parse error.
     */
    protected JsonNode extractCertificateDetails(File file) {
        try {
            return extractCertificateDetails(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            LOG.error(ERROR_EXTRACTING_CERT_DETAILS, file, e);
            throw new MtpCoreRuntimeException(MtpCoreError.CERT_ADD_TO_TRUST_FAILED);
        }
    }

    /**
     * Parses the first certificate in the bytes with the JDK X.509 CertificateFactory, which
     * accepts DER or PEM, and flattens it into a JSON object. Subject and issuer are in the
     * principal's default string form, validity dates use Date.toString, and the serial number is
     * in decimal. Any failure, such as input that is not a certificate, becomes
     * CERT_ADD_TO_TRUST_FAILED.
     */
    protected JsonNode extractCertificateDetails(byte[] bytes) {
        InputStream cis = null;
        ObjectNode certInfo = null;
        try {
            cis = new ByteArrayInputStream(bytes);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(cis);

            JsonNodeFactory nodeFactory = JsonNodeFactory.instance;
            certInfo = nodeFactory.objectNode();

            certInfo.put("subject", certificate.getSubjectX500Principal().getName());
            certInfo.put("issuer", certificate.getIssuerX500Principal().getName());
            certInfo.put("validityFrom", certificate.getNotBefore().toString());
            certInfo.put("validityTo", certificate.getNotAfter().toString());
            certInfo.put("serialNumber", certificate.getSerialNumber().toString());
            certInfo.put("signAlgName", certificate.getSigAlgName());
            certInfo.put("signAlgOID", certificate.getSigAlgOID());
            // Both thumbprints are lowercase hex digests of the DER encoding, so the PEM and DER
            // forms of one certificate give the same values.
            certInfo.put("sha1Thumbprint", DigestUtils.sha1Hex(certificate.getEncoded()));
            certInfo.put("md5Thumbprint", DigestUtils.md5Hex(certificate.getEncoded()));
            certInfo.put("type", certificate.getType());

        } catch (Exception e) {
            LOG.error(ERROR_EXTRACTING_CERT_DETAILS, bytes, e);
            throw new MtpCoreRuntimeException(MtpCoreError.CERT_ADD_TO_TRUST_FAILED);
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    LOG.error(ERROR_EXTRACTING_CERT_DETAILS, bytes, e);
                    throw new MtpCoreRuntimeException(MtpCoreError.CERT_ADD_TO_TRUST_FAILED);
                }
            }
        }
        return certInfo;
    }

    /**
     * Same as the File overload, but the bytes come from the multipart upload.
     */
    protected JsonNode extractCertificateDetails(MultipartFile file) {
        try {
            return extractCertificateDetails(file.getBytes());
        } catch (IOException e) {
            LOG.error(ERROR_EXTRACTING_CERT_DETAILS, file, e);
            throw new MtpCoreRuntimeException(MtpCoreError.CERT_ADD_TO_TRUST_FAILED);
        }
    }

    /**
     * A name supplied in the metadata wins. Otherwise the original filename is URL-decoded, so
     * "my%20ca.pem" becomes "my ca.pem" and a '+' also becomes a space. The type is taken from the
     * extension of the undecoded filename. Size and details are always overwritten from the file,
     * whatever the metadata says.
     */
    protected CertMetadataDefinition createCertMetadataDefinition(JsonNode metadata, MultipartFile file)
            throws UnsupportedEncodingException {
        CertMetadataDefinition certMetadataDefinition = metadata == null ? new CertMetadataDefinition() : createDefinition(metadata);
        if (StringUtils.isBlank(certMetadataDefinition.getName())) {
            String name = URLDecoder.decode(file.getOriginalFilename(), PREFERRED_ENCODING);
            certMetadataDefinition.setName(name);
        }
        if (certMetadataDefinition.getCertType() == null) {
            certMetadataDefinition.setCertType(CertMetadataDefinition.CertType.fromValue(FilenameUtils.getExtension(file.getOriginalFilename())));
        }

        certMetadataDefinition.setSize(file.getSize());
        certMetadataDefinition.setDetails(extractCertificateDetails(file));

        LOG.debug(RESOLVING_METADATA_TO, certMetadataDefinition);

        return certMetadataDefinition;
    }

    /**
     * Used for stream input. The name is taken as given without URL-decoding, and the size is the
     * caller-supplied byte count rather than a value read from a file.
     */
    protected CertMetadataDefinition createCertMetadataDefinition(JsonNode metadata, String fileName, int fileSize, byte[] bytes)
            throws UnsupportedEncodingException {
        CertMetadataDefinition certMetadataDefinition = metadata == null ? new CertMetadataDefinition() : createDefinition(metadata);
        if (StringUtils.isBlank(certMetadataDefinition.getName())) {
            certMetadataDefinition.setName(fileName);
        }
        if (certMetadataDefinition.getCertType() == null) {
            certMetadataDefinition.setCertType(CertMetadataDefinition.CertType.fromValue(FilenameUtils.getExtension(fileName)));
        }

        certMetadataDefinition.setSize((long) fileSize);
        certMetadataDefinition.setDetails(extractCertificateDetails(bytes));

        LOG.debug(RESOLVING_METADATA_TO, certMetadataDefinition);

        return certMetadataDefinition;
    }

    /**
     * Same resolution as the multipart variant. The size is the length of the file on disk, and
     * the details are parsed from a fresh read of the file.
     */
    protected CertMetadataDefinition createCertMetadataDefinition(JsonNode metadata, File file)
            throws UnsupportedEncodingException {
        CertMetadataDefinition certMetadataDefinition = metadata == null ? new CertMetadataDefinition() : createDefinition(metadata);
        if (StringUtils.isBlank(certMetadataDefinition.getName())) {
            String name = URLDecoder.decode(file.getName(), PREFERRED_ENCODING);
            certMetadataDefinition.setName(name);
        }
        if (certMetadataDefinition.getCertType() == null) {
            certMetadataDefinition.setCertType(CertMetadataDefinition.CertType.fromValue(FilenameUtils.getExtension(file.getName())));
        }

        certMetadataDefinition.setSize(file.length());
        certMetadataDefinition.setDetails(extractCertificateDetails(file));

        LOG.debug(RESOLVING_METADATA_TO, certMetadataDefinition);

        return certMetadataDefinition;
    }

    /**
     * Maps loose metadata JSON onto CertMetadataDefinition. A mapping failure is logged at info
     * level and rethrown as FILE_METADATA_PARSE.
     */
    private CertMetadataDefinition createDefinition(JsonNode metadata) {
        try {
            return JsonUtil.toValueType(metadata, CertMetadataDefinition.class);
        } catch (Exception e) {
            LOG.info("Unable to parse metadata: " + metadata, e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.FILE_METADATA_PARSE, new Object[0]);
        }
    }

    /**
     * Null metadata yields an empty array instead of an exception. Otherwise only the record id
     * taken from the metadata is used.
     */
    @Override
    public byte[] getFile(JsonNode metadata) {
        if (metadata == null) {
            return new byte[0];
        }
        CertMetadataDefinition definition = createDefinition(metadata);
        return getFile(definition.getRecordId());

    }

    /**
     * A missing embedded file also yields an empty array, so this method never returns null.
     */
    @Override
    public byte[] getFile(String metadataId) {
        MetaDataDefinition metaDataDefinition = metaDataDefinitionManager.findMetaDataDefinitionByPath("trustcertificates");
        byte[] embeddedFile = dataAccess.findEmbeddedFile(metaDataDefinition, metadataId);
        if (null == embeddedFile) {
            return new byte[0];
        }
        return embeddedFile;
    }

}
