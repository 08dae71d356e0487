/*
 * Builds this node's Hazelcast Config from an XML resource plus mtp.cluster.* properties and
 * starts one Hazelcast instance from it after injection, keeping it in a static field. Every bean
 * built here draws on that instance: two named locks over a shared lock map, a generic executor,
 * three job executors and a Spring cache manager. The bean methods that read hazelcastInstance
 * depend on the @PostConstruct method having run first.
 */
package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.common.executor.GenericExecutorService;
import com.valtarex.mtp.core.common.lock.GenericLock;
import com.valtarex.mtp.core.common.lock.GenericMapLock;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.module.job.DistributedJobExecutor;
import com.valtarex.mtp.core.module.job.JobExecutionConfiguration;
import com.hazelcast.config.Config;
import com.hazelcast.config.DiscoveryConfig;
import com.hazelcast.config.DiscoveryStrategyConfig;
import com.hazelcast.config.ExecutorConfig;
import com.hazelcast.config.ManagementCenterConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.XmlConfigBuilder;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.instance.HazelcastInstanceFactory;
import com.hazelcast.kubernetes.HazelcastKubernetesDiscoveryStrategyFactory;
import com.hazelcast.kubernetes.KubernetesProperties;
import com.hazelcast.spring.cache.HazelcastCacheManager;
import com.hazelcast.spring.context.SpringManagedContext;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.util.ResourceUtils;

@Configuration
@EnableCaching(proxyTargetClass = true)
@AutoConfigureAfter(MetricsConfiguration.class)
public class CacheConfiguration {

    /**
     * Hazelcast property that turns on the discovery SPI; it is set only on the Kubernetes path,
     * where a discovery strategy replaces the built-in joins.
     */
    private static final String HAZELCAST_DISCOVERY_ENABLED = "hazelcast.discovery.enabled";

    private static final Logger LOG = LoggerFactory.getLogger(CacheConfiguration.class);
    
    /**
     * Static so that getHazelcastInstance can be read without this bean; it stays null until
     * hazelcastInstance() runs.
     */
    private static HazelcastInstance hazelcastInstance = null;

    @Inject
    private MtpI18n i18n;

    @Inject
    private JobExecutionConfiguration jobConfig;

    @Inject
    private Environment env;

    private CacheManager cacheManager;

    /**
     * Defaults to mtp-hazelcast.xml on the classpath; initHazelcastConfig records the source one
     * way for a file URL and another way for any other URL.
     */
    @Value("${spring.hazelcast.config:classpath:/mtp-hazelcast.xml}")
    private Resource hazelcastCacheConfiguration;

    @Value("${hazelcast.mc.url:http://10.169.42.197:10080/hazelcast-mancenter}")
    private String hazelcastManagementCenterUrl;

    @Value("${hazelcast.mc.enabled:false}")
    private boolean enableHazelcastManagementCenter;

    @Value("${mtp.cluster.name:mtp-default}")
    private String clusterName;

    /**
     * When false, all three built-in joins are turned off and every k8s, AWS, IP list, interface
     * and public address property is ignored.
     */
    @Value("${mtp.cluster.enabled:false}")
    private boolean clusterEnabled;
    
    @Value("${mtp.cluster.k8s.enabled:false}")
    private boolean k8sEnabled;

    /**
     * The k8s settings default to null rather than empty. A non-blank serviceDns selects DNS
     * discovery, and the service name, namespace and master URL are then not used.
     */
    @Value("${mtp.cluster.k8s.serviceDns:#{null}}")
    private String k8sServiceDns;

    @Value("${mtp.cluster.k8s.serviceDnsTimeout:20}")
    private int k8sServiceDnsTimeout;

    @Value("${mtp.cluster.k8s.serviceName:#{null}}")
    private String k8sServiceName;

    @Value("${mtp.cluster.k8s.serviceNamespace:#{null}}")
    private String k8sServiceNamespace;
    
