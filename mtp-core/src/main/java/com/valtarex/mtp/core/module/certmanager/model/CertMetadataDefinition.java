/*
 * Jackson-bound model of a certificate metadata record: name, certType, size, "_id" and a
 * free-form "details" JSON tree. Null fields are left out when serialized and unknown properties
 * are ignored when read. The nested CertType enum maps lowercase file-type strings to constants in
 * both directions.
 */
package com.valtarex.mtp.core.module.certmanager.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CertMetadataDefinition {

	@JsonProperty("name")
	private String name;
	
	@JsonProperty("certType")
	private CertType certType;
	
	@JsonProperty("size")
	private Long size;
	
	@JsonProperty("_id")
	private String id;

	@JsonProperty("details")
	private JsonNode details;

	@JsonProperty("name")
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("certType")
	public CertType getCertType() {
		return certType;
	}
	
	@JsonProperty("details")
	public JsonNode getDetails() {
		return details;
	}

	@JsonProperty("details")
	public void setDetails(JsonNode details) {
		this.details = details;
	}

	@JsonProperty("certType")
	public void setCertType(CertType fileType) {
		this.certType = fileType;
	}

	@JsonProperty("size")
	public Long getSize() {
		return size;
	}

	@JsonProperty("size")
	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * Accessor is named RecordId in Java but reads and writes the JSON key "_id".
	 */
	@JsonProperty("_id")
	public String getRecordId() {
		return id;
	}

	@JsonProperty("_id")
	public void setRecordId(String id) {
		this.id = id;
	}

	/**
	 * Serialized via toString as its lowercase value and parsed via fromValue, so JSON carries
	 * "pem" rather than "PEM".
	 */
	public enum CertType {
		CRT("crt"), KEY("key"), DER("der"), PEM("pem"), CSR("csr"), P12("p12"), CER("cer");

		private final String value;
		/**
		 * Filled in the static block, which runs after all enum constants exist, so every constant
		 * is registered.
		 */
		private static final Map<String, CertType> CONSTANTS = new HashMap<>();

		static {
			for (CertType c : values()) {
				CONSTANTS.put(c.value, c);
			}
		}

		CertType(String value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return this.value;
		}

		@JsonCreator
		public static CertType fromValue(String value) {
			// Lookup is exact and case-sensitive: "pem" gives PEM, while "PEM" or null finds
			// nothing and throws IllegalArgumentException carrying the input.
			CertType constant = CONSTANTS.get(value);
			if (constant == null) {
				throw new IllegalArgumentException(value);
			} else {
				return constant;
			}
		}
	}

}
