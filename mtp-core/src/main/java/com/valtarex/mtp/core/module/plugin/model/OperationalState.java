/*
 * Jackson model of a plugin's runtime state: one of four lifecycle values plus an optional stop
 * reason code and message. It also carries an attached exception, which is never serialized. A new
 * instance starts STOPPED unless a state is passed in, and null fields are omitted from the JSON.
 */
package com.valtarex.mtp.core.module.plugin.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OperationalState {
	@JsonIgnore
	private Exception error;
	@JsonProperty("state")
	private State state;
	@JsonProperty("stopReason")
	private String stopReason;
	
	@JsonProperty("stopReasonMessage")
	private String stopReasonMessage;

	/**
	 * Each constant's JSON text equals its name, and fromValue needs an exact match: "STARTED"
	 * maps to STARTED, while "started" or null throws IllegalArgumentException.
	 */
	public enum State {

		STOPPED("STOPPED"), STARTING("STARTING"), STARTED("STARTED"),
				STOPPING("STOPPING");

		private final String value;
		/**
		 * Filled by the static block after all constants exist, since enum constructors cannot
		 * touch this static map.
		 */
		private static Map<String, State> constants = new HashMap<String, State>();
		static {
			for (State c : values()) {
				constants.put(c.value, c);
			}
		}

		private State(String value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return this.value;
		}

		@JsonCreator
		public static State fromValue(String value) {
			State constant = constants.get(value);
			if (constant == null) {
				throw new IllegalArgumentException(value);
			} else {
				return constant;
			}
		}

	}
	
    public OperationalState() {
		this.state = State.STOPPED;
		this.error = null;
	}
    
    /**
     * A null state is accepted here and is then dropped from JSON output by the NON_NULL rule.
     */
    public OperationalState(State state) {
		this.state = state;
		this.error = null;
	}
	
	@JsonIgnore
	public Exception getError() {
		return error;
	}
	
	@JsonIgnore
	public void setError(Exception error) {
		this.error = error;
	}
	
	@JsonProperty("state")
	public State getState() {
		return state;
	}
	
	@JsonProperty("state")
	public void setState(State state) {
		this.state = state;
	}
	
	@JsonProperty("stopReason")
	public String getStopReason() {
		return stopReason;
	}
	
	@JsonProperty("stopReason")
	public void setStopReason(String stopReasonCode) {
		this.stopReason = stopReasonCode;
	}
	
	@JsonProperty("stopReasonMessage")
	public String getStopReasonMessage() {
		return stopReasonMessage;
	}
	
	@JsonProperty("stopReasonMessage")
	public void setStopReasonMessage(String stopReasonMessage) {
		this.stopReasonMessage = stopReasonMessage;
	}

	/**
	 * Leaves out the error, so a logged state shows no exception details.
	 */
	@Override
	public String toString() {
		return "OperationalState [state=" + state + ", stopReason=" + stopReason + ", stopReasonMessage="
				+ stopReasonMessage + "]";
	}


}
