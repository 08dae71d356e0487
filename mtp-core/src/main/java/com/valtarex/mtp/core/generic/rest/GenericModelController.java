/*
 * Routes generic REST requests for any model described by a metadata definition. Each handler
 * starts a Codahale timer named after the model path and operation, checks a permission built from
 * the model's owner and path, and then delegates to the GenericController bean that controller()
 * picks for that model. The owner and path usually come from the DomainService that
 * DomainServiceFactory resolves; creates and relationship reads take them from the
 * MetaDataDefinition instead. Item-level checks also pass the id, so the evaluator can judge the
 * specific record. Each timer context is stopped in a finally block, so denied or failing requests
 * are timed as well.
 */
package com.valtarex.mtp.core.generic.rest;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.generic.service.AsynchronousService;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.security.authorization.CorePermissionEvaluator;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Will handle the rest request to the different model controller,
 * base on collaborative objects
 *
 */
@GenericRestController
public class GenericModelController {
    /**
     * Prefix for every timer name. MetricRegistry.name joins it to the other parts with dots, so
     * GET on model "orders" is timed as com.valtarex.mtp.plugin.rest.orders.GET.
     */
    private static final String BASE_METRICS = "com.valtarex.mtp.plugin.rest";

    @Autowired private DomainServiceFactory domainServiceFactory;
    @Autowired private MetricRegistry metrics;

    @Autowired private MetaDataDefinitionRepository metaDataDefinitionRepository;
    @Autowired private AsynchronousService asynchronousService;

    /**
     * Controller beans keyed by name; controller() only reads the entries stored under the simple
     * class names of CustomModelController and StandardModelController.
     */
    @Autowired Map<String, GenericController> controllers;

    @Autowired private CorePermissionEvaluator permissionEvaluator;

    @Autowired private GenericRepositoryFactory genericRepositoryFactory;

    /**
     * Gets the right controller to handle the request. Models definitions can have a "custom"
     * controller type, when that is defined on the model definition, that controller is called back
     */
    private GenericController controller(String modelPath) {
        // The definition is looked up again on every request. A service type of "custom" selects
        // the CustomModelController entry, and any other type selects the StandardModelController
        // entry.
        MetaDataDefinition mds = metaDataDefinitionRepository.findMetaDataDefinitionByPath(modelPath);
        return mds.isOfServiceType("custom") ? this.controllers.get(CustomModelController.class.getSimpleName()) : this.controllers.get(StandardModelController.class.getSimpleName());
    }

    @ResponseBody
    @RequestMapping(value = "/{model}", method = RequestMethod.GET)
    public Resources<?> getCollection(
            @PathVariable("model") String relcolpath, Pageable pageable,
            Filter filters, String expand,
            Long maxQueryLimit)
            throws HttpRequestMethodNotSupportedException {
        // Each model gets its own timer because relcolpath is part of the name.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, RequestMethod.GET.name()));
        Timer.Context context = timer.time();
        try {
            String path = relcolpath;

            DomainService domainService = domainServiceFactory.get(path);
            // Collection reads check "read" on the service's owner and path without an id, so the
            // check covers the whole collection.
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "read"));

