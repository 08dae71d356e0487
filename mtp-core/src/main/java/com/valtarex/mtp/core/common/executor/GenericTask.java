/*
 * Base for tasks sent through the distributed executor. Construction captures the correlation id
 * and authentication of the submitting thread. Both are serialized with the task, and on the
 * member that runs it they are restored on the running thread before the subclass's execute is
 * called. Because call is final, subclasses implement only execute and cannot skip the restore
 * step.
 */
package com.valtarex.mtp.core.common.executor;

import com.valtarex.mtp.core.util.TaskCorrelation;
import com.hazelcast.spring.context.SpringAware;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

@SpringAware
public abstract class GenericTask implements Callable<Boolean>, Serializable  {
	private static final Logger LOG = LoggerFactory.getLogger(GenericTask.class);
	private static final long serialVersionUID = 7615177005337861688L;
	private final String correlationId;
	private Authentication authentication;


	public GenericTask(String correlationId, Authentication authentication) {
		this.correlationId = correlationId;
		this.authentication = authentication;
	}

	/**
	 * Reads the context from the calling thread, so the task must be built on the thread whose
	 * correlation id and authentication should travel with it.
	 */
	public GenericTask() {
		this(TaskCorrelation.getId(), SecurityContextHolder.getContext().getAuthentication());
	}

	public final Boolean call() {
		// resetting correlation id and thread authentication on the target
		// member.
		TaskCorrelation.setId(getCorrelationId());
		SecurityContext ctx = SecurityContextHolder.getContext();
		ctx.setAuthentication(getAuthentication());
		LOG.debug("About to execute doit method for {}", this.getClass().getSimpleName());
		boolean returnValue = this.execute();
		LOG.debug("doit method for class {}, returned {}",  this.getClass().getSimpleName(), returnValue);
		return returnValue;
	}

	/**
	 * The result is autoboxed by call and reported to the executor as the task's success flag.
	 */
	public abstract boolean execute();

	public String getCorrelationId() {
		return correlationId;
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	@Override
	public String toString(){
		return "correlationId=" + correlationId + ", authentication=" + authentication;
	}
}
