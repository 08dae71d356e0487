/*
 * Keeps a per-thread JSON array of parent job ids. The first read on a thread yields an empty
 * array, and removeParentJobs discards it so the next read starts empty again.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class ParentJobs {

	private static final ThreadLocal<ArrayNode> parents = new ThreadLocal<ArrayNode>() {
		@Override
		protected ArrayNode initialValue() {
			return JsonUtil.createArrayNode();
		}
	};
	
	private ParentJobs() {
		//Cannot instanciate
	}
	
	public static void setParentJobs(ArrayNode parentJobs) {
		parents.set(parentJobs);
	}
	
	public static ArrayNode getParentJobs() {
		return parents.get();
	}
	
	public static void removeParentJobs() {
		parents.remove();
	}
	
	/**
	 * Appends to the array of the calling thread only.
	 */
	public static void addJob(String jobId) {
		getParentJobs().add(jobId);
	}
	
	public static void addAllJobs(ArrayNode other) {
		getParentJobs().addAll(other);
	}
}
