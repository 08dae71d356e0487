package com.valtarex.mtp.core.generic.rest.assemblers;

import com.valtarex.mtp.core.generic.controller.BasicController;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.rest.json.JsonNodeResource;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.util.FastServletUriComponentsBuilder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.HateoasPageableHandlerMethodArgumentResolver;
import org.springframework.data.web.HateoasSortHandlerMethodArgumentResolver;
import org.springframework.data.web.PagedResourcesAssembler;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Turns a page of entities into a {@link PagedResources} of {@link JsonNodeResource}, each built by
 * the {@link EntityResourceAssembler}, with the first, prev, self, next and last links. The self
 * link is the current request, templated with the paging and query parameters it lacks; the
 * other page links keep the query of the current request with the page and size replaced.
 */
@Component
public class PageResourceAssembler extends PagedResourcesAssembler<JsonNode> {

    private static final String IN_MEMORY = "inMemory";

    /**
     * The Pageable parameter of the collection methods whose pages are assembled here.
     */
    private static final MethodParameter PAGEABLE_PARAMETER = new MethodParameter(ReflectionUtils.findMethod(
            BasicController.class, "getCollection", String.class, Pageable.class, Filter.class, String.class, Long.class), 1);

    private final HateoasPageableHandlerMethodArgumentResolver pageableResolver;
    private final MetaDataDefinitionService metaDataDefinitionService;
    private final TemplateLinkAsembler templateLinkAsembler;

    @Autowired
    public PageResourceAssembler(GenericRestConfiguration config, MetaDataDefinitionService metaDataDefinitionService) {
        this(createPageableResolver(config), config, metaDataDefinitionService);
    }

    private PageResourceAssembler(HateoasPageableHandlerMethodArgumentResolver pageableResolver, GenericRestConfiguration config,
                                  MetaDataDefinitionService metaDataDefinitionService) {
        super(pageableResolver, null);
        this.pageableResolver = pageableResolver;
        this.metaDataDefinitionService = metaDataDefinitionService;
        this.templateLinkAsembler = new TemplateLinkAsembler(config);
    }

    /**
     * Requests and page links use the parameter names and the page sizes of the configuration.
     */
    private static HateoasPageableHandlerMethodArgumentResolver createPageableResolver(GenericRestConfiguration config) {
        HateoasSortHandlerMethodArgumentResolver sortResolver = new HateoasSortHandlerMethodArgumentResolver();
        sortResolver.setSortParameter(config.getSortParamName());
        HateoasPageableHandlerMethodArgumentResolver resolver = new HateoasPageableHandlerMethodArgumentResolver(sortResolver);
        resolver.setPageParameterName(config.getPageParamName());
        resolver.setSizeParameterName(config.getLimitParamName());
        resolver.setMaxPageSize(config.getMaxPageSize());
        resolver.setFallbackPageable(new PageRequest(0, config.getDefaultPageSize()));
        return resolver;
    }

    /**
     * A page built without a Pageable, as custom controllers build them from a whole list, is one
     * page whose size is the list's size.
     */
    public PagedResources<JsonNodeResource> toResource(Page<JsonNode> page, EntityResourceAssembler assembler, ResourceMetadata metadata) {
        if (page.getSize() == 0) {
            page = new PageImpl<>(page.getContent(), new PageRequest(0, Math.max(1, page.getNumberOfElements())), page.getNumberOfElements());
        }
        // The page links are made from the request's URI, encoded already: a base link without
        // template variables is taken as it is, where a templated one would be encoded again.
        Link link = new Link(FastServletUriComponentsBuilder.fromCurrentRequest().build().toUriString());
        PagedResources<JsonNodeResource> resources = super.toResource(page, entity -> assembler.toResource(entity, metadata), link);
        List<Link> links = resources.getLinks();
        links.set(links.indexOf(link), templateLinkAsembler.appendPageParameterTemplates(this, link, isInMemory(metadata.getPath())));
        return resources;
    }

    public HateoasPageableHandlerMethodArgumentResolver getPageableResolver() {
        return pageableResolver;
    }

    @Override
    public MethodParameter getMethodParameter() {
        return PAGEABLE_PARAMETER;
    }

    /**
     * In-memory services take no sort and no query, so their links do not offer them.
     */
    private boolean isInMemory(String path) {
        MetaDataDefinitionData mdsData = metaDataDefinitionService.getMetaDataDefinitionByPath(path);
        return mdsData != null && mdsData.getMergedSchema() != null && IN_MEMORY.equals(mdsData.getMergedSchema()
                .path("serviceConfiguration").path("repositoryConfiguration").path("repositoryType").asText());
    }
}
