/*
 * Loads a plugin package into its own class loader and Spring context. At startup a shared parent
 * context is built from core services. loadPluginContext then reads the package bytes from
 * storage, explodes them into a fresh numbered directory, collects the jars directly under libs
 * and builds a URLClassLoader over them. A child annotation context is created on that loader. Its
 * parent is the main application context for core plugins and the shared context for all others.
 * It is refreshed with the plugin's configuration class plus the common one, and a failed refresh
 * closes the loader and removes the exploded directory before rethrowing.
 */
package com.valtarex.mtp.core.module.plugin.support.loader;

import com.valtarex.mtp.core.bundle.filesystem.PackageFileSystemOperations;
import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.bundle.storage.PackageStorage;
import com.valtarex.mtp.core.filemanager.service.FileService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.MessageSourceResolver;
import com.valtarex.mtp.core.job.JobService;
import com.valtarex.mtp.core.licensing.LicensingEnforcer;
import com.valtarex.mtp.core.licensing.LicensingManager;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.module.actions.execution.ActionExecutor;
import com.valtarex.mtp.core.module.app.model.AppPluginDefinition;
import com.valtarex.mtp.core.module.certmanager.support.CertManager;
import com.valtarex.mtp.core.module.plugin.config.CommonPluginsConfiguration;
import com.valtarex.mtp.core.module.plugin.model.PluginDefinition;
import com.valtarex.mtp.core.module.plugin.support.context.PluginContext;
import com.valtarex.mtp.core.module.relations.RelationshipService;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsManager;
import com.valtarex.mtp.core.trustmanager.service.ReloadableTrustManagerFactory;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.codahale.metrics.MetricRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.stereotype.Component;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StringUtils;

@Component
public class PluginLoader {
	private static final Logger LOG = LoggerFactory.getLogger(PluginLoader.class);

	/**
	 * Registered for every plugin that has jars; it can be loaded through the plugin's loader
	 * because a URLClassLoader asks its parent, the core loader, first.
	 */
	private static final String COMMON_CONFIG = CommonPluginsConfiguration.class.getName();

	@Autowired
	private DomainServiceFactory domainServiceFactory;
	@Autowired
	private RelationshipService relationshipService;
	@Autowired
	private ReloadableTrustManagerFactory trustManagerFactory;
	@Autowired
	private CacheManager cacheManager;
	@Autowired
	private PackageStorage packageStorage;
	@Autowired
	private PackagesDirConfig packagesDirConfig;
	@Autowired
	private MetricRegistry metricsRegistry;
	@Autowired
	private PackageFileSystemOperations fileSystemOperations;
	private GenericApplicationContext pluginsContext;
	@Autowired
	private FileService fileService;
	@Autowired
	private JobService jobService;
	@Autowired
	private DistributedLockService distributedLockService;
	@Autowired
	private MessageSourceResolver messageSourceResolver;
	@Autowired
	private CertManager certManager;
	@Autowired
	private LicensingManager licensingManager;
	@Autowired
	private LicensingEnforcer licensingEnforcer;
	@Autowired
	private AuthenticationManager providerManager;
	@Autowired
	private UserDetailsManager userDetailsManager;
	@Autowired
	private SchemaValidator schemaValidator;
	@Autowired
	private ActionExecutor actionExecutor;

	@Autowired
	private ConfigurableEnvironment environment;

	// Shared parent context exposing core services to non-core plugins
	@PostConstruct
	public void initPluginsContext() {
		// Only the singletons registered here can be taken from the parent by non-core plugins; a
		// core service left off this list cannot be injected into them.
		DefaultListableBeanFactory providedBeans = new DefaultListableBeanFactory();
		providedBeans.registerSingleton("domainServiceFactory", domainServiceFactory);
		providedBeans.registerSingleton("cacheManager", cacheManager);
		providedBeans.registerSingleton("metricsRegistry", metricsRegistry);
		providedBeans.registerSingleton("packagesDirConfig", packagesDirConfig);
		providedBeans.registerSingleton("fileService", fileService);
		providedBeans.registerSingleton("jobService", jobService);
		providedBeans.registerSingleton("distributedLockService", distributedLockService);
		providedBeans.registerSingleton("messageSourceResolver", messageSourceResolver);
		providedBeans.registerSingleton("reloadableTrustManagerFactory", trustManagerFactory);
		providedBeans.registerSingleton("certManager", certManager);
		providedBeans.registerSingleton("licensingManager", licensingManager);
		providedBeans.registerSingleton("licensingEnforcer", licensingEnforcer);
		providedBeans.registerSingleton("actionExecutor", actionExecutor);
		providedBeans.registerSingleton("authenticationManager", providerManager);
		providedBeans.registerSingleton("userDetailsManager", userDetailsManager);
		providedBeans.registerSingleton("schemaValidator", schemaValidator);
		providedBeans.registerSingleton("relationshipService", relationshipService);
		pluginsContext = new GenericApplicationContext(providedBeans);
		// Sharing the application's environment lets plugin contexts resolve the same properties
		// and profiles as the core.
		pluginsContext.setEnvironment(environment);
		// Refreshing makes the context active so child contexts can look up these singletons.
		pluginsContext.refresh();
	}

	/**
	 * Each call explodes into a new directory and builds a new loader and context, so loading the
	 * same definition twice gives two independent copies.
	 */
	public PluginContext loadPluginContext(PluginDefinition pluginDefinition) throws IOException {
		String rootDirectory = extractPlugin(pluginDefinition);
		return loadLibs(pluginDefinition, rootDirectory);
	}

