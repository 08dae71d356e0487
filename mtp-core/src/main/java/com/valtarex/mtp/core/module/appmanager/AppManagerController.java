/*
 * Serves application-store entries over REST under /api/rest/v1/appmanager: list and item reads,
 * streaming of a stored application file, and install, upgrade and uninstall requests that check a
 * permission and then hand scheduling to AppStoreService. Each store application read is turned
 * into an app-manager model whose bundle state is worked out on every request. The state comes
 * from comparing any installed package version with the manifest's application version, then
 * running the resolver. The resolver gets a context of installed applications and plugins, the
 * manifest resources and the configured platform version. Every other generic write or head
 * operation is rejected as method-not-allowed.
 */
package com.valtarex.mtp.core.module.appmanager;

import com.valtarex.mtp.commons.request.RequestContext;
import com.valtarex.mtp.core.bundle.model.PackageDefinition;
import com.valtarex.mtp.core.generic.controller.BasicController;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.rest.assemblers.PageResourceAssembler;
import com.valtarex.mtp.core.generic.rest.assemblers.ResourceMetadata;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.core.module.app.support.ApplicationsManagement;
import com.valtarex.mtp.core.module.appmanager.resolve.ResolutionException;
import com.valtarex.mtp.core.module.appmanager.resolve.ResolveContext;
import com.valtarex.mtp.core.module.appmanager.resolve.TafResolver;
import com.valtarex.mtp.core.module.appmanager.resolve.Util;
import com.valtarex.mtp.core.module.plugin.support.PluginManagement;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.valtarex.taf.commons.appmanager.model.AppManagerApplication;
import com.valtarex.taf.commons.appmanager.model.AppManagerBundle;
import com.valtarex.taf.commons.appmanager.model.AppStoreApplication;
import com.valtarex.taf.commons.appmanager.model.BundleState;
import com.valtarex.taf.commons.appmanager.resource.util.ResourceUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.zafarkhaja.semver.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.View;

/**
 * Controller class to handle the app manager REST APIs.
 *
 */
@RestController
@Named("appmanagerController")
@RequestMapping("/api/rest/v1")
public class AppManagerController implements BasicController {
    /**
     * Header names written straight onto the servlet response by the file endpoint.
     */
    private static final String HTTP_HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    private static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Localization key for the reason shown when a manifest has no application-type resource.
     */
    private static final String MTP_CORE_ERROR_APPMANAGER_RESOLVE_MISSING_APPLICATION_RESOURCE = "mtp.core.error.appmanager.resolve.missing_application_resource";
    public static final String BASE_MAPPING = "appmanager";

    /**
     * Parsed with Version.valueOf on each resolver call, so it must be valid semantic-version text
     * or every call that reaches the resolver fails while parsing.
     */
    @Value("${mtp.generic.rest.apiVersion}")
    private String apiVersion;

    @Autowired
    private AppStoreService appStoreService;

    @Autowired
    private TafResolver resolver;

    @Autowired
    private PluginManagement pluginManagement;

    @Autowired
    private ApplicationsManagement applicationsManagement;
    
    @Autowired
    private MtpI18n i18n;

    @Autowired
    private EntityResourceAssembler assembler;

    @Autowired
    protected PageResourceAssembler pageResourcesAssembler;

    @Autowired
    private CorePermissionEvaluator permissionEvaluator;

    /**
     * Ignores the paging, filter, expand and limit arguments: it fetches every store application
     * for the current request, converts each one and returns them all. Each conversion can run the
     * resolver, so the cost grows with the number of applications.
     */
    @Override
    public Resources<?> getCollection(String modelName, Pageable page, Filter filter, String expand, Long maxQueryLimit)
            throws HttpRequestMethodNotSupportedException {
        List<AppStoreApplication> appStoreApplications = appStoreService
                .getApplications(RequestContext.getServletRequest(true));
        List<AppManagerApplication> appManagerApplications = new ArrayList<>(appStoreApplications.size());
        for (AppStoreApplication application : appStoreApplications) {
            appManagerApplications.add(toAppManagerApplication(application));
        }

        // Registers model=appmanager under Spring's View.PATH_VARIABLES request attribute before
        // assembling, so anything that reads path variables while building links sees this model
        // name.
        Map<String, String> attrs = new HashMap<>();
        attrs.put("model", BASE_MAPPING);
        RequestContextHolder.getRequestAttributes().setAttribute(View.PATH_VARIABLES,
                attrs, RequestAttributes.SCOPE_REQUEST);

        ResourceMetadata metadata = new ResourceMetadata("appmanager", "id", "appmanager");
        // A PageImpl built from a bare list forms a single page that holds every converted
        // application.
        Page<JsonNode> resultPage = new PageImpl<>(
                appManagerApplications.stream().map(a -> a.toObjectNode()).collect(Collectors.toList()));
        return pageResourcesAssembler.toResource(resultPage, assembler, metadata);
    }

