/*
 * Holds shared string constants, mostly short field names such as "username" and "oldPayload",
 * plus one path segment at the end; the class serves only as a namespace for them.
 */
package com.valtarex.mtp.core.security;

public class SecurityAuditConstants
{
	/**
	 * The private constructor stops instantiation outside the class, so the constants are reached
	 * only statically.
	 */
	private SecurityAuditConstants()
	{
		// do nothing
	}

	public static final String EVENT_DETAILS = "details";
	public static final String USERNAME = "username";
	public static final String REMOTE_ADDRESS = "remoteAddress";
	public static final String HOST_NAME = "host";
	public static final String SESSION_ID = "sessionId";
	public static final String PAYLOAD = "payload";
	public static final String OLD_PAYLOAD = "oldPayload";
	public static final String PATH = "path";
	public static final String CORRELATION_ID = "correlationId";
	public static final String TIMESTAMP = "timestamp";
	public static final String DATA = "data";
	public static final String OLD_DATA = "oldData";
	public static final String DELTA = "delta";
	public static final String ORIGIN_ID = "originId";
	public static final String AUDIT_TRAIL_MAPPINGS_PATH = "audittrailgridmappings";
}
