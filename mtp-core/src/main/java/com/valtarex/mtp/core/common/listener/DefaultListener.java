/*
 * Shared state for event listeners: the owning plugin, the member id, a local-only flag, the
 * listener metadata and name, and an executor. Subclasses set these fields, and the getters expose
 * them to helpers such as ListenerExecutorHelper.
 */
package com.valtarex.mtp.core.common.listener;

import com.valtarex.mtp.core.model.common.MetaDataDefinition;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public abstract class DefaultListener {
	protected ThreadPoolTaskExecutor executor;
	protected MetaDataDefinition listenerMetadata;
	protected String owner;
	protected String memberId;
	/**
	 * When true, ListenerExecutorHelper skips events whose member uuid differs from memberId.
	 */
	protected boolean local; // should this event be processed only locally, or within the cluster also
	protected String listenerName;

	public MetaDataDefinition getListenerMetadata() {
		return listenerMetadata;
	}

	public String getOwner() {
		return owner;
	}

	public String getMemberId() {
		return memberId;
	}

	public boolean isLocal() {
		return local;
	}

	public String getListenerName() {
		return listenerName;
	}

	public ThreadPoolTaskExecutor getExecutor() {
		return executor;
	}
}