    @Value("${mtp.cluster.k8s.masterUrl:#{null}}")
    private String k8sMasterUrl;

    /**
     * The AWS settings apply only when ipList is blank, because the IP list branch is tried first.
     */
    @Value("${mtp.cluster.aws.enabled:false}")
    private boolean awsEnabled;

    @Value("${mtp.cluster.aws.acesskey:}")
    private String awsAcessKey;

    @Value("${mtp.cluster.aws.secretkey:}")
    private String awsSecretKey;

    @Value("${mtp.cluster.aws.security-group-name:}")
    private String awsSecurity;

    @Value("${mtp.cluster.aws.tag-key:}")
    private String awstagKey;

    @Value("${mtp.cluster.aws.tag-value:}")
    private String awstagValue;

    @Value("${mtp.cluster.aws.region:}")
    private String awsRegion;

    @Value("${mtp.cluster.aws.hostHeader:}")
    private String awsHostHeader;

    /**
     * This is the base port; with auto-increment on, a node whose port is taken moves on to the
     * following ports, so several nodes can share a host.
     */
    @Value("${mtp.cluster.port:5701}")
    private int clusterPort;

    /**
     * Comma-separated members: for example, 'hostA,hostB' gives the two members 'hostA' and
     * 'hostB'. Entries are split as given and not trimmed.
     */
    @Value("${mtp.cluster.ipList:}")
    private String ipList;

    @Value("${mtp.cluster.interfacesList:}")
    private String interfacesList;

    @Value("${mtp.cluster.publicAddress:}")
    private String publicAddress;

    public static HazelcastInstance getHazelcastInstance() {
        return hazelcastInstance;
    }
    
    public String getClusterName() {
        return clusterName;
    }

    @PreDestroy
    public void destroy() {
        LOG.info("Closing Cache Manager");
        // shutdownAll stops every Hazelcast instance in this JVM, not only the one this class
        // started.
        Hazelcast.shutdownAll();
    }

    @Bean(name = "systemInitializingLock")
    public GenericLock systemInitializingLock() {
        return new GenericLock(distributedLockService(),"systemInitializingLock");
    }

    @Bean(name = "pluginsInitializingLock")
    public GenericLock pluginsInitializingLock() {
        return new GenericLock(distributedLockService(),"pluginsInitializingLock");
    }


    @Bean(name = "distributedLockService")
    public DistributedLockService distributedLockService() {
        // The lock state is kept in the Hazelcast map 'tafPlatformLocks', which all members of the
        // same cluster share.
        return new GenericMapLock(hazelcastInstance.getMap("tafPlatformLocks"));
    }
    
    @Bean
    public GenericExecutorService genericExecutorService(){
    	// The executor 'mtp-distributed-executor' gets no ExecutorConfig in initHazelcastConfig,
    	// so its settings come from the XML or from Hazelcast defaults.
    	return new GenericExecutorService(hazelcastInstance.getExecutorService("mtp-distributed-executor"), i18n);
    }
    
    @Bean
    public DistributedJobExecutor distributedJobExecutor(){
        // These executor names must match those configured in initHazelcastConfig, or the pool
        // sizes set there do not apply.
        return new DistributedJobExecutor(
                jobConfig,
                hazelcastInstance.getExecutorService("taf-low-priority-executor"),
                hazelcastInstance.getExecutorService("taf-high-priority-executor"),
                hazelcastInstance.getExecutorService("taf-nested-job-l1-executor")
        );
    }