            // Routing uses the same model path that the permission was checked for.
            return controller(path).getCollection(path, pageable, filters, expand, maxQueryLimit);
        } finally {
            context.stop();
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{model}", method = RequestMethod.POST)
    public ResponseEntity<ResourceSupport> postCollectionResource (@PathVariable("model") String relcolpath, @RequestBody JsonNode body)
            throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, RequestMethod.POST.name()));
        Timer.Context context = timer.time();
        try {
            // Creation takes its owner and path from the metadata definition rather than from a
            // DomainService, because the definition is needed below for its service type anyway.
            MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(relcolpath);
            this.permissionEvaluator.validatePermissions(new Permission(metaDataDefinition.getOwner(), metaDataDefinition.getPath(), "create"));

            JsonNode serviceType = metaDataDefinition.getServiceType();
            // The service type is compared to "asynchronous" ignoring case; a missing service type
            // falls through to synchronous creation.
            if (serviceType != null && serviceType.asText().equalsIgnoreCase("asynchronous")) {
                // The body and the caller's SecurityContext are handed to the asynchronous
                // service. The request answers 204 No Content at once, without a body, and the
                // delegated controller is never called.
                this.asynchronousService.fireAndForget(relcolpath, body, SecurityContextHolder.getContext());
                return new ResponseEntity<>(HttpStatus.NO_CONTENT);
            }

            return controller(relcolpath).postCollectionResource(relcolpath, body);
        } finally {
            context.stop();
        }
    }

    @RequestMapping(value = "/{model}/{id}", method = RequestMethod.GET)
    public ResponseEntity<ResourceSupport> getItemResource(@PathVariable("model") String relcolpath, @PathVariable("id") String id, Filter filters) throws HttpRequestMethodNotSupportedException {
        // Item timers use the literal "{id}" segment rather than the real id, so all items of a
        // model share one timer, for example orders.{id}.GET.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", RequestMethod.GET.name()));
        Timer.Context context = timer.time();
        try {

            // Shared item check ("read" here); it skips the "users" service, as described in
            // validateItemPermission.
            validateItemPermission(relcolpath, "read", id);

            return controller(relcolpath).getItemResource(relcolpath, id, filters);
        } finally {
            context.stop();
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{model}/{id}/{relpath}/{targetName}", method = RequestMethod.GET)
    public Resources<?> getItemResourceRelatedObjects (@PathVariable("model") String relcolpath, @PathVariable("id") String id
            , @PathVariable("relpath") String relpath, @PathVariable("targetName") String targetName, Pageable pageable, Filter filters)
            throws HttpRequestMethodNotSupportedException {
        // The timer name includes the relationship path and target name, for example
        // orders.{id}.rel.items.GET.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", relpath, targetName, RequestMethod.GET.name()));
        Timer.Context context = timer.time();
        try {
            // relpath names a relationship definition; its source and target paths lead to the two
            // model definitions loaded next.
            MetaDataDefinition relDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(relpath);
            MetaDataDefinition sourceDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(relDefinition.getSourcePath());
            MetaDataDefinition targetDefiniton = metaDataDefinitionRepository.findMetaDataDefinitionByPath(relDefinition.getTargetPath());

            this.permissionEvaluator.validatePermissions(new Permission(relDefinition.getOwner(), relDefinition.getPath(), "read"));
            // Only the source check carries the id: the caller must be able to read this
            // particular source item, while the relationship and the target need collection-level
            // read.
            this.permissionEvaluator.validatePermissions(new Permission(sourceDefinition.getOwner(), sourceDefinition.getPath(), "read"), id);
            this.permissionEvaluator.validatePermissions(new Permission(targetDefiniton.getOwner(), targetDefiniton.getPath(), "read"));

            // The controller is still chosen from the source model path relcolpath, not from the
            // relationship definition.
            return controller(relcolpath).getItemResourceRelatedObjects(relcolpath, id, relpath, targetName, pageable, filters);
        } finally {
            context.stop();
        }
    }

    /**
     * Spring prefers the literal "aggregate" segment over the "/{model}/{action}" pattern, so
     * aggregate requests are handled here and never reach postCollectionAction.
     */
    @ResponseBody
    @RequestMapping(value = "/{model}/aggregate", method = RequestMethod.POST)
    public ResponseEntity<? extends ResourceSupport> postAggregateAction (@PathVariable("model") final String relcolpath, @RequestBody(required = false) JsonNode body) throws HttpRequestMethodNotSupportedException {
        // Timer named like orders.{id}.aggregate, with no HTTP method segment.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", "aggregate"));
        Timer.Context context = timer.time();
        try {
            String path = relcolpath;

            DomainService domainService = domainServiceFactory.get(path);
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "read"));

            // The body is optional, so a missing body is passed on as null.
            return controller(relcolpath).postAggregateAction(relcolpath, body);
        } finally {
            context.stop();
        }
    }

    /**
     * Literal "count" path, matched ahead of the generic action mapping, with a collection-level
     * "read" check.
     */
    @ResponseBody
    @RequestMapping(value = "/{model}/count", method = RequestMethod.POST)
    public ResponseEntity<? extends ResourceSupport> postCountAction (@PathVariable("model") final String relcolpath, @RequestBody(required = false) JsonNode body) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", "count"));
        Timer.Context context = timer.time();
        try {
            String path = relcolpath;

            DomainService domainService = domainServiceFactory.get(path);
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "read"));

            return controller(relcolpath).postCountAction(relcolpath, body);
        } finally {
            context.stop();
        }
    }

    /**
     * Literal "deletewithquery" path; it needs collection-level "delete" with no id, because the
     * request names a query rather than an item.
     */
    @ResponseBody
    @RequestMapping(value = "/{model}/deletewithquery", method = RequestMethod.POST)
    public ResponseEntity<?> postDeleteWithQueryAction (@PathVariable("model") final String relcolpath, @RequestBody(required = false) JsonNode body) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", "deletewithquery"));
        Timer.Context context = timer.time();
        try {
            String path = relcolpath;

            DomainService domainService = domainServiceFactory.get(path);
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "delete"));

            return controller(relcolpath).postDeleteWithQueryAction(relcolpath, body);
        } finally {
            context.stop();
        }
    }

    /**
     * Literal "distinct" path; it needs the same collection-level "read" as a plain listing.
     */
    @ResponseBody
    @RequestMapping(value = "/{model}/distinct", method = RequestMethod.POST)
    public ResponseEntity<? extends ResourceSupport> postDistinctAction (@PathVariable("model") final String relcolpath, @RequestBody(required = false) JsonNode body) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", "distinct"));
        Timer.Context context = timer.time();
        try {
            String path = relcolpath;

            DomainService domainService = domainServiceFactory.get(path);
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "read"));

            return controller(relcolpath).postDistinctAction(relcolpath, body);
        } finally {
            context.stop();
        }
    }

    /**
     * Catch-all for POST actions whose name is not one of the literal paths above.
     */
    @ResponseBody
    @RequestMapping(value = "/{model}/{action}", method = RequestMethod.POST)
    public ResponseEntity<? extends ResourceSupport> postCollectionAction (@PathVariable("model") final String relcolpath, @PathVariable("action") final String action, @RequestBody(required = false) JsonNode body) throws HttpRequestMethodNotSupportedException {
        // Collection actions are timed without "{id}" or an HTTP method, for example
        // orders.approve.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, action));
        Timer.Context context = timer.time();
        try {
            DomainService domainService = domainServiceFactory.get(relcolpath);
            MetaDataDefinition metaDataDefinition = this.metaDataDefinitionRepository.findMetaDataDefinitionByPath(relcolpath);

            // The action must be declared in the model definition. This runs before the permission
            // check, so an unknown action raises SERVICE_ACTION_NOT_FOUND whatever the caller's
            // rights.
            JsonNode actionDefinition = metaDataDefinition.getAction(action);
            if (actionDefinition == null) {
                throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_ACTION_NOT_FOUND, action);
            }

            // The permission name is the action name itself, so action "approve" needs an
            // "approve" permission on the collection.
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), action));

            return controller(relcolpath).postCollectionAction(relcolpath, action, body);
        } finally {
            context.stop();
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{model}/{id}/{action}", method = RequestMethod.POST)
    public ResponseEntity<? extends ResourceSupport> postResourceAction (@PathVariable("model") final String relcolpath, @PathVariable("id") final String id, @PathVariable("action") final String action, @RequestBody(required = false) JsonNode body) throws HttpRequestMethodNotSupportedException {
        // Timed as, for example, orders.{id}.approve, so one timer is shared across all ids.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", action));
        Timer.Context context = timer.time();
        try {
            DomainService domainService = domainServiceFactory.get(relcolpath);
            MetaDataDefinition metaDataDefinition = this.metaDataDefinitionRepository.findMetaDataDefinitionByPath(relcolpath);

            JsonNode actionDefinition = metaDataDefinition.getAction(action);
            if (actionDefinition == null) {
                throw new MtpCoreRuntimeException(MtpCoreError.SERVICE_ACTION_NOT_FOUND, action);
            }

            // Same declared-action rule as postCollectionAction, but the permission is checked
            // against this single item id.
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), action), id);

            return controller(relcolpath).postResourceAction(relcolpath, id, action, body);
        } finally {
            context.stop();
        }
    }

    @RequestMapping(value = "/{model}/{id}", method = RequestMethod.PUT)
    public ResponseEntity<? extends ResourceSupport> putItemResource (@PathVariable("model") String relcolpath, @PathVariable("id") String id, @RequestBody JsonNode body ) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", RequestMethod.PUT.name()));
        Timer.Context context = timer.time();
        try {
            // PUT needs "update" on the item, subject to the "users" exemption in
            // validateItemPermission.
            validateItemPermission(relcolpath, "update", id);

            return controller(relcolpath).putItemResource(relcolpath, id, body);
        } finally {
            context.stop();
        }
    }

    @RequestMapping(value = "/{model}/{id}", method = RequestMethod.PATCH)
    public ResponseEntity<? extends ResourceSupport> patchItemResource (@PathVariable("model") String relcolpath, @PathVariable("id") String id, @RequestBody JsonNode body ) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", RequestMethod.PATCH.name()));
        Timer.Context context = timer.time();
        try {
            // PATCH uses the same "update" check as PUT.
            validateItemPermission(relcolpath, "update", id);

            return controller(relcolpath).patchItemResource(relcolpath, id, body);
        } finally {
            context.stop();
        }
    }

    @RequestMapping(value = "/{model}/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deleteItemResource(@PathVariable("model") String relcolpath, @PathVariable("id") String id ) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", RequestMethod.DELETE.name()));
        Timer.Context context = timer.time();
        try {
            DomainService domainService = domainServiceFactory.get(relcolpath);
            // DELETE checks "delete" inline instead of through validateItemPermission, so the
            // "users" exemption does not apply here.
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "delete"), id);

            return controller(relcolpath).deleteItemResource(relcolpath, id);
        } finally {
            context.stop();
        }
    }

    @RequestMapping(value = "/{model}/{id}", method = RequestMethod.HEAD)
    public ResponseEntity<?> headItemResource(@PathVariable("model") String relcolpath, @PathVariable("id") String id ) throws HttpRequestMethodNotSupportedException {
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, "{id}", RequestMethod.HEAD.name()));
        Timer.Context context = timer.time();
        try {
            DomainService domainService = domainServiceFactory.get(relcolpath);
            // HEAD needs item-level "read" and is checked inline, so the "users" exemption does
            // not apply here either.
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), "read"), id);

            return controller(relcolpath).headItemResource(relcolpath, id);
        } finally {
            context.stop();
        }
    }

    @ResponseBody
    @RequestMapping(value = "/bulk/{model}", method = RequestMethod.POST)
    public ResponseEntity<ResourceSupport> createResources (@PathVariable("model") String relcolpath, @RequestBody JsonNode body)
    throws HttpRequestMethodNotSupportedException {
        // Shares the timer name of a single POST (for example orders.POST), so bulk and single
        // creates are measured together.
        Timer timer = this.metrics.timer(MetricRegistry.name(BASE_METRICS, relcolpath, RequestMethod.POST.name()));
        Timer.Context context = timer.time();
        new ArrayList<>();
        try {
            // Unlike postCollectionResource, there is no asynchronous branch here: after the
            // "create" check, bulk creation goes to the chosen controller even for asynchronous
            // models.
            MetaDataDefinition metaDataDefinition = metaDataDefinitionRepository.findMetaDataDefinitionByPath(relcolpath);
            this.permissionEvaluator.validatePermissions(new Permission(metaDataDefinition.getOwner(), metaDataDefinition.getPath(), "create"));
            return controller(relcolpath).createResources (relcolpath, body);
        } finally {
            context.stop();
        }
    }

    /**
     * Item-level check used by GET, PUT and PATCH. It resolves the model's DomainService and
     * validates the given permission against that one id.
     */
    private void validateItemPermission(String relcolpath, String permission, String id) {
        DomainService domainService = domainServiceFactory.get(relcolpath);

        // Users are exempt from the generic item permission check.
        if (!domainService.getPath().equals("users")) {
            this.permissionEvaluator.validatePermissions(new Permission(domainService.getOwner(), domainService.getPath(), permission), id);
        }
    }
}