    @Override
    public ResponseEntity<ResourceSupport> getItemResource(String modelName, String id, Filter filter)
            throws HttpRequestMethodNotSupportedException {
        // The id is matched by the store service; a null result is the only case that yields 404.
        AppStoreApplication appStoreApplication = appStoreService
                .getApplication(RequestContext.getServletRequest(true), id);

        if (appStoreApplication == null) {
            // Returns 404 with no body; otherwise the application goes through the same conversion
            // as in the collection.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        ResourceMetadata metadata = new ResourceMetadata("appmanager", "id", "appmanager");

        return new ResponseEntity(
                assembler.toResource(toAppManagerApplication(appStoreApplication).toObjectNode(), metadata),
                HttpStatus.OK);
    }

    /**
     * The pattern needs at least one segment after the id, so a request for just /appmanager/{id}
     * does not reach this handler.
     */
    @RequestMapping(value = BASE_MAPPING + "/{id}/{path}/**", method = RequestMethod.GET)
    @ResponseBody
    public Resource getApplicationFile(@PathVariable("id") String id, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String path = new AntPathMatcher().extractPathWithinPattern("/api/rest/v1/" + BASE_MAPPING + "/{id}/**",
                request.getRequestURI());
        // An empty extracted path is answered with 404; returning null after sendError leaves the
        // body to the error response.
        if (StringUtils.isEmpty(path)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        // The store returns a multipart file or null; null is also answered with 404.
        MultipartFile file = appStoreService.getApplicationFile(id, path);
        if (file == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        // Headers must be set before the body stream is returned, since Spring writes the body
        // afterwards. The content type is set both through setContentType and as a raw header.
        response.setContentType(file.getContentType());
        if (file.getOriginalFilename() != null) {
            // "inline" asks the client to show the file rather than save it; the header is sent
            // only when the file carries a name.
            response.setHeader(HTTP_HEADER_CONTENT_DISPOSITION, "inline; filename=" + file.getOriginalFilename());
        }
        response.setHeader(HTTP_HEADER_CONTENT_LENGTH, String.valueOf(file.getSize()));
        response.setHeader(HTTP_HEADER_CONTENT_TYPE, file.getContentType());

        // The stream is wrapped, not read here; Spring copies it into the response after the
        // method returns.
        return new InputStreamResource(file.getInputStream());
    }

    @RequestMapping(value = BASE_MAPPING + "/{id}/install", method = RequestMethod.POST)
    public JsonNode installApplication(@PathVariable("id") String id,
            @RequestBody(required = false) JsonNode body) {

        // The permission is checked before anything is scheduled.
        permissionEvaluator.validatePermissions(new Permission("core", BASE_MAPPING, "install"));

        // A missing body passes null as the start time. A body without startTime passes an empty
        // string, because path() returns a missing node whose asText() is "".
        return appStoreService.scheduleInstallation(id, body != null ? body.path(AppManagerConstants.INSTALLER_START_TIME).asText() : null);
    }

    @RequestMapping(value = BASE_MAPPING + "/{id}/upgrade", method = RequestMethod.POST)
    public JsonNode upgradeApplication(@PathVariable("id") String id,
            @RequestBody(required = false) JsonNode body) {

        // Upgrade has its own "upgrade" permission but calls the same scheduling method as
        // install, with the same start-time handling.
        permissionEvaluator.validatePermissions(new Permission("core", BASE_MAPPING, "upgrade"));

        return appStoreService.scheduleInstallation(id, body != null ? body.path(AppManagerConstants.INSTALLER_START_TIME).asText() : null);
    }

    @RequestMapping(value = BASE_MAPPING + "/{id}/uninstall", method = RequestMethod.POST)
    public JsonNode uninstallApplication(@PathVariable("id") String id, @RequestBody(required = false) JsonNode body) {
        // Uses the "uninstall" permission and the separate uninstall scheduler; the start time is
        // read the same way as for install.
        permissionEvaluator.validatePermissions(new Permission("core", BASE_MAPPING, "uninstall"));
        return appStoreService.scheduleUninstallation(id, body != null ? body.path(AppManagerConstants.INSTALLER_START_TIME).asText() : null);
    }

    @Override
    public ResponseEntity<ResourceSupport> postCollectionResource(String modelName, JsonNode body)
            throws HttpRequestMethodNotSupportedException {
        // The generic create, action, update, patch, delete and head operations all throw this
        // error with the method-not-allowed HTTP status from MtpCoreError, so the only writes are
        // the three POST actions above.
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> postCollectionAction(String modelName, String action, JsonNode body)
            throws HttpRequestMethodNotSupportedException {
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> postResourceAction(String modelName, String resourceKey,
            String action, JsonNode body) throws HttpRequestMethodNotSupportedException {
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> putItemResource(String modelName, String key, JsonNode body)
            throws HttpRequestMethodNotSupportedException {
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    @Override
    public ResponseEntity<? extends ResourceSupport> patchItemResource(String modelName, String key, JsonNode body)
            throws HttpRequestMethodNotSupportedException {
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    @Override
    public ResponseEntity<?> deleteItemResource(String modelName, String key) throws HttpRequestMethodNotSupportedException {
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    @Override
    public ResponseEntity<?> headItemResource(String modelName, String itemKey) throws HttpRequestMethodNotSupportedException {
        throw new MtpRuntimeException(null, MtpCoreError.HTTP_METHOD_NOT_ALLOWED.getHttpStatus(),
                MtpCoreError.HTTP_METHOD_NOT_ALLOWED.toString());
    }

    /**
     * Builds an untyped model that carries the store id, a freshly computed bundle state and the
     * store's info unchanged.
     */
    protected AppManagerApplication toAppManagerApplication(AppStoreApplication application) {
        AppManagerApplication result = AppManagerApplication.newUntypedInstance();
        result.setId(application.getId());

        AppManagerBundle bundle = AppManagerBundle.newUntypedInstance();
        setBunleState(application, bundle);

        result.setBundle(bundle);
        result.setInfo(application.getInfo());

        return result;
    }

    private void setBunleState(AppStoreApplication application, AppManagerBundle bundle) {

        // Only an explicit FALSE marks the bundle NOT_ACCESSIBLE; a null downloadable flag falls
        // through to the checks below.
        if (application.getBundle() != null && Boolean.FALSE.equals(application.getBundle().isDownloadable())) {
            bundle.setState(BundleState.NOT_ACCESSIBLE);
            return;
        }

        // Only the first resource that Util.isApplication accepts gives the name and version; any
        // other application resources are ignored here.
        Optional<com.valtarex.taf.commons.appmanager.resource.Resource> applicationResource = application.getManifest()
                .getResources().stream().filter(r -> Util.isApplication(r)).findFirst();

        if (applicationResource.isPresent()) { // check if a application type resource exists on manifest
            // if an application resource exists, it will first check if it is already installed
            // if it is installed and has a older version, we mark as upgradable
            // then, if not installed, it check if is installable with taf resolver.
            // if resolver failed it means that certain resources on the manifest file are not compatible with the
            // platform, we mark as not supported
            // if taf resolver resolved, it means that the application could be installed

            String applicationName = Util.getSymbolicName(applicationResource.get());
            Version version = Util.getVersion(applicationResource.get());
            boolean applicationAlreadyInstalled = false;

            // Looks up the installed package whose appIdentifier equals the manifest's symbolic
            // name.
            PackageDefinition existingApplicationPackage = applicationsManagement.getPackageRepo()
                    .findDefinitionByKey("appIdentifier", applicationName);
            if (existingApplicationPackage != null) {
                // The installed version is parsed from the package's original "version" field.
                // Installed 1.2.0 against a manifest 1.1.0 gives INSTALLED without calling the
                // resolver; installed 1.0.0 against 1.2.0 goes on to the resolver.
                Version installedVersion = Version
                        .valueOf(existingApplicationPackage.getOriginalData().get("version").asText());
                if (installedVersion.greaterThanOrEqualTo(version)) {
                    applicationAlreadyInstalled = true;
                }
            }

            if (applicationAlreadyInstalled) { // if already installed, gets marked as installed
                bundle.setState(BundleState.INSTALLED);
            } else {
                try {
                    // The resolver receives the whole manifest, so a failure from any resource,
                    // not only the application, moves the bundle to the catch below.
                    Collection<com.valtarex.taf.commons.appmanager.resource.Resource> resourcesToInstall = getResourcesToInstall(application);
                    // The contains check depends on the equality of the Resource type between the
                    // manifest entry and the resolver's output.
                    if (resourcesToInstall.contains(applicationResource.get())) {  // if the resolver resolved it was able to pull the application resource
                        if (existingApplicationPackage != null) {
                            bundle.setState(BundleState.UPGRADABLE);
                        } else {
                            bundle.setState(BundleState.INSTALLABLE);
                        }
                    } else { // if the resolver did not pull the application, then it is already installed
                        bundle.setState(BundleState.INSTALLED);
                    }
                } catch (ResolutionException e) {
                    bundle.setState(BundleState.NOT_SUPPORTED);
                    // The exception's localized message is used as the i18n key, with its
                    // parameters, to build the reason shown to the user.
                    bundle.setResolveReason(i18n.getString(e.getLocalizedMessage(), e.getLocalizationParameters()));
                }
            }
        } else { // if does not exists a application resource on the manifest, mark application as not supported
            bundle.setState(BundleState.NOT_SUPPORTED);
            bundle.setResolveReason(
                    i18n.getString(MTP_CORE_ERROR_APPMANAGER_RESOLVE_MISSING_APPLICATION_RESOURCE));
        }
    }

    /**
     * Gathers installed resources from both the application and plugin repositories. Each
     * definition node is cast to ObjectNode, so a non-object node throws ClassCastException here.
     */
    private Collection<com.valtarex.taf.commons.appmanager.resource.Resource> getInstalledResources() {
        List<com.valtarex.taf.commons.appmanager.resource.Resource> resources = new ArrayList<>();
        List<JsonNode> applications = applicationsManagement.getPackageRepo().findAllDefinitionNodes();
        for (JsonNode application : applications) {
            resources.add(ResourceUtil.createResourceFromApplication((ObjectNode) application));
        }

        List<JsonNode> plugins = pluginManagement.getPackageRepo().findAllDefinitionNodes();
        for (JsonNode plugin : plugins) {
            resources.add(ResourceUtil.createResourceFromPlugin((ObjectNode) plugin));
        }

        return resources;
    }

    /**
     * A new context is built on each call from the current installed state, the manifest resources
     * as mandatory and the configured platform version. The resolver's result is the collection
     * that would have to be installed.
     */
    public Collection<com.valtarex.taf.commons.appmanager.resource.Resource> getResourcesToInstall(AppStoreApplication application)
            throws ResolutionException {
        Collection<com.valtarex.taf.commons.appmanager.resource.Resource> installedResources = getInstalledResources();
        ResolveContext context = new AppManagerResolveContext(Version.valueOf(apiVersion), installedResources,
                application.getManifest().getResources());
        return resolver.resolve(context);
    }

    /**
     * A non-static inner class that holds the three resolver inputs and returns them unchanged
     * from the overridden getters.
     */
    private class AppManagerResolveContext extends ResolveContext {
        private Version platformVersion;
        private Collection<com.valtarex.taf.commons.appmanager.resource.Resource> installedResources;
        private Collection<com.valtarex.taf.commons.appmanager.resource.Resource> resourcesToInstall;

        public AppManagerResolveContext(Version platformVersion,
                Collection<com.valtarex.taf.commons.appmanager.resource.Resource> installedResources,
                Collection<com.valtarex.taf.commons.appmanager.resource.Resource> resourcesToInstall) {
            super();
            this.platformVersion = platformVersion;
            this.installedResources = installedResources;
            this.resourcesToInstall = resourcesToInstall;
        }

        @Override
        public Collection<com.valtarex.taf.commons.appmanager.resource.Resource> getMandatoryResources() {
            // The manifest's resources are what the resolver must satisfy; the collection is
            // returned as given.
            return resourcesToInstall;
        }

        @Override
        public Collection<com.valtarex.taf.commons.appmanager.resource.Resource> getInstalledResources() {
            return installedResources;
        }

        @Override
        public Version getPlatformVersion() {
            return platformVersion;
        }
    }
}
