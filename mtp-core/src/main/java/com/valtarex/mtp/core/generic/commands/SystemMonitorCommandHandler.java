/*
 * Records an hourly usage snapshot into a JSON file and counts UI area usage. Each command run
 * loads the existing monitor file and replaces the slot for the current hour with disk space
 * health, UI counters, REST timer counts and collection sizes. It then writes the whole tree back.
 * onBeforeCreate creates and increments the UI counters in the shared MetricRegistry, which makes
 * them appear in later snapshots. A low-disk audit event is raised at most once for the lifetime
 * of this instance.
 */
package com.valtarex.mtp.core.generic.commands;

import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.DiskSpaceHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component(value = "systemMonitorHandler")
public class SystemMonitorCommandHandler implements OnExecuteCommand, OnBeforeCreate {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemMonitorCommandHandler.class);
    private static final String CMD_PARAM_FILE_LOCATION = "fileLocation";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH-mm-ss-SSS";
    @Autowired
    private MetricRegistry metrics;
    @Autowired
    private DiskSpaceHealthIndicator diskSpaceHealthIndicator;
    @Autowired
    private DomainServiceFactory serviceFactory;
    
    /**
     * Service names whose total element counts are stored in each snapshot; names with no
     * available service are skipped.
     */
    String[] collections = {"events", "assets", "alarms", "devices", "relationships",
			"plugins", "roles", "users", "usergroups", "systemsettings", "containers", "discoveredobjects"};
    /**
     * Set on the first low-disk reading and never cleared, even when space recovers, so later low
     * readings only log.
     */
    private boolean diskHealthEventSent = false;
	private ObjectMapper mapper = new ObjectMapper();
    
	@Autowired
	private PackagesDirConfig dirsConfig;
	
    @Override
    public ObjectNode onExecuteCommand(JsonNode job) {
        JsonNode params = job.path("parameterData");
        JsonNode monitorFilePathNode = params.path(CMD_PARAM_FILE_LOCATION);
        String monitorFilePath = dirsConfig.getSystemDataDirectory() + "system" + "/";
        LOGGER.info("System Monitor File Path is {} ", monitorFilePath);
        // path() returns a MissingNode rather than null when fileLocation is absent, so in that
        // case the default directory is kept.
        if(monitorFilePathNode != null && !monitorFilePathNode.isMissingNode()) {
        	// if they passed one use it
        	monitorFilePath = monitorFilePathNode.asText();
        	// An empty override is left as it is, which makes the file name relative to the
        	// working directory.
        	if (!monitorFilePath.isEmpty() && !monitorFilePath.endsWith("/") && !monitorFilePath.endsWith(File.separator)) {
        		monitorFilePath = monitorFilePath + File.separator;
        	}
        	LOGGER.info("Using Override System Monitor File Path of {} ", monitorFilePath);
        }
        String monitorFilename = monitorFilePath + "system-monitor.json";
        LOGGER.info("Full System Monitor Filename is {} ", monitorFilename);
        
        ObjectNode rootTree = getSystemMonitorTreeNode(monitorFilename);
       
        ObjectNode hourNode = createHourAndTimeNodes(rootTree);
        updateDiskSpaceInfo(hourNode);
        updateUiAccessCounts(hourNode);
        updateApiAccessCounts(hourNode);
        updateCollectionSizes(hourNode);
		try {
			// Parent directories are created on every run, so a first write to a new location can
			// succeed.
			new File(monitorFilename).getParentFile().mkdirs();
			mapper.enable(SerializationFeature.INDENT_OUTPUT);
			mapper.writeValue(new File(monitorFilename), rootTree);
		} catch(Exception e) {
			LOGGER.error("Unable to Save Montior File. Unsaved Data : "
				+ rootTree.toString(), e);
		}
        return null;
    }
    
	/**
	 * Get the system monitor file and read into a JSON tree structure.
	 * If it doesn't exist, create an empty JSON tree node
	 */
	protected ObjectNode getSystemMonitorTreeNode(String monitorFilename) {
		ObjectNode root = null;
		try {
			// Any failure gives a new empty tree: a missing file, unreadable JSON, or a top-level
			// value that is not an object and so fails the cast. The next save then replaces the
			// old content.
			root = (ObjectNode)mapper.readTree(new File(monitorFilename));
			LOGGER.trace(root.toString());
		} catch(Exception e) {
			LOGGER.info("Cannot find existing Monitor File, so Creating New one. ", e);
			root = mapper.createObjectNode();
		}
		return root;
	}
	
	private ObjectNode createHourAndTimeNodes(ObjectNode rootTree) {
		// Get the current Hour and create a new node for this hour as a child of root
        Calendar cal = Calendar.getInstance();
		// Keys are the hour of day, 0 to 23 in the default time zone. The file therefore holds at
		// most 24 snapshots, and a run during hour 14 overwrites the "14" entry from the previous
		// day.
		int hour = cal.get(Calendar.HOUR_OF_DAY);
        
		// Child1: hourNode
        ObjectNode hourNode = mapper.createObjectNode();
		// Child1.1: TextNode -- Current date time when recorded
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		hourNode.set("time", new TextNode(sdf.format(cal.getTime())));
		rootTree.set(Integer.toString(hour), hourNode);   // Append Child1
		return hourNode;
	}
	
	/**
	 * Check the current disk space, raising an audit event when it is low, and put it in the history
	 */
    private void updateDiskSpaceInfo(ObjectNode hourNode) {

    	// Child1.2: POJO Object -- Current Disk Space Info
		Health diskSpaceHealth = checkDiskSpaceHealth();
		// The Health object is stored as a POJO and is serialized only when the mapper writes the
		// tree.
		hourNode.set("diskSpace", new POJONode(diskSpaceHealth));
    }    
    
    private void updateUiAccessCounts(ObjectNode hourNode) {
		// Child1.3: uiAccessCountsNode
 		ObjectNode uiAccessCountsNode = mapper.createObjectNode();
 		// Get All counters
		SortedMap<String, Counter> counters = metrics.getCounters();
		for (Map.Entry<String, Counter> entry : counters.entrySet()) {  
			String key = entry.getKey();
	    	// Skip the overall web server count
	    	if( "com.codahale.metrics.servlet.InstrumentedFilter.requests".equalsIgnoreCase(key)) {
	    		continue;
	    	}
			Counter cnt = entry.getValue();
			LOGGER.debug("COUNTER: " + key + " => " + cnt.getCount());
			// Counter values are running totals, not per-hour amounts.
			uiAccessCountsNode.set(key, new LongNode(cnt.getCount()));
		}
		hourNode.set("uiAccessCounts", uiAccessCountsNode);
    }
    
    private void updateApiAccessCounts(ObjectNode hourNode) {
	    // Child1.4  apiAccessCountsNode
		ObjectNode apiAccessCountsNode = mapper.createObjectNode();
		// Get All timers
		SortedMap<String, Timer> timers = metrics.getTimers();
		for (Map.Entry<String, Timer> entry : timers.entrySet()) {  
	    	String key = entry.getKey();
			Timer timer = entry.getValue();
			long lCount = timer.getCount();
			// Only timers under the two REST prefixes and the overall request timer are kept;
			// every other timer is ignored. Timer counts are totals since the registry was filled.
			if (key.startsWith("com.valtarex.mtp.core.generic.rest")
					|| key.startsWith("com.valtarex.mtp.plugin.rest")) {
				// It's one of our REST requests so subset the key accordingly
				String name = key.substring(key.startsWith("com.valtarex.mtp.core.generic.rest") ? "com.valtarex.mtp.core.generic.rest.".length() : "com.valtarex.mtp.plugin.rest.".length());
				// Shorten the root request name
				if("GenericRootController.listApis".equalsIgnoreCase(name)) {
					name = "root";
				}
				// For example, com.valtarex.mtp.core.generic.rest.GenericRootController.listApis
				// is cut, dot included, to GenericRootController.listApis and then stored as
				// "root".
				LOGGER.debug("REST TIMER: " + name + " => " + lCount);
				apiAccessCountsNode.set(name, new LongNode(lCount));
			} else if ("com.codahale.metrics.servlet.InstrumentedFilter.requests".equalsIgnoreCase(key)) {
				apiAccessCountsNode.set("all", new LongNode(lCount));
				continue;
			}
		}	
		hourNode.set("apiAccessCounts", apiAccessCountsNode);
    }
    
    protected void updateCollectionSizes(ObjectNode hourNode) {
	    // Child1.5 collectionSizes
		ObjectNode collectionSizesNode = mapper.createObjectNode();
		for(String name : collections) {
			// A null count means the service is unavailable or failed, so the collection is left
			// out of the snapshot rather than written as zero.
			Long count = getCollectionCount(name);
			if(count != null) {
				collectionSizesNode.set(name, new LongNode(count));
			}
		}
		hourNode.set("collectionSizes", collectionSizesNode);
    }   
    
    protected Health checkDiskSpaceHealth() {
        Health diskspaceHealth = diskSpaceHealthIndicator.health();
        // Any status other than UP, such as UNKNOWN or OUT_OF_SERVICE, is treated as low disk
        // space.
        if(diskspaceHealth.getStatus() == Status.UP) {
        	LOGGER.info("Disk Space OK. Status: {} Free: {}", diskspaceHealth.getStatus(), diskspaceHealth.getDetails().get("free"));
        } else {
        	if(diskHealthEventSent == false) {
	        	diskHealthEventSent = true;
	        	LOGGER.error("Disk Space LOW. Status: {} Free: {}", diskspaceHealth.getStatus(), diskspaceHealth.getDetails().get("free"));
	    		ApplicationContext appContext = ApplicationContextHolder.getContext();
	    		// The audit manager comes from the static context holder. When no context is set,
	    		// no event is raised, but the flag is already set.
	    		if(appContext != null) {
	    		    AuditEventManager auditMgr = appContext.getBean(AuditEventManager.class);
	    		    auditMgr.raiseAuditEvent("systemDiskSpaceHealth", null, diskspaceHealth);
	    		}
        	} else {
        		// the event is sent only once per instance
        		LOGGER.error("Disk Space LOW. Event Already Sent. Status: {} Free: {}", diskspaceHealth.getStatus(), diskspaceHealth.getDetails().get("free"));
        	}
        }
        return diskspaceHealth;
    }

	@SuppressWarnings("unchecked")
	protected Long getCollectionCount(String serviceName) {
		try {
			if (serviceFactory.isAvailable(serviceName)) {
				DomainService service = serviceFactory.get(serviceName);
				// Only the page's total element count is used; the cast expects the service to
				// page JSON nodes.
				Page<JsonNode> nodes = (Page<JsonNode>) service.getPage(null, null);
				return nodes.getTotalElements();
			} else {
				LOGGER.info("Service {} not found, so we cannot measure it", serviceName);
				return null;
			}
		} catch(Exception e) {
			LOGGER.info("Service not found, so we cannot measure it : " + serviceName, e);
			return null;
		}
	}

    @Override
    public JsonNode onBeforeCreate(JsonNode dataIn) {
    	String uiAreaName = dataIn.path("uiAreaName").asText();
	    // counter() returns the counter registered under this name or registers a new one. Each UI
	    // area therefore gets its own running total, which updateUiAccessCounts reads later.
	    Counter cnt = metrics.counter(uiAreaName);
	    cnt.inc();
	    LOGGER.info("Updated Usage Counter for {}", uiAreaName);
		// The input is returned unchanged; this hook only counts.
		return dataIn;
    }
}
