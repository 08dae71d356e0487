package com.valtarex.mtp.core.generic.rest.mapping;

import com.valtarex.mtp.core.generic.rest.Constants;
import com.valtarex.mtp.core.generic.rest.GenericRestController;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Maps the methods of the {@link GenericRestController} beans, whose mappings are relative to the
 * base URI of the configuration ("/{model}" is a service under it).
 * Runs after Spring's RequestMappingHandlerMapping (order 0), so the explicit controllers win, and
 * before the static resource mapping; GenericRestAwareRequestMappingHandlerMapping also calls it
 * when an explicit controller owns the path but not the verb.
 */
public class GenericRestHandlerMapping extends RequestMappingHandlerMapping {

    private final GenericRestConfiguration config;
    private final MetaDataDefinitionService mdsService;

    public GenericRestHandlerMapping(GenericRestConfiguration config, MetaDataDefinitionService mdsService) {
        this.config = config;
        this.mdsService = mdsService;
        setOrder(1);
    }

    @Override
    protected boolean isHandler(Class<?> beanType) {
        return AnnotatedElementUtils.hasAnnotation(beanType, GenericRestController.class);
    }

    /**
     * The paths of the mappings are relative to the base URI: "/" is the base URI itself, which
     * also matches with a trailing slash.
     */
    @Override
    protected String[] resolveEmbeddedValuesInPatterns(String[] patterns) {
        String basePath = config.getBaseUri().getPath();
        String[] resolved = super.resolveEmbeddedValuesInPatterns(patterns);
        String[] result = new String[resolved.length];
        for (int i = 0; i < resolved.length; i++) {
            result[i] = "/".equals(resolved[i]) ? basePath : basePath + resolved[i];
        }
        return result;
    }

    /**
     * Picks the handler for the path and verb of the request.
     *
     * @return null when no mapping matches the path.
     * @throws org.springframework.web.HttpRequestMethodNotSupportedException when mappings match the path but not the verb.
     * @throws MtpCoreRuntimeException NOT_FOUND when the model in the path is no exposed service.
     */
    public HandlerMethod lookupHandlerMethod(HttpServletRequest request) throws Exception {
        return lookupHandlerMethod(getUrlPathHelper().getLookupPathForRequest(request), request);
    }

    @Override
    protected HandlerMethod lookupHandlerMethod(String lookupPath, HttpServletRequest request) throws Exception {
        HandlerMethod handlerMethod = super.lookupHandlerMethod(lookupPath, request);
        if (handlerMethod != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> uriVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
            String model = uriVariables.get(Constants.MODEL);
            if (model != null) {
                MetaDataDefinitionData mdsData = mdsService.getMetaDataDefinitionByPath(model);
                if (mdsData == null || !Boolean.TRUE.equals(mdsData.getServiceConfiguration().getServiceExposed())) {
                    throw new MtpCoreRuntimeException(MtpCoreError.HTTP_NOT_FOUND);
                }
            }
        }
        return handlerMethod;
    }
}
