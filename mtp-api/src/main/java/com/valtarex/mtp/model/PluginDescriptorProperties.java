/*
 * Holds string constants for the PluginDescriptor entity name and its eighteen property names.
 * These cover identity, dependencies, messaging, handlers and commands.
 */
package com.valtarex.mtp.model;

public abstract class PluginDescriptorProperties
{
  public static final String ENTITY_NAME = "PluginDescriptor";

  public static final String NAME = "name";

  public static final String VERSION = "version";

  public static final String DESCRIPTION = "description";

  public static final String VENDOR = "vendor";

  public static final String PLATFORM_VERSION = "platformVersion";

  /**
   * CLASSIFICATION ("classification") and CLASSIFICATION_PROPERTIES ("classificationProperties")
   * are separate keys, so a lookup by one does not match the other.
   */
  public static final String CLASSIFICATION = "classification";

  /**
   * AUTOUPGRADE and AUTOLOAD are written all in lower case, unlike the camel-case values around
   * them. String comparison is case-sensitive, so a key spelled "autoUpgrade" would not equal this
   * constant.
   */
  public static final String AUTOUPGRADE = "autoupgrade";

  public static final String AUTOLOAD = "autoload";

  public static final String DEPENDENCIES = "dependencies";

  public static final String QUEUES = "queues";

  public static final String QUEUE_LISTENERS = "queueListeners";

  public static final String TOPICS = "topics";

  public static final String TOPIC_LISTENERS = "topicListeners";

  public static final String HANDLERS = "handlers";

  public static final String CONFIGURATION_CLASS = "configurationClass";

  public static final String LISTEN_PORTS_REQUIRED = "listenPortsRequired";

  public static final String COMMANDS = "commands";

  public static final String CLASSIFICATION_PROPERTIES = "classificationProperties";

  protected PluginDescriptorProperties()
  {
  }
}
