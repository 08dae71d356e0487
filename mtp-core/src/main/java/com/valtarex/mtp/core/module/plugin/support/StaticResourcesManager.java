/*
 * Copies and removes a plugin's static files according to its classification's mappings. Each
 * mapping pairs a key path inside the exploded package with a target directory under the system
 * data directory. Both deploy and undeploy build the target through getTargetDir, so both resolve
 * a mapping to the same location. Deploy wraps any failure, including a failed classification
 * lookup, in PLUGIN_UNABLE_TO_DEPLOY_STATIC_RES. Undeploy reads the exploded directory from the
 * plugin context cache and only deletes files.
 */
package com.valtarex.mtp.core.module.plugin.support;

import com.valtarex.mtp.core.bundle.filesystem.FileUtils;
import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.model.common.KeyValuePair;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.plugin.model.PluginClassification;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContext;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContextCache;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StaticResourcesManager {

    private static final Logger LOG = LoggerFactory.getLogger(StaticResourcesManager.class);

    private static final String VAR_PLUGIN_NAME = "{{pluginName}}";

    @Autowired
    private PluginClassificationManager classificationManager;

    @Autowired
    private PackagesDirConfig dirsConfig;

    @Autowired
    private PluginContextCache pluginContextCache;

    public void deployResources(PluginDefinition pluginDefinition, String explodedDirectory) {
        try {
            PluginClassification pc = classificationManager.getPluginClassification(pluginDefinition.getClassification());
            List<KeyValuePair> mappings = pc.getStaticResourceMappings();
            for (KeyValuePair keyValuePair : mappings) {
                // The mapping key is appended directly to the adjusted exploded path, with no
                // separator added here.
                String from = FileUtils.adjustBackPath(explodedDirectory)  + keyValuePair.getKey();
                String to = getTargetDir(pluginDefinition, keyValuePair.getValue());
                doCopy(from, to);
            }
        } catch (Exception e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.PLUGIN_UNABLE_TO_DEPLOY_STATIC_RES);
        }
    }

    private void doCopy(String from, String to) throws IOException {
        File src = new File(from);
        File target = new File(to);
        // A missing source is only logged, so the remaining mappings are still deployed.
        if(src.exists()) {
            if(src.isDirectory()){
                // A directory's contents are copied into the target, keeping their relative paths.
                // A single file is copied into the target directory under its own name.
                org.apache.commons.io.FileUtils.copyDirectory(src, target);
            } else {
                org.apache.commons.io.FileUtils.copyFileToDirectory(src, target);
            }
        } else {
            LOG.warn("Resource not found. Unable to deploy static resource mapping from {} to {}", from, to);
        }
    }

    public void undeployResources(PluginDefinition pluginDefinition) {
        PluginClassification pc = classificationManager.getPluginClassification(pluginDefinition.getClassification());
        PluginContext context = pluginContextCache.get(pluginDefinition.getPluginId());
        // Without a cached context there is no exploded directory, so mappings without the
        // placeholder delete nothing.
        String explodedDirectory = context == null ? null : context.getExplodedDirectory();
        // A mapped target directory with the placeholder belongs to this plugin and is deleted whole. A target
        // without the placeholder resolves to the same directory for every plugin, so only the files that this
        // plugin deployed there are deleted. Errors are ignored.
        pc.getStaticResourceMappings().forEach(mapping -> {
            File target = new File(getTargetDir(pluginDefinition, mapping.getValue()));
            if (mapping.getValue().contains(VAR_PLUGIN_NAME)) {
                org.apache.commons.io.FileUtils.deleteQuietly(target);
            } else if (explodedDirectory != null) {
                File src = new File(FileUtils.adjustBackPath(explodedDirectory) + mapping.getKey());
                // Relative paths are taken from the same base the copy used. Example: the key
                // "web" holds "web/css/a.css", so "css/a.css" is deleted under the target. A
                // single-file mapping deletes just that file's name under the target.
                File base = src.isDirectory() ? src : src.getParentFile();
                // listFiles with null extensions and recursion returns files only, so emptied
                // subdirectories in a shared target remain.
                Collection<File> files = src.isDirectory() ? org.apache.commons.io.FileUtils.listFiles(src, null, true)
                        : src.isFile() ? Collections.singleton(src) : Collections.emptySet();
                files.forEach(file -> org.apache.commons.io.FileUtils.deleteQuietly(new File(target, base.toURI().relativize(file.toURI()).getPath())));
            }
        });
    }

    private String getTargetDir(PluginDefinition pluginDefinition, String toDirectory) {
        // The system data directory is concatenated directly with the mapped value. Example:
        // "ui/{{pluginName}}" for plugin "foo" becomes the data directory followed by "ui/foo".
        return dirsConfig.getSystemDataDirectory() + toDirectory.replace(VAR_PLUGIN_NAME, pluginDefinition.getName());
    }
}
