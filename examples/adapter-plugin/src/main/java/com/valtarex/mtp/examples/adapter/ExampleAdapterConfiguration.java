package com.valtarex.mtp.examples.adapter;

import com.valtarex.taf.commons.monitoring.AdapterPluginStartup;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The configuration class that plugin.json names: the beans that its handlers and queue listener
 * name.
 */
@Configuration
public class ExampleAdapterConfiguration {

    public static final String ADAPTER_IDENTIFIER = "example";

    @Bean
    public AdapterPluginStartup exampleAdapterStartup() {
        return new AdapterPluginStartup(ADAPTER_IDENTIFIER);
    }

    @Bean
    public ExampleEngineWorkHandler exampleWorkHandler() {
        return new ExampleEngineWorkHandler();
    }
}
