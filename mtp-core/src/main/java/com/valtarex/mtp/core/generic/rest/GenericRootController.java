/*
 * Serves the API root document. listApis builds a GenericRootResource with the configured name,
 * API version and release version, plus an onboarding flag read from the global registry. It then
 * adds self and help links and one templated link for each exposed model definition. Each model
 * link points at the base path plus the model's service path and advertises request parameters for
 * page, limit, sort, an optional projection, fields and two query styles. TemplateLinkAsembler
 * then adjusts these parameters depending on whether the model is stored in memory, and all
 * parameter names come from GenericRestConfiguration.
 */
package com.valtarex.mtp.core.generic.rest;

import com.valtarex.mtp.core.generic.rest.assemblers.TemplateLinkAsembler;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.module.registry.RegistryService;
import com.valtarex.mtp.core.util.FastServletUriComponentsBuilder;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.TemplateVariable;
import org.springframework.hateoas.TemplateVariables;
import org.springframework.hateoas.UriTemplate;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponentsBuilder;

@GenericRestController
public class GenericRootController {
    private static final String REGKEY_USER_ONBOARDING_PENDING = "user.onboardingPending";

    private static final String HELP = "help";
    private static final String PAGINATION_S_DESCRIPTION = "pagination.%s.description";
    /**
     * Query passed to the metadata service, so that only definitions whose service is exposed get
     * a root link.
     */
    private static final String QUERY = "serviceConfiguration.serviceExposed = true";
    private static final String IN_MEMORY = "inMemory";
    private MetaDataDefinitionService mdsService;
    private RegistryService registryService;
    private final GenericRestConfiguration config;

    @Autowired
    public GenericRootController(MetaDataDefinitionService mdsService, RegistryService registryService, GenericRestConfiguration config) {
        this.registryService = registryService;
        this.mdsService = mdsService;
        this.config = config;
    }

    @Timed
    @ResponseBody
    @RequestMapping(value = "/", method = RequestMethod.GET)
    public GenericRootResource listApis() {
        // The onboarding value is either true or null, and a null keeps the field out of the JSON.
        GenericRootResource resources = new GenericRootResource(config.getName(), config.getApiVersion(), getOnBoardingSetting(), config.getReleaseVersion());

        // Links
        resources.add(new Link(new UriTemplate(this.config.getBaseUri().toString(), null), Link.REL_SELF));
        resources.add(new Link(new UriTemplate(this.config.getHelpUri(), null), HELP));

        // Each link's rel is the service path itself, for example rel "orders". The projection
        // parameter is added only when the model configuration lists projections.
        Iterable<MetaDataDefinitionData> mdsDataList = mdsService.getMetaDataDefinitions(QUERY);
        mdsDataList.forEach(mdsData -> {
            resources.add(linkToPagedResource(
                mdsData.getServiceConfiguration().getPath(),
                !mdsData.getModelConfiguration().getProjections().isEmpty(),
                    isInMemory(mdsData)
            ));
        });
        return resources;
    }

    /**
     * If onboarding is pending return true, otherwise return null because this
     * field isn't used by the UI.
     */
    private Boolean getOnBoardingSetting() {
        // path("entryValue") gives a missing node when the field is absent, and asBoolean(true)
        // then returns true. So only an entryValue that Jackson reads as false clears the flag.
        JsonNode onBoardingSetting = registryService.getGlobalSetting(REGKEY_USER_ONBOARDING_PENDING);

        // If setting doesn't exist, then setting is true as it could be first invocation on the system
        boolean onboardingPending = (onBoardingSetting == null || onBoardingSetting.path("entryValue").asBoolean(true));

        // Returns Boolean.TRUE or null and never Boolean.FALSE, so the flag appears in the output
        // only while onboarding is pending.
        if(onboardingPending){
            return true;
        } else {
            return null;
        }
    }

    /**
     * Checks the Repository Type is InMemory
     */
    private boolean isInMemory(MetaDataDefinitionData mdsData) {
        JsonNode repositoryType = null;
        // path() never returns null: absent levels give a missing node whose asText() is empty,
        // which yields false. The null guard only covers a missing merged schema.
        if(mdsData.getMergedSchema() != null) {
            repositoryType = mdsData.getMergedSchema()
                    .path("serviceConfiguration")
                    .path("repositoryConfiguration")
                    .path("repositoryType");
        }
        if(repositoryType != null && repositoryType.asText().equals(IN_MEMORY)) {
            return true;
        }
        return false;
    }

    private UriComponentsBuilder getUriComponentsBuilder() {
        // Appends the base URI path and a {model} template variable; with base path /api the
        // result ends in /api/{model}.
        return FastServletUriComponentsBuilder.fromCurrentServletMapping().path(this.config.getBaseUri().getPath() + "/{model}");
    }

    private Link linkToPagedResource(String path, boolean isProjection, boolean isInMemory) {
        TemplateVariables variables = new TemplateVariables();
        UriComponentsBuilder builder = getUriComponentsBuilder();
        // Expanding fills {model} with the service path, so "orders" gives a link ending in
        // /api/orders.
        String href = builder.build().expand(path).toString();

        List<String> pagingVarList = new ArrayList<>();
        pagingVarList.add(config.getPageParamName());
        pagingVarList.add(config.getLimitParamName());
        pagingVarList.add(config.getSortParamName());

        String propertyName;
        TemplateVariable.VariableType type;
        String description;
        List<TemplateVariable> names = new ArrayList<>();
        // Each paging parameter gets a description key built from its own name; for example, a
        // page parameter named "page" gets pagination.page.description.
        for(Iterator pagingVariables = pagingVarList.iterator(); pagingVariables.hasNext(); ) {
            propertyName = (String)pagingVariables.next();
            type = TemplateVariable.VariableType.REQUEST_PARAM;
            description = String.format(PAGINATION_S_DESCRIPTION, propertyName);
            names.add(new TemplateVariable(propertyName, type, description));
        }
        variables = variables.concat(names);

        if(isProjection) {
            variables = variables.concat(new TemplateVariable(config.getProjectionParamName(), TemplateVariable.VariableType.REQUEST_PARAM));
        }

        variables = variables.concat(new TemplateVariable(config.getFieldsParamName(), TemplateVariable.VariableType.REQUEST_PARAM));
        variables = variables.concat(new TemplateVariable(config.getJsonQueryParamName(), TemplateVariable.VariableType.REQUEST_PARAM));
        variables = variables.concat(new TemplateVariable(config.getJsonPathQueryParamName(), TemplateVariable.VariableType.REQUEST_PARAM));

        // Final changes to the parameter list depend on whether the repository type is inMemory.
        variables = TemplateLinkAsembler.adjustVariables(config, variables, isInMemory);

        // The template carries every parameter added above, and the rel is the service path.
        return new Link(new UriTemplate(href, variables), path);
    }
}
