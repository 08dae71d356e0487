/*
 * Turns a plugin definition's JSON sections into platform objects and removes them again.
 * addDefinitions first runs either the auto-upgrade or the legacy autoload of the plugin's schemas
 * and data from the package's autoload directory. It then creates commands, queues, queue
 * listeners, topics and topic listeners, each tagged with the plugin name as owner.
 * deleteDefinitions removes these objects, deleting listeners before the queues and topics they
 * belong to. startDefinitions and stopDefinitions hand stored schemas and listeners to the runtime
 * managers, registerPermissions adds missing permissions per schema path, and canDeleteDefinitions
 * and executeHandler guard and run lifecycle handlers.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.dataloader.FileDataLoader;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.utils.BasicHandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerEntity;
import com.valtarex.mtp.core.generic.utils.HandlerUtils;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionDeleteHelper;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionServiceInternal;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.command.CommandUtils;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.model.UpgradeInfo;
import com.valtarex.mtp.core.module.queue.QueueService;
import com.valtarex.mtp.core.module.queuelistener.QueueListenerService;
import com.valtarex.mtp.core.module.topic.TopicService;
import com.valtarex.mtp.core.module.topiclistener.TopicListenerService;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.valtarex.mtp.core.upgrader.LoadAndUpgradeProcessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.mongodb.DuplicateKeyException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

@Component
public class DefinitionsHelper {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(DefinitionsHelper.class);

	@Autowired
	private DomainServiceFactory serviceFactory;

	/**
	 * Package-private, unlike the other fields; it takes schema changes during auto-upgrade and
	 * deletes the plugin's schemas in deleteDefinitions.
	 */
	@Autowired
	PluginsUpgradeSchemasHandler upgradeSchemasHandler;


    @Autowired
    private CommandUtils commandUtils;

    @Autowired
    private TopicService topicManager;
	
	@Autowired
	private TopicListenerService topicListenerManager;	
	
    @Autowired
    private QueueService queueManager;

	@Autowired
	private QueueListenerService queueListenerManager;

	@Autowired
	private LoadAndUpgradeProcessor upgrader;

	@Autowired
	private FileDataLoader dataLoader;
	
	@Autowired
	private MetaDataDefinitionRepository metaDataDefinitionRepository;
	
	@Autowired
	private MetaDataDefinitionServiceInternal metaDataDefinitionService;
	
	@Autowired
	private MetaDataDefinitionDeleteHelper dataDefinitionDeleteHelper;

	@Autowired
	private HandlerUtils handlerUtils;

	/**
	 * Looks up the schema stored at path "plugins"; executeHandler reads the model type and
	 * hierarchy from it.
	 */
	public MetaDataDefinitionData getPluginSchemaDefinition() {
		return metaDataDefinitionService.getMetaDataDefinitionByPath("plugins");
	}

	/**
	 * Order matters here: schemas and data come first, and each queue or topic is created before
	 * its listeners. Nothing here rolls back, so an exception from a later step leaves the objects
	 * already created in place.
	 */
	public void addDefinitions(PluginDefinition pluginDefinition, String rootDirectory) {
		
		doAutoUpgrade(pluginDefinition, rootDirectory);
		addCommands(pluginDefinition);
		createQueues(pluginDefinition);
		createQueueListeners(pluginDefinition);
		createTopics(pluginDefinition);
		createTopicListeners(pluginDefinition);

	}	

	private void doAutoUpgrade(PluginDefinition pluginDefinition, String rootDirectory) {
		JsonNode autoUpgradeNode = pluginDefinition.getAutoUpgrade();
		// With an autoUpgrade section, the schemas go through the upgrader. The section is tagged
		// with the owner first, which requires it to be a JSON object.
		if (autoUpgradeNode != null) {
			((ObjectNode)autoUpgradeNode).set("owner", new TextNode(pluginDefinition.getName()));
			String previousVersion = getPreviousVersion(pluginDefinition);
			// A null previous version means a fresh install; getPreviousVersion decides this from
			// the upgrade info.
			if (previousVersion == null) {
				upgrader.processNewInstall(upgradeSchemasHandler, autoUpgradeNode,
						buildModelDirectory(rootDirectory));
			} else {
				upgrader.processUpgrade(upgradeSchemasHandler, previousVersion,
						pluginDefinition.getVersion(), autoUpgradeNode,
						buildModelDirectory(rootDirectory));
			}
		} else {
			// Legacy path: every existing definition of the plugin, schemas included, is deleted
			// before the autoload data is loaded again. addDefinitions then recreates commands,
			// queues and topics from the definition.
			deleteDefinitions(pluginDefinition, true);
			LOGGER.debug("Did not find any auto upgrade definition, going to try legacy approach.");
			JsonNode autoLoadNode = pluginDefinition.getAutoload();
			if (autoLoadNode != null) {
				dataLoader.loadData(autoLoadNode, buildModelDirectory(rootDirectory), pluginDefinition.getName());
			}
		}
	}
	
    /**
     * Returns null when there is no upgrade info, which makes doAutoUpgrade treat the plugin as
     * new. If the state is PENDING, the stored previous version is used; in any other state the
     * current version is returned, so the upgrader runs from a version to itself. Example:
     * previousVersion 1.0 and version 1.1 with PENDING gives an upgrade from 1.0 to 1.1, while
     * without PENDING it gives 1.1 to 1.1.
     */
    protected String getPreviousVersion(PluginDefinition pluginDefinition){
    	String previousVersion = null;
    	
    	if (pluginDefinition.getUpgradeInfo() != null) {
    		if(UpgradeInfo.State.PENDING.equals(pluginDefinition.getUpgradeState())) {
    			previousVersion = pluginDefinition.getUpgradeInfo().getPreviousVersion();
    		} else {
    			previousVersion = pluginDefinition.getVersion();
    		}
    	}
    	
    	return previousVersion;
    }

	/**
	 * The commands section must be a JSON array of objects, or the casts throw. Each element gets
	 * an owner field set to the plugin name before it is created through the commands domain
	 * service.
	 */
	protected void addCommands(PluginDefinition pluginDefinition) {
		JsonNode commands = pluginDefinition.getCommands();
		if (commands != null) {
			DomainService cmdService = serviceFactory.get("commands");
			ArrayNode commandsArray = (ArrayNode) commands;
			for (JsonNode command : commandsArray) {
				((ObjectNode) command ).set("owner", TextNode.valueOf(pluginDefinition.getName()));
				cmdService.create(command);
			}
		}
	}

	/**
	 * Same pattern as addCommands, applied to the topics section through the "topics" domain
	 * service.
	 */
	protected void createTopics(PluginDefinition pluginDefinition) {
        JsonNode topics = pluginDefinition.getTopics();
        if (topics != null) {
            DomainService topicService = serviceFactory.get("topics");
            ArrayNode topicsArray = (ArrayNode) topics;
            for (JsonNode topic : topicsArray) {
                ((ObjectNode) topic).set("owner", TextNode.valueOf(pluginDefinition.getName()));
                topicService.create(topic);
            }
        }		
	}

	/**
	 * Finds each topic by name alone, not by owner, and deletes it by its stored _id. Names that
	 * have no stored topic are skipped.
	 */
	protected void deleteTopics(PluginDefinition pluginDef) {
		JsonNode topics = pluginDef.getTopics();
		if (topics != null) {
			DomainService topicService = serviceFactory.get("topics");
			ArrayNode topicsArray = (ArrayNode) topics;
			for (JsonNode topic : topicsArray) {
				String name = topic.path("name").asText();
				JsonNode topicNode = topicManager.findTopicByName(name);
				if (topicNode != null) {
					topicService.delete(topicNode.get("_id").asText());	
				}
			}
		}		
	}

	/**
	 * Same name-only lookup and _id delete as deleteTopics, applied to topic listeners.
	 */
	protected void deleteTopicListeners(PluginDefinition pluginDef) {
		JsonNode topicListeners = pluginDef.getTopicListeners();
		if (topicListeners != null) {
			DomainService topicListenerService = serviceFactory.get("topiclisteners");
			ArrayNode topicListenersArray = (ArrayNode) topicListeners;
			for (JsonNode topicListener : topicListenersArray) {
				String name = topicListener.path("name").asText();
				JsonNode topicListenerNode = topicListenerManager.findTopicListenerByName(name);
				if (topicListenerNode != null) {
					topicListenerService.delete(topicListenerNode.get("_id").asText());	
				}
			}
		}		
	}

	/**
	 * Passes each listener node from the definition to removeTopicListener. The stored listener
	 * records stay, so addTopicListeners can find them by name on the next start.
	 */
	protected void removeTopicListeners(PluginDefinition pluginDef) {
		JsonNode topicListeners = pluginDef.getTopicListeners();
		if (topicListeners != null) {
			ArrayNode topicListenersArray = (ArrayNode) topicListeners;
			for (JsonNode topicListener : topicListenersArray) {
				topicListenerManager.removeTopicListener(topicListener);
			}
		}		
	}

	protected void createTopicListeners(PluginDefinition pluginDef) {
		JsonNode topicListeners = pluginDef.getTopicListeners();
		if (topicListeners != null) {
			DomainService topicListenerService = serviceFactory.get("topiclisteners");
			ArrayNode topicListenersArray = (ArrayNode) topicListeners;
			for (JsonNode topicListener : topicListenersArray) {
				((ObjectNode) topicListener).set("owner", TextNode.valueOf(pluginDef.getName()));
				topicListenerService.create(topicListener);
			}
		}		
	}

	/**
	 * Starts listeners from their stored records, looked up by name, rather than from the
	 * definition's nodes, so it relies on createTopicListeners having stored them. It uses
	 * get("name"), so every entry must carry a name.
	 */
	protected void addTopicListeners(PluginDefinition pluginDef) {
		JsonNode topicListeners = pluginDef.getTopicListeners();
		if (topicListeners != null) {
			ArrayNode topicListenersArray = (ArrayNode) topicListeners;
			for (JsonNode topicListener : topicListenersArray) {
				topicListenerManager.createTopicListener(topicListenerManager.findTopicListenerByName(topicListener.get("name").asText()));
			}
		}		
	}

	/**
	 * Same owner-tagging and create pattern as addCommands, through the "queues" domain service.
	 */
	protected void createQueues(PluginDefinition pluginDefinition) {
		JsonNode queues = pluginDefinition.getQueues();
		if (queues != null) {
			DomainService queueService = serviceFactory.get("queues");
			ArrayNode queuesArray = (ArrayNode) queues;
			for (JsonNode queue : queuesArray) {
				((ObjectNode) queue).set("owner", TextNode.valueOf(pluginDefinition.getName()));
				queueService.create(queue);
			}
		}
	}	

	/**
	 * Two separate passes over the owned definitions ensure every schema exists before any map
	 * listener is added. The repository result is a List, as registerPermissions shows, so it can
	 * be iterated twice. The queue and topic listeners are started after that.
	 */
	public void startDefinitions(PluginDefinition pluginDefinition) {
		Iterable<MetaDataDefinition> pluginDefinitions = metaDataDefinitionRepository.findDefinitionsByOwner(pluginDefinition.getName());
		pluginDefinitions.forEach(def -> metaDataDefinitionService.createAndPutIfMissing(def.getSchema()));
		pluginDefinitions.forEach(def -> metaDataDefinitionService.addMapListeners(metaDataDefinitionService.getModelById(def.getSchemaId())));

		addQueueListeners(pluginDefinition);
		addTopicListeners(pluginDefinition);
	}

	/**
	 * Undoes only the listener work of startDefinitions: map, queue and topic listeners are
	 * removed, while schemas and stored records remain.
	 */
	public void stopDefinitions(PluginDefinition pluginDefinition) {
		Iterable<MetaDataDefinition> pluginDefinitions = metaDataDefinitionRepository.findDefinitionsByOwner(pluginDefinition.getName());
		pluginDefinitions.forEach(def -> metaDataDefinitionService.removeMapListeners(metaDataDefinitionService.getModelById(def.getSchemaId())));
		removeQueueListeners(pluginDefinition);
		removeTopicListeners(pluginDefinition);		
	}

	/**
	 * For each owned schema with a non-empty path, adds a permission for each named custom action
	 * and for create, read, update and delete. Schemas without actions still get the four standard
	 * permissions.
	 */
	public void registerPermissions(PluginDefinition pluginDefinition) {
		List<MetaDataDefinition> definitions = metaDataDefinitionRepository.findDefinitionsByOwner(pluginDefinition.getName());

		DomainService permissionService = serviceFactory.get("permissions");
		// Fetched once up front, so names already stored skip the create call. The set is not
		// updated as permissions are added, so a repeat within one call, such as an action named
		// read, reaches createPermission again.
		Set<String> existingPermissions = getExistingPluginPermissions(permissionService, pluginDefinition.getName());

		for (MetaDataDefinition definition : definitions) {
			
			//skip schemas that have no path
			if (StringUtils.isEmpty(definition.getPath())) {
				continue;
			}
			
			ArrayNode actions = definition.getActions();
			if (actions != null) {
				for (JsonNode action : actions) {
					String actionName = action.path("name").asText();
					if (!StringUtils.isEmpty(actionName)) {
						String permissionProgrammaticName = new Permission(pluginDefinition.getName(), definition.getPath(), actionName).getProgrammaticName();
						createPermission(permissionService, permissionProgrammaticName, existingPermissions);
					}
				}
			}
			String createPermissionProgrammatiName = new Permission(pluginDefinition.getName(), definition.getPath(), "create").getProgrammaticName();
			String readPermissionProgrammatiName = new Permission(pluginDefinition.getName(), definition.getPath(), "read").getProgrammaticName();
			String updatePermissionProgrammatiName = new Permission(pluginDefinition.getName(), definition.getPath(), "update").getProgrammaticName();
			String deletePermissionProgrammatiName = new Permission(pluginDefinition.getName(), definition.getPath(), "delete").getProgrammaticName();

			createPermission(permissionService, createPermissionProgrammatiName, existingPermissions); 
			createPermission(permissionService, readPermissionProgrammatiName, existingPermissions); 
			createPermission(permissionService, updatePermissionProgrammatiName, existingPermissions); 
			createPermission(permissionService, deletePermissionProgrammatiName, existingPermissions); 
		}
	}
	
	/**
	 * Collects the programmatic names that match the quoted plugin name followed by anything.
	 * Pattern.quote keeps characters such as dots in the name literal. The result serves only as a
	 * skip list.
	 */
	private Set<String> getExistingPluginPermissions(DomainService permissionService, String pluginName) {
		Set<String> result = new HashSet<>();
		Filter filter = new Filter();
		Criteria query = Criteria.where("programmaticName").regex(Pattern.quote(pluginName) + ".*");
		filter.setQuery(query.getCriteriaObject().toString());
		permissionService.forEach(filter, o -> result.add(o.path("programmaticName").asText()));
		return result;
	}

	/**
	 * Creates a builtin-category permission unless its name is already known. A duplicate-key
	 * error is ignored, and any other failure is logged only at debug level, so one failed
	 * permission never stops registerPermissions.
	 */
	private void createPermission(DomainService permissionService, String programmaticName, Set<String> existingPermissions) {
		if (existingPermissions.contains(programmaticName)) {
			return;
		}
		ObjectNode permission = JsonNodeFactory.instance.objectNode();

		permission.put("programmaticName",
				programmaticName);
		permission.put("category",
				"builtin");
		try {
			permissionService.create(permission);
		} catch (DuplicateKeyException e) {
			//permission already exists, ignore
		} catch (Exception e) {
			LOGGER.debug("Unable to create permission {} e={}",programmaticName,e);

		}
	}

	/**
	 * Commands go first, then each kind of listener before the queues or topics it belongs to.
	 * Schemas are removed only when deleteSchemas is true, as on the legacy path in doAutoUpgrade.
	 */
	public void deleteDefinitions(PluginDefinition pluginDefinition, boolean deleteSchemas) {
		if (deleteSchemas) {
			upgradeSchemasHandler.deleteSchemaDefinitions(pluginDefinition.getName());
		}		
		deleteCommands(pluginDefinition);
		deleteQueueListeners(pluginDefinition);
		deleteQueues(pluginDefinition);
		deleteTopicListeners(pluginDefinition);
		deleteTopics(pluginDefinition);
	}

	/**
	 * Unlike the queue and topic deletes, commands are looked up by both name and owning plugin.
	 */
	protected void deleteCommands(PluginDefinition pluginDef) {
		JsonNode commands = pluginDef.getCommands();
		if (commands != null) {
			ArrayNode commandsArray = (ArrayNode) commands;
			for (JsonNode command : commandsArray) {
				String name = command.path("name").asText();
				commandUtils.deleteCommand(commandUtils.getCommandByNameAndOwner(name, pluginDef.getName()));
			}
		}
		
	}
	
    /**
     * Same name-only lookup and _id delete as deleteTopics, through the "queues" domain service.
     */
    protected void deleteQueues(PluginDefinition pluginDef) {
        JsonNode queues = pluginDef.getQueues();
        if (queues != null) {
            DomainService queueService = serviceFactory.get("queues");
            ArrayNode queuesArray = (ArrayNode) queues;
            for (JsonNode queue : queuesArray) {
                String name = queue.path("name").asText();
                JsonNode queueNode = queueManager.findQueueByName(name);
                if (queueNode != null) {
                    queueService.delete(queueNode.get("_id").asText());	
                }               
            }
        }       
    }
	
	/**
	 * Same name-only lookup and _id delete, applied to queue listeners.
	 */
	protected void deleteQueueListeners(PluginDefinition pluginDef) {
		JsonNode queueListeners = pluginDef.getQueueListeners();
		if (queueListeners != null) {
			DomainService queueListenerService = serviceFactory.get("queuelisteners");
			ArrayNode queueListenersArray = (ArrayNode) queueListeners;
			for (JsonNode queueListener : queueListenersArray) {
				String name = queueListener.path("name").asText();
				JsonNode queueListenerNode = queueListenerManager.findQueueListenerByName(name);
				if (queueListenerNode != null) {
					queueListenerService.delete(queueListenerNode.get("_id").asText());	
				}				
			}
		}		
	}
	
	/**
	 * Hands the definition's listener nodes to removeQueueListener and leaves the stored records,
	 * as removeTopicListeners does.
	 */
	protected void removeQueueListeners(PluginDefinition pluginDef) {
		JsonNode queueListeners = pluginDef.getQueueListeners();
		if (queueListeners != null) {
			ArrayNode queueListenersArray = (ArrayNode) queueListeners;
			for (JsonNode queueListener : queueListenersArray) {
				queueListenerManager.removeQueueListener(queueListener);
			}
		}		
	}	
	
	protected void createQueueListeners(PluginDefinition pluginDef) {
		JsonNode queueListeners = pluginDef.getQueueListeners();
		if (queueListeners != null) {
			DomainService queueListenerService = serviceFactory.get("queuelisteners");
			ArrayNode queueListenersArray = (ArrayNode) queueListeners;
			for (JsonNode queueListener : queueListenersArray) {
				((ObjectNode) queueListener).set("owner", TextNode.valueOf(pluginDef.getName()));
				queueListenerService.create(queueListener);
			}
		}		
	}	
	
	/**
	 * Like addTopicListeners, it starts the stored queue listener records found by name, and every
	 * entry must carry a name.
	 */
	protected void addQueueListeners(PluginDefinition pluginDef) {
		JsonNode queueListeners = pluginDef.getQueueListeners();
		if (queueListeners != null) {
			ArrayNode queueListenersArray = (ArrayNode) queueListeners;
			for (JsonNode queueListener : queueListenersArray) {
				queueListenerManager.createQueueListener(queueListenerManager.findQueueListenerByName(queueListener.get("name").asText()));
			}
		}		
	}

	/**
	 * Fails if cannot delete
	 * @param pluginDefinition
	 */
	public void canDeleteDefinitions(PluginDefinition pluginDefinition) {
		//TODO add other checks like queue manager, topics, etc
		LOGGER.debug("canDeleteDefinitions {}", pluginDefinition.getName());
		// Checks each owned schema in turn and throws the first error the delete helper returns.
		// Returning normally means no schema produced an error.
		Iterable<MetaDataDefinition> pluginDefinitions = metaDataDefinitionRepository.findDefinitionsByOwner(pluginDefinition.getName());
		
		for (MetaDataDefinition definition : pluginDefinitions) {
			MtpCoreRuntimeException error = dataDefinitionDeleteHelper.canDeleteDefinition(definition.getSchema(),false,true,false);
			if (error != null) {
				throw error;
			}
		}
	
	}

	/**
	 * Does nothing for a null sequence. The handler entity is built from the plugin's original
	 * data and the model type and hierarchy of the "plugins" schema. Any exception, including one
	 * raised when that schema is missing, is logged and rethrown as PLUGIN_HANDLER_FAILED with the
	 * handler and plugin names, keeping the cause.
	 */
	public void executeHandler(JsonNode handlerSequence, String eventHandlerName, PluginDefinition pluginDefinition) {
		if (handlerSequence != null) {
			try {
				
				LOGGER.info("Executing handler {} for Plugin {} started", eventHandlerName , pluginDefinition.getOriginalData());
				MetaDataDefinitionData mds = getPluginSchemaDefinition();
				
				HandlerEntity hadlerEntity = new BasicHandlerEntity(pluginDefinition.getOriginalData(), mds.getModelConfiguration().getModelType(), mds.getModelConfiguration().getModelHierarchy());
				handlerUtils.executeHandlerSequence(handlerSequence, hadlerEntity, eventHandlerName, pluginDefinition.getName());
			} catch (Exception e) {
				LOGGER.error("Error executing handler {} for Plugin {} ", eventHandlerName , pluginDefinition.getOriginalData());
				throw new MtpCoreRuntimeException(e, MtpCoreError.PLUGIN_HANDLER_FAILED, eventHandlerName, pluginDefinition.getName());
			}	
		}
	}	

	
	/**
	 * Example: root "/data/pkg" gives "/data/pkg/autoload", the directory both the upgrader and
	 * the legacy loader read from.
	 */
	private String buildModelDirectory(String rootDirectory){
		return rootDirectory + "/" + "autoload";
	}

}