	private String extractPlugin(PluginDefinition pluginDefinition) throws IOException {
		ByteArrayOutputStream pluginStream = packageStorage.findPackage(pluginDefinition);
		return fileSystemOperations.explodePackage(getPluginExplodeDir(pluginDefinition), pluginStream.toByteArray());
	}

	private String getPluginExplodeDir(PluginDefinition pluginDefinition) {
		// An application explodes under the applications' folder, so a plugin of its name keeps its own.
		String rootDir = pluginDefinition.getExplodedDirectory(pluginDefinition instanceof AppPluginDefinition
				? packagesDirConfig.getAppsExplodedDir() : packagesDirConfig.getPluginsExplodedDir());
		// Takes the first numbered subdirectory that does not exist yet: if root/1 and root/2 are
		// present, the plugin goes to root/3, so earlier explosions are not overwritten.
		int counter = 1;
		String dir = rootDir + "/" + counter;
		while (new File(dir).exists()) {
			counter += 1;
			dir = rootDir + "/" + counter;
		}
		LOG.debug("Exploding plugin to: {}", dir);
		return dir;
	}

	private PluginContext loadLibs(PluginDefinition pluginDefinition, String rootDirectory) throws IOException {
		String javaDirectory = rootDirectory + "/" + "libs" + "/";
		List<File> jarFiles = loadJarFileLocations(javaDirectory);
		// A package without jars yields a context with no class loader and no Spring context,
		// while its exploded directory is kept as the root.
		if (jarFiles.isEmpty()) {
			return new PluginContext(pluginDefinition, null, null, rootDirectory);
		}

		URLClassLoader pluginCL = createClassLoader(jarFiles);

		String configClass = pluginDefinition.getConfigurationClass();
		GenericApplicationContext pluginContext = null;

		try {
			// With no configuration class only the common configuration is registered; otherwise
			// the plugin's class is registered first and the common one second.
			if (StringUtils.isEmpty(configClass)) {
				pluginContext = loadContext(pluginDefinition, pluginCL, COMMON_CONFIG);
			} else {
				pluginContext = loadContext(pluginDefinition, pluginCL, configClass, COMMON_CONFIG);
			}
		} catch (RuntimeException | Error e) {
			// The loader is closed to release its jar files, and a close failure is attached to
			// the original error instead of replacing it.
			try {
				pluginCL.close();
			} catch (IOException closeError) {
				e.addSuppressed(closeError);
			}
			// Removing the exploded directory means a failed load leaves no files behind before
			// the error propagates.
			FileSystemUtils.deleteRecursively(new File(rootDirectory));
			throw e;
		}
		return new PluginContext(pluginDefinition, pluginCL, pluginContext, rootDirectory);
	}

	private URLClassLoader createClassLoader(List<File> jarFiles) throws IOException {
		URL[] files = new URL[jarFiles.size()];
		int i = 0;
		for (File file : jarFiles) {
			URL jarfile = file.toURI().toURL();
			LOG.debug("Will attempt to load URL: {}", jarfile);
			files[i] = jarfile;
			i++;
		}

		// Array order follows the directory listing order, which the file system does not
		// guarantee.
		return new URLClassLoader(files, PluginLoader.class.getClassLoader());
	}

	private GenericApplicationContext loadContext(PluginDefinition pluginDefinition, ClassLoader classLoader,
			String... locations) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.setClassLoader(classLoader);
		// Core plugins see every bean of the main application; others see only the services of the
		// shared plugins context.
		context.setParent(pluginDefinition.isCore() ? ApplicationContextHolder.getContext() : pluginsContext);
		List<Class<?>> configClasses = new ArrayList<>();
		for (String location : locations) {
			try {
				// An unknown name becomes an IllegalArgumentException, which loadLibs handles like
				// any other runtime failure, including the cleanup.
				Class<?> loadedClass = classLoader.loadClass(location);
				configClasses.add(loadedClass);
			} catch (ClassNotFoundException e) {
				LOG.error("Problem loading class: ", e);
				throw new IllegalArgumentException(String.format("A non-existent class was specified: [%s]", location),
						e);
			}
		}
		for (Class<?> configClass : configClasses) {
			context.register(configClass);
		}
		// Refreshing creates the plugin's beans, so bean creation failures surface here as runtime
		// exceptions.
		context.refresh();
		// The hook closes this context when the JVM shuts down.
		context.registerShutdownHook();
		return context;
	}

	private List<File> loadJarFileLocations(String location) throws IOException {
		LOG.debug("About to load Jar File Locations: {}", location);
		List<File> list = new ArrayList<>();
		File[] listOfFiles = getFilesFromDirectory(location);
		// listFiles returns null when libs is missing or not a directory, which is treated as
		// having no jars.
		if (null == listOfFiles) {
			return list;
		}
		LOG.debug("Found {} files ", listOfFiles.length);
		for (int i = 0; i < listOfFiles.length; i++) {
			File f = listOfFiles[i];
			// Only regular files directly inside libs whose name ends in lower-case ".jar" are
			// used; subdirectories are not searched.
			if (f.isFile() && f.getName().endsWith(".jar")) {
				LOG.debug("Loading jar: {}", f.getName());
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Protected so a subclass can supply the listing without reading the file system.
	 */
	protected File[] getFilesFromDirectory(String location) {
		File file = new File(location);
		return file.listFiles();
	}

}
