/*
 * Mutable bean holding an upgrade's source and target versions, its state and an error text, all
 * null until set.
 */
package com.valtarex.mtp.core.model.common;

/**
 * Report of the last database upgrade, kept in the system settings.
 */
public class UpgradeReport {

	private String fromVersion;
	private String toVersion;
	private State state;
	private String error;

	public String getFromVersion() {
		return fromVersion;
	}

	public void setFromVersion(String fromVersion) {
		this.fromVersion = fromVersion;
	}

	public String getToVersion() {
		return toVersion;
	}

	public void setToVersion(String toVersion) {
		this.toVersion = toVersion;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * RUNNING, COMPLETED and ERROR are the only states; the error text is set independently of the
	 * state.
	 */
	public static enum State {
		RUNNING,
		COMPLETED,
		ERROR
	}
}
