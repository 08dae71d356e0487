/*
 * Shared string keys for trust certificate records: metadata field names, names for success and
 * failure events on add, update and delete, certificate detail fields, and the X.509 type label.
 * The private constructor keeps the holder from being instantiated.
 */
package com.valtarex.mtp.core.module.certmanager.model;

public class CertMetadataConstants { // NOSONAR Suppressing "Utility classes should not have public constructors" because constructor is made private below.
	/**
	 * Matches the REST path and the domain service name that CertManagerController passes to the
	 * factory.
	 */
	public static final String PATH = "trustcertificates";
	public static final String NAME = "name";
	public static final String CONTENT_TYPE = "contentType";
	public static final String SIZE = "size";
	public static final String DETAILS = "details";
	public static final String CERT_TYPE = "certType";
	public static final String ID = "_id";
	
	
	// event messages 
	public static final String ADD_CERT = "successfulCertAdd";
	public static final String UPDATE_CERT = "successfulCertUpdate";
	public static final String DELETE_CERT = "successfulCertDelete";

	public static final String FAILED_DELETE_CERT = "failedCertDelete";
	public static final String FAILED_ADD_CERT = "failedCertAdd";
	public static final String FAILED_UPDATE_CERT = "failedCertUpdate";
	
	//cert details
	public static final String SUBJECT= "subject";
	public static final String ISSUER = "issuer";
	public static final String VALIDITY_FROM= "validityFrom";
	public static final String VALIDITY_TO= "validityTo";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String SIGN_ALG_NAME = "signAlgName";
	public static final String SIGN_ALG_OID = "signAlgOID";
	public static final String SHA_1_THUMBPRINT = "sha1Thumbprint";
	public static final String MD_5_THUMBPRINT = "md5Thumbprint";
	public static final String TYPE = "type";
	
	// Cert Type
	public static final String X_509_TYPE= "X.509";
	
	private CertMetadataConstants() {
		super();
	}
}
