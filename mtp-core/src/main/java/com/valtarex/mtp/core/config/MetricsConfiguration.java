package com.valtarex.mtp.core.config;

import com.codahale.metrics.MetricRegistry;
import com.ryantenney.metrics.spring.config.annotation.EnableMetrics;
import com.ryantenney.metrics.spring.config.annotation.MetricsConfigurerAdapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Turns on metrics-spring's annotation support (@Timed and the like) over the MetricRegistry that
 * Spring Boot's MetricsDropwizardAutoConfiguration creates, so annotated timers and the timers the
 * code builds itself (GenericModelController, HandlerUtils) share one registry. Class proxies keep
 * the annotated controllers mapped.
 */
@Configuration
@EnableMetrics(proxyTargetClass = true)
public class MetricsConfiguration extends MetricsConfigurerAdapter {

    @Autowired
    private MetricRegistry metricRegistry;

    @Override
    public MetricRegistry getMetricRegistry() {
        return metricRegistry;
    }
}
