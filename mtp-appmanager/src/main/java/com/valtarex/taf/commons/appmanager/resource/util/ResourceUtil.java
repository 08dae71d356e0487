package com.valtarex.taf.commons.appmanager.resource.util;

import com.valtarex.taf.commons.appmanager.resource.Attribute;
import com.valtarex.taf.commons.appmanager.resource.Capability;
import com.valtarex.taf.commons.appmanager.resource.Directive;
import com.valtarex.taf.commons.appmanager.resource.PropertyType;
import com.valtarex.taf.commons.appmanager.resource.Requirement;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

/**
 * Builds Resource descriptions from plugin or application JSON metadata, turning fixed JSON keys
 * into capabilities and requirements.
 */
public final class ResourceUtil
{
    private ResourceUtil()
    {
    }

    /**
     * APP_VERSION and PLUGIN_VERSION are both "version", so applications and plugins read their
     * version from the same JSON key.
     */
    public static final String APP_IDENTIFIER = "appIdentifier";
    public static final String APP_VERSION = "version";

    public static final String PLUGIN_NAME = "name";
    public static final String PLUGIN_VERSION = "version";
    public static final String PLUGIN_PLATFORM_VERSION = "platformVersion";
    public static final String PLUGIN_DEPENDENCIES = "dependencies";

    /**
     * The URL is relative and uses only the file name, e.g. /data/in/foo.zip gives
     * "applications/foo.zip", so files with the same name share a URL.
     */
    public static String createResourceUrlForApplication(File applicationFile, ObjectNode application)
    {
        return "applications/" + applicationFile.getName();
    }

    public static String createResourceUrlForPlugin(File pluginFile, ObjectNode plugin)
    {
        return "plugins/" + pluginFile.getName();
    }

