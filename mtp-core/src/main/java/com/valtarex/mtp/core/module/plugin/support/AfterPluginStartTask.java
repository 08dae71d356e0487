/*
 * Runs cleanup for one plugin after it has started, as a task that Hazelcast carries in serialized
 * form. Only pluginId is serialized. The four services are transient and come in through the
 * @Autowired setters, which @SpringAware lets Hazelcast's Spring integration call on the
 * deserialized instance, so they must be set before execute runs. execute reads the stored plugin
 * definition and looks up its classification. Depending on two flags it then deletes the whole
 * plugin, its stored ZIP package, or both.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.bundle.storage.PackageStorage;
import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.module.plugin.PluginService;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.storage.PluginRepository;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SpringAware
public class AfterPluginStartTask extends GenericTask
{
    private static final long serialVersionUID = 3999271679963160337L;

    private static final Logger LOG = LoggerFactory.getLogger(AfterPluginStartTask.class);

    /**
     * Transient, so it is absent after deserialization until setClassificationManager is called.
     */
    private transient PluginClassificationManager classificationManager;
    private transient PluginService pluginService;
    private transient PluginRepository repository;
    private transient PackageStorage packageStorage;

    /**
     * The only field that survives serialization; execute uses it to find the definition.
     */
    private String pluginId;

    public AfterPluginStartTask(String pluginId)
    {
        this.pluginId = pluginId;
    }

    @Override
    public boolean execute()
    {
        PluginDefinition pluginDefinition = repository.findDefinitionById(pluginId);
        PluginClassification pc = classificationManager.getPluginClassification(pluginDefinition.getClassification());
        // A null classification skips both deletions. The plugin is deleted by passing its
        // original data to the plugin service.
        if (pc != null && pc.getDeleteAfterAdd())
        {
            LOG.info("Going to remove this plugin right away, since it is set to deleteAfterAdd.");
            pluginService.deletePackage(pluginDefinition.getOriginalData());
        }

        // Checked independently of deleteAfterAdd, so one execution can remove both the plugin and
        // its ZIP.
        if (pc != null && pc.getDeleteZipAfterAdd())
        {
            LOG.info("Going to remove this plugin's ZIP right away, since it is set to deleteZipAfterAdd.");
            packageStorage.deletePackage(pluginDefinition);
        }
        
        // Returns true whether or not anything was deleted.
        return true;
    }

    @Autowired
    public void setPackageStorage(PackageStorage packageStorage)
    {
        this.packageStorage = packageStorage;
    }

    @Autowired
    public void setRepository(PluginRepository repository)
    {
        this.repository = repository;
    }

    @Autowired
    public void setClassificationManager(PluginClassificationManager classificationManager)
    {
        this.classificationManager = classificationManager;
    }

    @Autowired
    public void setPluginService(PluginService pluginService)
    {
        this.pluginService = pluginService;
    }
}
