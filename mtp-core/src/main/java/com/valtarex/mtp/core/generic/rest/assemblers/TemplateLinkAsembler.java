/*
 * Builds Spring HATEOAS links whose href gains URI template variables for query options that the
 * href does not already carry. Each public append method takes its parameter names from the shared
 * GenericRestConfiguration and parses the href into a UriTemplate and a UriComponents. It then
 * hands both to getCustomTemplateVariables, which adds one variable per name that is missing from
 * the query. appendPageParameterTemplates also starts from the pagination variables of the
 * pageable resolver and then runs adjustVariables, which drops the JSON query and sort variables
 * for in-memory sources. The result is always a new Link with the original rel.
 */
package com.valtarex.mtp.core.generic.rest.assemblers;

import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.TemplateVariable;
import org.springframework.hateoas.TemplateVariable.VariableType;
import org.springframework.hateoas.TemplateVariables;
import org.springframework.hateoas.UriTemplate;
import org.springframework.util.Assert;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Responsible for assembling templated links according to the paging and other query
 * options
 */
public class TemplateLinkAsembler {

    public static final String LINK_MUST_NOT_BE_NULL = "Link must not be null!";
    /**
     * Format for each variable description; a parameter named fields gives
     * other.fields.description.
     */
    public static final String OTHER_S_DESCRIPTION = "other.%s.description";
    private final GenericRestConfiguration config;

    public TemplateLinkAsembler(GenericRestConfiguration config) {
        this.config = config;
    }

    /**
     * Appends template variables to the href of the given {@link Link} for all the page parameters.
     *
     * @param link must not be {@literal null}.
     */
    public Link appendPageParameterTemplates(PageResourceAssembler pageResourceAssembler, Link link, boolean isInMemory) {

        // Assert.notNull throws IllegalArgumentException with this message before the href is
        // read.
        Assert.notNull(link, LINK_MUST_NOT_BE_NULL);
        // Page and limit names are absent here because the pageable resolver supplies the
        // pagination variables below.
        List<String> pagePropertyNames = Arrays.asList(
                                                       config.getFieldsParamName(),
                                                       config.getJsonQueryParamName(),
                                                       config.getJsonPathQueryParamName(),
                                                       config.getProjectionParamName(),
                                                       config.getExpandParamName());
        String uri = link.getHref();
        // The template keeps the original href, so with() only appends variables and never
        // rewrites existing query values.
        UriTemplate uriTemplate = new UriTemplate(uri);

        // Parsed separately so the existing query parameters can be checked by name.
        UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri).build();

        // The resolver builds pagination variables for the handler's method parameter and receives
        // the parsed href so it can consider the query already present.
        TemplateVariables variables = pageResourceAssembler.getPageableResolver().getPaginationTemplateVariables(pageResourceAssembler.getMethodParameter(),
                                                                                                                 uriComponents);

        variables = getCustomTemplateVariables(variables, uriComponents, pagePropertyNames);

        // Runs after the merge so that a sort variable added by the resolver is also removed for
        // in-memory sources.
        variables = adjustVariables(config, variables, isInMemory);

        return new Link(uriTemplate.with(variables), link.getRel());
    }

    /**
     * Returns the same instance when not in memory; otherwise builds a new list without variables
     * named like the JSON query or sort parameter. With those named q and sort, [page, size, sort,
     * q] becomes [page, size].
     */
    public static TemplateVariables adjustVariables(GenericRestConfiguration config, TemplateVariables vars, boolean isInMemory) {
        if (!isInMemory) {
            return vars;
        }
        List<TemplateVariable> varsList = vars.asList();
        List<TemplateVariable> finalVarsList = new ArrayList<>();
        List<String> propertiesToRemove = Arrays.asList(
                                                        config.getJsonQueryParamName(),
                                                        config.getSortParamName());
        // Filtering keeps the original order of the remaining variables.
        for (TemplateVariable var : varsList) {
            if (!propertiesToRemove.contains(var.getName())) {
                finalVarsList.add(var);
            }
        }
        return new TemplateVariables(finalVarsList);
    }

    /**
     * Appends template variables to the href of the given {@link Link} for the fields, projection and expand
     * parameters.
     *
     * @param link must not be {@literal null}.
     */
    public Link appendSelfParameterTemplate(Link link) {

        Assert.notNull(link, LINK_MUST_NOT_BE_NULL);
        List<String> pagePropertyNames = Arrays.asList(
                                                       config.getFieldsParamName(),
                                                       config.getProjectionParamName(),
                                                       config.getExpandParamName());
        String uri = link.getHref();
        UriTemplate uriTemplate = new UriTemplate(uri);

        UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri).build();

        // Starts empty: self links get no pagination variables, only fields, projection and
        // expand.
        TemplateVariables variables = new TemplateVariables();

        variables = getCustomTemplateVariables(variables, uriComponents, pagePropertyNames);

        return new Link(uriTemplate.with(variables), link.getRel());
    }

    /**
     * Appends template variables to the href of the given {@link Link} for all the page parameters.
     *
     * @param link must not be {@literal null}.
     */
    public Link appendRelParameterTemplate(Link link) {

        Assert.notNull(link, LINK_MUST_NOT_BE_NULL);
        // Page and limit are listed explicitly because, unlike the paged variant, no resolver
        // supplies them.
        List<String> pagePropertyNames = Arrays.asList(
                                                       config.getPageParamName(),
                                                       config.getLimitParamName(),
                                                       config.getFieldsParamName(),
                                                       config.getProjectionParamName(),
                                                       config.getExpandParamName());
        String uri = link.getHref();
        UriTemplate uriTemplate = new UriTemplate(uri);

        UriComponents uriComponents = UriComponentsBuilder.fromUriString(uri).build();

        TemplateVariables variables = new TemplateVariables();

        variables = getCustomTemplateVariables(variables, uriComponents, pagePropertyNames);

        return new Link(uriTemplate.with(variables), link.getRel());
    }

    /**
     * Adds a template variable for each name that is not yet a query parameter of the href. For
     * /items?page=0 with names [page, limit], page is skipped and limit becomes
     * REQUEST_PARAM_CONTINUED, rendered {&limit}; for /items it becomes REQUEST_PARAM, rendered
     * {?limit}.
     */
    private TemplateVariables getCustomTemplateVariables(
                                                         TemplateVariables variables, UriComponents template,
                                                         List<String> propertyNames) {

        List<TemplateVariable> names = new ArrayList<>();
        MultiValueMap<String, String> queryParameters = template.getQueryParams();
        // Whether to continue an existing query is decided once from the href, not from variables
        // already present in the passed-in set.
        boolean append = !queryParameters.isEmpty();

        for (String propertyName : propertyNames) {

            if (!queryParameters.containsKey(propertyName)) {
                VariableType type = append ? VariableType.REQUEST_PARAM_CONTINUED : VariableType.REQUEST_PARAM;
                String description = String.format(OTHER_S_DESCRIPTION, propertyName);
                names.add(new TemplateVariable(propertyName, type, description));
            }
        }

        // concat returns a new TemplateVariables, so callers must use the returned value.
        return variables.concat(names);
    }
}
