/*
 * Keeps the Hazelcast queues in step with the stored queue records and serves item operations on
 * them. createQueue and updateQueue copy a record's size, backup counts and empty-queue TTL into a
 * QueueConfig on the shared Hazelcast instance. They then attach a Mongo-backed store config when
 * the record has a queueStore. loadQueues replays createQueue over every stored record. Offer,
 * take, poll and clear go straight to the named distributed queue.
 */
package com.valtarex.mtp.core.module.queue.support;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.support.queue.GenericQueueStore;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.queue.QueueService;
import com.valtarex.mtp.core.util.FilterUtils;
import com.valtarex.mtp.core.util.HazelcastUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.config.Config;
import com.hazelcast.config.QueueConfig;
import com.hazelcast.config.QueueStoreConfig;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class QueueManager implements QueueService {
	private static final Logger LOG = LoggerFactory.getLogger(QueueManager.class);

    @Autowired
    MongoTemplate mongoTemplate;

	@Autowired
	private DomainServiceFactory serviceFactory;

	@Autowired
	private HazelcastUtils hzUtils;

	/**
	 * function to init the queue configuration
	 */
	@Override
	public void createQueue(JsonNode dataIn) {
		LOG.debug("QueueManager.createQueue called.");
		QueueConfig queueConfig = new QueueConfig();

		// The record must carry name, maxSize, backupCount, asyncBackupCount and emptyQueueTtl,
		// since get() returns null for an absent key; intValue() gives 0 for a non-numeric value.
		queueConfig.setName(dataIn.get("name").asText());
		queueConfig.setMaxSize(dataIn.get("maxSize").intValue());
		queueConfig.setBackupCount(dataIn.get("backupCount").intValue());
		queueConfig.setAsyncBackupCount(dataIn.get("asyncBackupCount").intValue());
		queueConfig.setEmptyQueueTtl(dataIn.get("emptyQueueTtl").intValue());
		queueConfig.setStatisticsEnabled(false);
		// Registration must come before initQueueStoreConfig, which looks the config up by name on
		// the same instance config to attach the store.
		hzUtils.getHazelcastInstance().getConfig().addQueueConfig(queueConfig);

		initQueueStoreConfig(mongoTemplate, dataIn);

	}

	@Override
	public void updateQueue(JsonNode dataIn) {
		LOG.debug("QueueManager.updateQueue called.");

        Config config = hzUtils.getHazelcastInstance().getConfig();

        // Unlike createQueue, nothing is added to the Config here; the settings are written to the
        // object getQueueConfig returns for this name.
        QueueConfig queueConfig = config.getQueueConfig(dataIn.get("name").asText());
        queueConfig.setMaxSize(dataIn.get("maxSize").intValue());
        queueConfig.setBackupCount(dataIn.get("backupCount").intValue());
        queueConfig.setAsyncBackupCount(dataIn.get("asyncBackupCount").intValue());
        queueConfig.setEmptyQueueTtl(dataIn.get("emptyQueueTtl").intValue());
        queueConfig.setStatisticsEnabled(false);


        initQueueStoreConfig(mongoTemplate, dataIn);

    }

	@Override
	public void deleteQueue(JsonNode dataIn) {
		LOG.debug("QueueManager.deleteQueue called.");

		// Only the distributed queue is destroyed; the registered QueueConfig is left as it is.
		hzUtils.getHazelcastInstance().getQueue(dataIn.get("name").asText()).destroy();

	}

	/**
	 * function to push a json object into the named queue
	 */
	public Boolean offerItem(String queueName, JsonNode item) {
		// offer() does not wait; it returns false when the queue has no room, e.g. once a queue
		// with maxSize 2 holds two items.
		return hzUtils.getHazelcastInstance().getQueue(queueName).offer(item);
	}

	/**
	 * function to get a json item from the named queue
	 */
	@SuppressWarnings("unchecked")
	public JsonNode takeItem(String queueName) throws InterruptedException {
		return (JsonNode)hzUtils.getHazelcastInstance().getQueue(queueName).take();
	}

	/**
	 * function to get a json item from the named queue
	 */
	@SuppressWarnings("unchecked")
	public JsonNode pollItem(String queueName, long timeout) throws InterruptedException {
		// null comes back when the millisecond timeout runs out with the queue still empty.
		return (JsonNode) hzUtils.getHazelcastInstance().getQueue(queueName).poll(timeout, TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void clearItem(String queueName) throws InterruptedException {
		hzUtils.getHazelcastInstance().getQueue(queueName).clear();
	}

	@Override
	public void loadQueues() {
		// get all queues, and load store for each
		serviceFactory.get("queues").forEach(new Filter(), queue -> {
			createQueue(queue);
		});
	}

	/**
	 * find a queue by its friendly name
	 */
	@Override
	public JsonNode findQueueByName(String queueName)
	{
		JsonNode queue = null;

		DomainService service = serviceFactory.get("queues");
		// Only the first record of the page is returned, even if several share the name.
		Page<JsonNode> queues = service.getPage(null, FilterUtils.getStringFilter("name", queueName));
		if (!queues.getContent().isEmpty())
			queue = queues.getContent().get(0);

		return queue;
	}

	public boolean queueExists(String queueName)
	{
		return (findQueueByName(queueName) != null);
	}

	/**
	 * function to init the queue store configuration
	 */
	private void initQueueStoreConfig(MongoTemplate mongoTemplate, JsonNode dataIn) {
		String queueName = dataIn.get("name").asText();
		JsonNode queueStoreNode = dataIn.get("queueStore");
		// With no queueStore object the queue keeps whatever store config it already had.
		if (queueStoreNode == null){
			return; // no persistence store configured
		}

		QueueConfig queueConfig = hzUtils.getHazelcastInstance().getConfig().getQueueConfig(queueName);

		QueueStoreConfig queueStoreConfig = new QueueStoreConfig();

		// Each call builds a new store bound to this queue name and the shared MongoTemplate,
		// which replaces any earlier store config on update.
		GenericQueueStore genericQueueStore = new GenericQueueStore(mongoTemplate, queueName);
		queueStoreConfig.setStoreImplementation(genericQueueStore);

		// binary, memoryLimit and bulkLoad are passed as string properties via asText(), so
		// memoryLimit 1000 becomes "1000" and binary true becomes "true".
		if (queueStoreNode.get("enabled") != null ){
			queueStoreConfig.setEnabled(queueStoreNode.get("enabled").asBoolean());
		}

		if (queueStoreNode.get("binary") != null ){
			queueStoreConfig.setProperty("binary", queueStoreNode.get("binary").asText());
		}

		if (queueStoreNode.get("memoryLimit") != null ){
			queueStoreConfig.setProperty("memoryLimit", queueStoreNode.get("memoryLimit").asText());
		}

		if (queueStoreNode.get("bulkLoad") != null ){
			queueStoreConfig.setProperty("bulkLoad", queueStoreNode.get("bulkLoad").asText());
		}
		queueConfig.setQueueStoreConfig(queueStoreConfig);
	}

}
