/*
 * Records job state and per-node results on stored job documents held by the "jobs" domain
 * service. The public setters for node results follow one path: load the job by id, locate or
 * create the entry in its "results" array for a node, change one part of that entry, then write
 * the whole job back with updateJob. Each short overload fills in the local cluster member
 * identifier as the node. Job state changes go through isTransitionAllowed, so a state is only
 * written when the move from the current state is permitted.
 */
package com.valtarex.mtp.core.module.job;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.common.lock.DistributedLock;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.util.HazelcastUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobUtils {

	@Autowired
	private HazelcastUtils hazelcastUtils;

	@Autowired
	private DomainServiceFactory domainServiceFactory;

	/**
	 * Replaces the stored job as a whole, keyed by its "_id"; path() yields an empty string when
	 * "_id" is missing.
	 */
	protected JsonNode updateJob(JsonNode job) {
		DomainService jobServ = domainServiceFactory.get("jobs");
		String id = job.path("_id").asText();
		return jobServ.putUpdate(id, job);
	}

	/**
	 * Sends a patch holding one property, so other fields of the stored job are left as they are.
	 */
	protected JsonNode patchJob(String id, String prop, JsonNode value) {
		ObjectNode patch = JsonUtil.createObjectNode();
		patch.set(prop, value);
		DomainService jobServ = domainServiceFactory.get("jobs");
		return jobServ.patchUpdate(id, patch);
	}

	protected ObjectNode findJob(String id) {
		DomainService jobServ = domainServiceFactory.get("jobs");
		return (ObjectNode)jobServ.getById(id, null);
	}

	protected ObjectNode findJob(JsonNode job) {
		String jobId = job.get("_id").asText();
		DomainService jobServ = domainServiceFactory.get("jobs");
		return (ObjectNode)jobServ.getById(jobId, null);
	}

	/**
	 * A blank or missing "_id" creates a new job; otherwise the stored job is returned and the
	 * fields of jobToSave are not written.
	 */
	protected JsonNode saveOrRefreshJob(JsonNode jobToSave) {
		JsonNode job = null;

		DomainService jobServ = domainServiceFactory.get("jobs");
		String id = jobToSave.path("_id").asText();
		if (StringUtils.isBlank(id)) {
			job = jobServ.create(jobToSave);
		} else {
			job = jobServ.getById(id, null);
		}
		return job;
	}

	/**
	 * The parameterLock value matches the position of jobId. The result entry is a live node
	 * inside job, so setting "progress" on it changes job before it is written back.
	 */
	@DistributedLock(parameterLock = 1)
	public JsonNode setProgress(String nodeId, String jobId, int progressIndicator, String progressMessage) {
		ObjectNode job = findJob(jobId);
		ObjectNode myResult = findResult(nodeId, job);
		ObjectNode progress = JsonUtil.createObjectNode();
		progress.set("indicator", IntNode.valueOf(progressIndicator));
		progress.set("message", TextNode.valueOf(progressMessage));
		myResult.set("progress", progress);
		return updateJob(job);
	}

	/**
	 * Delegates with the local member identifier; parameterLock 0 again points at jobId.
	 */
	@DistributedLock(parameterLock = 0)
	public JsonNode setProgress(String jobId, int progressIndicator, String progressMessage) {
		return setProgress(hazelcastUtils.getLocalMemberIdentifier(), jobId, progressIndicator, progressMessage);
	}

	/**
	 * Returns the result entry whose "nodeIdentifier" equals nodeId. It creates the "results"
	 * array when absent and appends a fresh entry when no match is found, so it never returns
	 * null. The match is a linear scan that stops at the first hit.
	 */
	private ObjectNode findResult(String nodeId, ObjectNode job) {

		ArrayNode results = (ArrayNode)job.get("results");

		if (results == null) {
			results = JsonUtil.createArrayNode();
			results.add(buildNodeResult(nodeId));
			job.set("results", results);
		}

		ObjectNode myResult = null;

		for (JsonNode result : results) {
			String nId = result.path("nodeIdentifier").asText();
			if (nId.equals(nodeId)) {
				myResult = (ObjectNode)result;
				break;
			}
		}

		if (myResult == null) {
			myResult = buildNodeResult(nodeId);
			results.add(myResult);
		}

		return myResult;
	}

	/**
	 * Pre-creates empty "outcome", "additionalDetails" and "progress" objects, so later casts of
	 * these paths to ObjectNode find objects.
	 */
	public ObjectNode buildNodeResult(String memberId) {
		ObjectNode result = JsonUtil.createObjectNode();
		result.set("nodeIdentifier", TextNode.valueOf(memberId));
		result.set("outcome", JsonUtil.createObjectNode());
		result.set("additionalDetails", JsonUtil.createObjectNode());
		ObjectNode progress = JsonUtil.createObjectNode();
		result.set("progress", progress);
		return result;
	}

	@DistributedLock(parameterLock = 1)
	public JsonNode setResultAdditionalDetails(String nodeId, String jobId, JsonNode data) {
		ObjectNode job = findJob(jobId);
		ObjectNode myResult = findResult(nodeId, job);
		myResult.set("additionalDetails", data);
		return updateJob(job);
	}

	@DistributedLock(parameterLock = 0)
	public JsonNode setResultAdditionalDetails(String jobId, JsonNode data) {
		return setResultAdditionalDetails(hazelcastUtils.getLocalMemberIdentifier(), jobId, data);
	}

	@DistributedLock(parameterLock = 1)
	public JsonNode setResultReturnedData(String nodeId, String jobId, JsonNode returnedData) {
		ObjectNode job = findJob(jobId);
		ObjectNode myResult = findResult(nodeId, job);
		((ObjectNode)myResult.path("outcome")).set("returnedData", returnedData);
		return updateJob(job);
	}

	@DistributedLock(parameterLock = 0)
	public JsonNode setResultReturnedData(String jobId, JsonNode returnedData) {
		return setResultReturnedData(hazelcastUtils.getLocalMemberIdentifier(), jobId, returnedData);
	}

	/**
	 * Appends to the existing "outcome.errors" array, or to a new array when none exists. For
	 * example, two calls for the same node leave two errors.
	 */
	@DistributedLock(parameterLock = 1)
	public JsonNode addResultError(String nodeId, String jobId, JsonNode error) {
		ObjectNode job = findJob(jobId);
		ObjectNode myResult = findResult(nodeId, job);
		ArrayNode errorsToSave = JsonUtil.createArrayNode();
		JsonNode errors = myResult.path("outcome").path("errors");
		if (!errors.isMissingNode()) {
			errorsToSave = (ArrayNode)errors;
		}
		errorsToSave.add(error);
		((ObjectNode)myResult.path("outcome")).set("errors", errorsToSave);
		return updateJob(job);
	}

	@DistributedLock(parameterLock = 0)
	public JsonNode addResultError(String jobId, JsonNode error) {
		return addResultError(hazelcastUtils.getLocalMemberIdentifier(), jobId, error);
	}

	/**
	 * Returns the state in force after the call. For example, with current "New" and requested
	 * "Running" nothing is written and "New" is returned.
	 */
	@DistributedLock(parameterLock = 0)
	public String setJobState(String jobId, String state) {
		String currentState = getJobState(jobId);
		if (isTransitionAllowed(state, currentState)) {
			patchJob(jobId, "state", TextNode.valueOf(state));
			currentState = state;
		}
		return currentState;
	}

	public String getJobState(String jobId) {
		ObjectNode job = findJob(jobId);
		return job.path("state").asText();
	}

	/**
	 * Same rule as setJobState, but with nothing read or written.
	 */
	public String getNextJobState(String nextState, String currentState) {
		return isTransitionAllowed(nextState, currentState) ? nextState : currentState;
	}

	/**
	 * Allowed moves: New to Pending; Pending to Running; Running to Completed or Interrupted; New
	 * or Pending to Cancelled; New, Pending or Running to Exception.
	 */
	protected boolean isTransitionAllowed(String nextState, String currentState) {
		switch (nextState) {
		case "Completed": {
			return currentState.equals("Running") ? true : false;
		}
		case "Cancelled": {
			return currentState.equals("New") ||
					currentState.equals("Pending") ? true : false;
		}
		case "Pending": {
			return currentState.equals("New") ? true : false;
		}
		case "Running": {
			return currentState.equals("Pending") ? true : false;
		}
		case "Interrupted": {
			return currentState.equals("Running") ? true : false;
		}
		case "Exception": {
			return currentState.equals("Running") ||
					currentState.equals("New") ||
					currentState.equals("Pending") ? true : false;
		}
		}
		// Any other target state, including one outside the switch, is refused.
		return false;
	}

	/**
	 * A missing "scheduledJobId" reads as an empty string, so the job is not treated as scheduled.
	 */
	public boolean isScheduledJob(JsonNode job) {
		return !StringUtils.isBlank(job.path("scheduledJobId").asText());
	}
}
