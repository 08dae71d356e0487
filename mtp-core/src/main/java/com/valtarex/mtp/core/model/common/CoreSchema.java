package com.valtarex.mtp.core.model.common;

import org.springframework.data.annotation.Id;

/**
 * Stored core schema: the schema document text kept under its id.
 */
public class CoreSchema {

	@Id
	private String oid;
	private String schema;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}
}
