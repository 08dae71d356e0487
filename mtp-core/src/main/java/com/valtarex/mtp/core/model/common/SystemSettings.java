/*
 * Holds system-wide state: a Spring Data identifier, the system version, the database state, the
 * latest upgrade report and the licensing configuration. It is a plain holder with getters and
 * setters and no logic.
 */
package com.valtarex.mtp.core.model.common;

import org.springframework.data.annotation.Id;

public class SystemSettings {

	@Id
	private String oid;
	private String systemVersion;
    private DBState dbState;
    private UpgradeReport upgradeReport;
    private LicensingConfiguration licensingConfiguration;
	
	public UpgradeReport getUpgradeReport() {
		return upgradeReport;
	}

	public void setUpgradeReport(UpgradeReport upgradeReport) {
		this.upgradeReport = upgradeReport;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public DBState getDbState() {
		return dbState;
	}
	
	public void setDbState(DBState dbState) {
		this.dbState = dbState;
	}
	
	/**
	 * These are the possible database states. Nothing in this class restricts moves between them.
	 */
	public static enum DBState {
		OK,
		UPGRADING,
		ERROR_INTERRUPTED_UPGRADE
	}

	public LicensingConfiguration getLicensingConfiguration() {
		return licensingConfiguration;
	}

	public void setLicensingConfiguration(LicensingConfiguration licensingConfiguration) {
		this.licensingConfiguration = licensingConfiguration;
	}

}
