package com.valtarex.mtp.core.module.appmanager.resolve;

import com.valtarex.mtp.util.MessageUtil;
import com.valtarex.taf.commons.appmanager.resource.Capability;
import com.valtarex.taf.commons.appmanager.resource.Directive;
import com.valtarex.taf.commons.appmanager.resource.Requirement;
import com.valtarex.taf.commons.appmanager.resource.Resource;
import com.github.zafarkhaja.semver.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Resolves app store manifest resources against what is installed. A mandatory resource is to be
 * deployed unless the same application or plugin is installed at an equal or newer version. The
 * requirements of every resource to deploy must then hold on the installed set as it will be
 * after the deployment: "taf.platform" against the platform version, "taf.wiring.plugin" against
 * the plugin capabilities. An unmet requirement pulls in an optional resource that meets it, is
 * skipped when its resolution is optional, and otherwise fails the resolution.
 * <p>
 * The resources returned are the instances of the context, so callers can look them up.
 */
@Component
public class TafResolver implements Resolver {

    private static final String PLATFORM = "taf.platform";
    private static final String PLUGIN = "taf.wiring.plugin";
    private static final String FILTER_VERSION = "filter-version";

    @Override
    public Collection<Resource> resolve(ResolveContext rc) throws ResolutionException {
        // The installed set after deployment, keyed by kind and symbolic name.
        Map<String, Resource> target = new LinkedHashMap<>();
        rc.getInstalledResources().forEach(r -> target.put(key(r), r));

        List<Resource> toDeploy = new ArrayList<>();
        for (Resource resource : rc.getMandatoryResources()) {
            Resource installed = target.get(key(resource));
            if (installed == null || Util.getVersion(installed).lessThan(Util.getVersion(resource))) {
                toDeploy.add(resource);
                target.put(key(resource), resource);
            }
        }

        List<Requirement> unresolved = new ArrayList<>();
        MessageUtil.Message reason = null;
        // Optional resources pulled in are appended, so their requirements are checked too.
        for (int i = 0; i < toDeploy.size(); i++) {
            for (Requirement requirement : nullToEmpty(toDeploy.get(i).getRequirements())) {
                MessageUtil.Message failure = check(requirement, target.values(), rc.getPlatformVersion());
                if (failure == null) {
                    continue;
                }
                Resource provider = findProvider(requirement, rc.getOptionalResources(), toDeploy, rc.getPlatformVersion());
                if (provider != null) {
                    toDeploy.add(provider);
                    target.put(key(provider), provider);
                } else if (!isOptional(requirement)) {
                    unresolved.add(requirement);
                    reason = reason == null ? failure : reason;
                }
            }
        }
        if (reason != null) {
            throw new ResolutionException(reason.getKey(), unresolved, reason.getLocalizationParameters());
        }
        return toDeploy;
    }

    /**
     * @return null when the requirement holds on the resources, else the reason it does not
     */
    private MessageUtil.Message check(Requirement requirement, Collection<Resource> resources, Version platformVersion) {
        if (PLATFORM.equals(requirement.getNamespace())) {
            return satisfies(platformVersion, directive(requirement, FILTER_VERSION)) ? null
                    : MessageUtil.mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedUnsupportedPlatform(platformVersion);
        }
        if (!PLUGIN.equals(requirement.getNamespace())) {
            return MessageUtil.mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedUnknownRequirement();
        }
        String pluginName = requirement.getAttributeValue(PLUGIN);
        Capability found = null;
        for (Resource resource : resources) {
            Capability capability = pluginCapability(resource, pluginName);
            if (capability != null) {
                if (satisfies(Version.valueOf(attribute(capability, "plugin-version")), requirement.getAttributeValue(FILTER_VERSION))) {
                    return null;
                }
                found = capability;
            }
        }
        return found == null
                ? MessageUtil.mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedMissingPluginDependency(pluginName)
                : MessageUtil.mtpCoreErrorAppmanagerResolveRequirementUnsatisfiedResolvedPluginDependency(pluginName,
                        attribute(found, PLUGIN), attribute(found, "plugin-version"), null);
    }

    private Resource findProvider(Requirement requirement, Collection<Resource> candidates, List<Resource> toDeploy, Version platformVersion) {
        for (Resource candidate : candidates) {
            if (!toDeploy.contains(candidate) && check(requirement, Collections.singleton(candidate), platformVersion) == null) {
                return candidate;
            }
        }
        return null;
    }

    private static Capability pluginCapability(Resource resource, String pluginName) {
        for (Capability capability : nullToEmpty(resource.getCapabilities())) {
            if (PLUGIN.equals(capability.getNamespace()) && pluginName != null && pluginName.equals(attribute(capability, PLUGIN))) {
                return capability;
            }
        }
        return null;
    }

    private static boolean satisfies(Version version, String range) {
        // No range accepts every version.
        return StringUtils.isEmpty(range) || version.satisfies(range);
    }

    private static boolean isOptional(Requirement requirement) {
        return requirement.getDirectives() != null && Util.isOptional(requirement);
    }

    private static String directive(Requirement requirement, String name) {
        for (Directive directive : nullToEmpty(requirement.getDirectives())) {
            if (name.equals(directive.getName())) {
                return directive.getValue();
            }
        }
        return null;
    }

    private static String attribute(Capability capability, String name) {
        return nullToEmpty(capability.getAttributes()).stream().filter(a -> name.equals(a.getName()))
                .map(a -> a.getValue()).findFirst().orElse(null);
    }

    private static String key(Resource resource) {
        return (Util.isApplication(resource) ? "application:" : "plugin:") + Util.getSymbolicName(resource);
    }

    private static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }
}