    @Bean
    public CacheManager cacheManager() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Initializing cache manager.");
        }
        // The cache manager wraps the same static instance, so its caches are Hazelcast maps held
        // in the cluster.
        cacheManager = new HazelcastCacheManager(hazelcastInstance);
        return cacheManager;
    }

    @Bean
    public SpringManagedContext springManagedContext() {
        return new SpringManagedContext();
    }

    @Profile(Constants.SPRING_PROFILE_PRODUCTION)
    @Bean
    public Config hazelcastConfig() {
        return initHazelcastConfig();
    }

    /**
     * Starts from the XML resource and then overrides several settings from properties: instance
     * and group name, port, join method, interfaces, public address, the three job executors and
     * the 'my-sessions' map. For these settings the properties therefore win over the XML.
     */
    private Config initHazelcastConfig() {
        Config config;
        try {
            URL configUrl = hazelcastCacheConfiguration.getURL();
            config = new XmlConfigBuilder(configUrl).build();
            if (ResourceUtils.isFileURL(configUrl)) {
                config.setConfigurationFile(hazelcastCacheConfiguration.getFile());
            } else {
                config.setConfigurationUrl(configUrl);
            }
        } catch (IOException e) {
            LOG.warn("Exception while trying to access the hazelcast configuration. , e={}", e.getMessage());

            // Falls back to a default Config, so the property-driven settings below still apply
            // but everything the XML would have set is lost.
            config = new Config();
        }
        // The instance name is the cluster name, which ClusteredSessionProvider passes as
        // instance-name to find this instance. The group name is the same, so only nodes with an
        // equal mtp.cluster.name join one cluster.
        config.setInstanceName(clusterName);
        config.getGroupConfig().setName(clusterName);
        config.getNetworkConfig().setPort(clusterPort);
        config.getNetworkConfig().setPortAutoIncrement(true);
        config.setManagedContext(springManagedContext());

        // Joins are chosen in order. A disabled cluster turns off all joins, so the node stays
        // alone. Otherwise a non-blank ipList uses TCP/IP, then awsEnabled uses AWS, then
        // k8sEnabled uses the discovery SPI. If none of the three holds, the join settings from
        // the XML are left as they are.
        if (!clusterEnabled) {
            disableJoins(config);
        } else {
            if (StringUtils.isNotBlank(ipList)) {
                config.getNetworkConfig().getJoin().getAwsConfig().setEnabled(false);
                config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
                config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
                config.getNetworkConfig().getJoin().getTcpIpConfig().setMembers(Arrays.asList(ipList.split(",")));
            } else if (awsEnabled) {
                config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
                config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
                config.getNetworkConfig().getJoin().getAwsConfig().setEnabled(true);
                config.getNetworkConfig().getJoin().getAwsConfig().setAccessKey(awsAcessKey);
                config.getNetworkConfig().getJoin().getAwsConfig().setSecretKey(awsSecretKey);
                config.getNetworkConfig().getJoin().getAwsConfig().setHostHeader(awsHostHeader);
                config.getNetworkConfig().getJoin().getAwsConfig().setRegion(awsRegion);
                config.getNetworkConfig().getJoin().getAwsConfig().setTagKey(awstagKey);
                config.getNetworkConfig().getJoin().getAwsConfig().setTagValue(awstagValue);
                config.getNetworkConfig().getJoin().getAwsConfig().setSecurityGroupName(awsSecurity);
            } else if (k8sEnabled) {
                LOG.info("Using Kubernetes Hazelcast discovery");
                disableJoins(config);
                config.setProperty(HAZELCAST_DISCOVERY_ENABLED, Boolean.TRUE.toString());
                final DiscoveryConfig discoveryConfig = config.getNetworkConfig().getJoin().getDiscoveryConfig();
                final DiscoveryStrategyConfig k8sDiscoveryConfig = new DiscoveryStrategyConfig(new HazelcastKubernetesDiscoveryStrategyFactory());

                if (StringUtils.isNotBlank(k8sServiceDns)) {
                    LOG.info("Using Kubernetes DNS discovery");
                    k8sDiscoveryConfig.addProperty(KubernetesProperties.SERVICE_DNS.key(), k8sServiceDns);
                    k8sDiscoveryConfig.addProperty(KubernetesProperties.SERVICE_DNS_TIMEOUT.key(), k8sServiceDnsTimeout);
                } else {
                    LOG.info("Using Kubernetes ServiceName discovery");
                    k8sDiscoveryConfig.addProperty(KubernetesProperties.SERVICE_NAME.key(), k8sServiceName);
                    k8sDiscoveryConfig.addProperty(KubernetesProperties.NAMESPACE.key(), k8sServiceNamespace);
                    k8sDiscoveryConfig.addProperty(KubernetesProperties.KUBERNETES_MASTER_URL.key(), k8sMasterUrl);
                }
                discoveryConfig.addDiscoveryStrategyConfig(k8sDiscoveryConfig);
            }
            // Interfaces and public address apply to whichever join was chosen above, but only
            // when clustering is enabled.
            if (StringUtils.isNotBlank(interfacesList)) {
                config.getNetworkConfig().getInterfaces().setEnabled(true);
                config.getNetworkConfig().getInterfaces().setInterfaces(Arrays.asList(interfacesList.split(",")));
            }
            if (StringUtils.isNotBlank(publicAddress)) {
                config.getNetworkConfig().setPublicAddress(publicAddress);
            }
        }

        // Each job executor gets its pool size from JobExecutionConfiguration, and all three share
        // one statistics flag; these names must match the executors fetched in
        // distributedJobExecutor.
        final ExecutorConfig lowExecutorConfig = config.getExecutorConfig("taf-low-priority-executor");
        lowExecutorConfig
                .setPoolSize(jobConfig.getLowPriorityExecThreads())
                .setStatisticsEnabled(jobConfig.isExecutorsStatisticsEnabled());

        final ExecutorConfig highExecutorConfig = config.getExecutorConfig("taf-high-priority-executor");
        highExecutorConfig
                .setPoolSize(jobConfig.getHighPriorityExecThreads())
                .setStatisticsEnabled(jobConfig.isExecutorsStatisticsEnabled());

        final ExecutorConfig nestedExecutorConfig = config.getExecutorConfig("taf-nested-job-l1-executor");
        nestedExecutorConfig
                .setPoolSize(jobConfig.getNestedJobsL1ExecThreads())
                .setStatisticsEnabled(jobConfig.isExecutorsStatisticsEnabled());

        // Registers the map 'my-sessions' with the backup count and time to live from
        // initializeClusteredSession; it replaces any 'my-sessions' entry the XML defined.
        config.getMapConfigs().put("my-sessions", initializeClusteredSession());

        return config;
    }

    /**
     * Builds the same Config as production and adds a management center setting, which is enabled
     * only when hazelcast.mc.enabled is true.
     */
    @Profile(Constants.SPRING_PROFILE_DEVELOPMENT)
    @Bean(name = "hazelcastConfig")
    public Config hazelcastDevConfig() {
        final Config config = initHazelcastConfig();

        final ManagementCenterConfig mcConfig = new ManagementCenterConfig();
        mcConfig.setEnabled(enableHazelcastManagementCenter);
        mcConfig.setUrl(hazelcastManagementCenterUrl);

        config.setManagementCenterConfig(mcConfig);
        return config;
    }

    private void disableJoins(Config config) {
        config.getNetworkConfig().getJoin().getAwsConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
    }

    /**
     * Runs once after injection and starts the instance from hazelcastConfig(). The bean methods
     * above read the static field it sets, so they rely on this method running first.
     */
    @PostConstruct
    private HazelcastInstance hazelcastInstance() {
        hazelcastInstance = HazelcastInstanceFactory.newHazelcastInstance(hazelcastConfig());
        return hazelcastInstance;
    }
    
    private MapConfig initializeClusteredSession() {
        MapConfig mapConfig = new MapConfig();
        // Defaults are one backup copy and 3600 seconds, so an entry not written again within an
        // hour expires.
        mapConfig.setBackupCount(env.getProperty("cache.hazelcast.backupCount", Integer.class, 1));
        mapConfig.setTimeToLiveSeconds(env.getProperty("cache.timeToLiveSeconds", Integer.class, 3600));
        return mapConfig;
    }
}