    /**
     * Creates a new {@link Resource} for a Plugin read into a {@link ObjectNode} from a file.
     *
     * @param plugin
     *            the plugin metadata inside a {@link ObjectNode}
     * @param pluginFile
     *            the plugin file
     * @return a new {@link Resource} populated with identity, plugin and content capabilities, as well as requirements.
     * @throws IOException
     *             if any errors occur while adding the content info to the resource object
     */
    public static Resource createResourceFromPlugin(ObjectNode plugin, File pluginFile) throws IOException
    {
        // The identity and plugin capabilities and the requirements are built first, so the
        // content capability ends up third in the capability list.
        Resource resource = createResourceFromPlugin(plugin);

        Capability contentCapability = Capability.newUntypedInstance().setNamespace("taf.content");

        // take care of generic capabilities first.
        resource.withCapabilities().add(contentCapability);

        // add the content specific attributes
        contentCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("url")
                .setValue(createResourceUrlForPlugin(pluginFile, plugin)));
        // The file is read twice: once here to hash it, and once for its size. Try-with-resources
        // closes the stream even when hashing throws, and a missing or unreadable file fails here
        // with IOException.
        try (FileInputStream pluginStream = new FileInputStream(pluginFile))
        {
            contentCapability.withAttributes()
                .add(Attribute.newUntypedInstance()
                    .setName("taf.content")
                    .setValue(DigestUtils.sha256Hex(pluginStream)));
        }
        // The size is the file length in bytes as a decimal string, e.g. a 2048-byte file gives
        // "2048". It is read after the stream is closed.
        contentCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("size")
                .setValue(String.valueOf(FileUtils.sizeOf(pluginFile))));

        return resource;
    }

    /**
     * Creates a new {@link Resource} for an Application read into a {@link ObjectNode} from a file.
     *
     * @param application
     *            the application metadata inside a {@link ObjectNode}
     * @param applicationFile
     *            the application file
     * @return a new {@link Resource} populated with identity, plugin and content capabilities, as well as requirements.
     * @throws IOException
     *             if any errors occur while adding the content info to the resource object
     */
    public static Resource createResourceFromApplication(ObjectNode application, File applicationFile) throws IOException
    {
        // Same steps as the plugin overload, with the URL under "applications/" instead of
        // "plugins/".
        Resource resource = createResourceFromApplication(application);

        Capability contentCapability = Capability.newUntypedInstance().setNamespace("taf.content");

        // take care of generic capabilities first.
        resource.withCapabilities().add(contentCapability);

        // add the content specific attributes
        contentCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("url")
                .setValue(createResourceUrlForApplication(applicationFile, application)));
        // Try-with-resources closes the stream even if hashing throws; a missing file fails here
        // with IOException.
        try (FileInputStream applicationStream = new FileInputStream(applicationFile))
        {
            contentCapability.withAttributes()
                .add(Attribute.newUntypedInstance()
                    .setName("taf.content")
                    .setValue(DigestUtils.sha256Hex(applicationStream)));
        }
        contentCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("size")
                .setValue(String.valueOf(FileUtils.sizeOf(applicationFile))));

        return resource;
    }

    /**
     * Creates a new {@link Resource} for an Application read into a {@link ObjectNode}.
     *
     * @param application
     *            the application metadata inside a {@link ObjectNode}
     * @return a new {@link Resource} populated with identity and plugin capabilities, as well as requirements.
     */
    public static Resource createResourceFromApplication(ObjectNode application)
    {
        Resource resource = Resource.newUntypedInstance();

        // add the generic taf identity capability
        Capability identityCapability = Capability.newUntypedInstance().setNamespace("taf.identity");
        resource.withCapabilities().add(identityCapability);

        // add the plugin identity
        Capability pluginCapability = Capability.newUntypedInstance().setNamespace("taf.wiring.plugin");
        resource.withCapabilities().add(pluginCapability);

        // ObjectNode.get returns null for an absent key, so a missing "appIdentifier" or "version"
        // throws NullPointerException on asText. Both keys are required.
        identityCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("taf.identity")
                .setValue(application.get(APP_IDENTIFIER).asText()));
        identityCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("version")
                .setType(PropertyType.VERSION)
                .setValue(application.get(APP_VERSION).asText()));
        identityCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("type")
                .setValue("taf.application"));

        // The application is also published in the plugin wiring namespace under its identifier
        // and version, so it carries the same two values as a plugin would.
        pluginCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("taf.wiring.plugin")
                .setValue(application.get(APP_IDENTIFIER).asText()));
        pluginCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("plugin-version")
                .setType(PropertyType.VERSION)
                .setValue(application.get(APP_VERSION).asText()));

        buildDependencies(application, resource);

        return resource;
    }

    /**
     * Creates a new {@link Resource} for a plugin read into a {@link ObjectNode}.
     *
     * @param plugin
     *            the plugin metadata inside a {@link ObjectNode}
     * @return a new {@link Resource} populated with identity and plugin capabilities, as well as requirements.
     */
    public static Resource createResourceFromPlugin(ObjectNode plugin)
    {
        Resource resource = Resource.newUntypedInstance();

        // add the generic taf identity capability
        Capability identityCapability = Capability.newUntypedInstance().setNamespace("taf.identity");
        resource.withCapabilities().add(identityCapability);

        // add the plugin identity
        Capability pluginCapability = Capability.newUntypedInstance().setNamespace("taf.wiring.plugin");
        resource.withCapabilities().add(pluginCapability);

        // A missing "name" or "version" key throws NullPointerException on asText, so both are
        // required for a plugin.
        identityCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("taf.identity")
                .setValue(plugin.get(PLUGIN_NAME).asText()));
        identityCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("version")
                .setType(PropertyType.VERSION)
                .setValue(plugin.get(PLUGIN_VERSION).asText()));
        identityCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("type")
                .setValue("taf.plugin"));

        pluginCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("taf.wiring.plugin")
                .setValue(plugin.get(PLUGIN_NAME).asText()));
        pluginCapability.withAttributes()
            .add(Attribute.newUntypedInstance()
                .setName("plugin-version")
                .setType(PropertyType.VERSION)
                .setValue(plugin.get(PLUGIN_VERSION).asText()));

        buildDependencies(plugin, resource);

        return resource;
    }

    /**
     * Used for both plugins and applications; both read the optional "platformVersion" and
     * "dependencies" keys.
     */
    private static void buildDependencies(ObjectNode plugin, Resource resource)
    {
        // Optional: without "platformVersion" no platform requirement is added. The version is
        // passed on as a "filter-version" directive, not an attribute.
        if (plugin.has(PLUGIN_PLATFORM_VERSION))
        {
            // add the platform requirement.
            Requirement platformRequirement = Requirement.newUntypedInstance().setNamespace("taf.platform");
            platformRequirement.withDirectives()
                .add(Directive.newUntypedInstance()
                    .setName("filter-version")
                    .setValue(plugin.get(PLUGIN_PLATFORM_VERSION).asText()));

            // add the requirement
            resource.withRequirements().add(platformRequirement);
        }

        // Iterating a JSON array gives its elements, iterating an object gives its field values,
        // and a scalar gives nothing. Duplicate entries each add their own requirement.
        if (plugin.has(PLUGIN_DEPENDENCIES))
        {
            JsonNode pluginDependencies = plugin.get(PLUGIN_DEPENDENCIES);
            for (JsonNode pluginDependency : pluginDependencies)
            {
                Requirement pluginRequirement = Requirement.newUntypedInstance().setNamespace("taf.wiring.plugin");
                // Every dependency entry needs "name" and "version", or asText throws
                // NullPointerException. Here the version is stored as an attribute named
                // "filter-version".
                pluginRequirement.withAttributes()
                    .add(Attribute.newUntypedInstance()
                        .setName("taf.wiring.plugin")
                        .setValue(pluginDependency.get(PLUGIN_NAME).asText()));
                pluginRequirement.withAttributes()
                    .add(Attribute.newUntypedInstance()
                        .setName("filter-version")
                        .setValue(pluginDependency.get(PLUGIN_VERSION).asText()));

                // add the plugin dependency
                resource.withRequirements().add(pluginRequirement);
            }
        }
    }
}
