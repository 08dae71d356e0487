/*
 * Wraps a DefaultDomainService in fresh copies of every interceptor bean, chained in list order
 * with the given service at the end.
 */
package com.valtarex.mtp.core.generic.service.support;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DomainServiceInterceptorRegistry {

    /**
     * The injection is optional, so with no interceptor beans the list stays empty and intercept
     * returns the given service unchanged.
     */
    @Autowired(required = false)
    private List<DefaultDomainServiceInterceptor> singletons = Lists.newArrayList();

    public DefaultDomainService intercept(DefaultDomainService domainService) {
        List<DefaultDomainServiceInterceptor> interceptors = singletons.stream()
                .map(interceptor -> (DefaultDomainServiceInterceptor) interceptor.newInstance())
                .collect(Collectors.toList());

        DefaultDomainService result = interceptors.stream()
                .reduce((left, right) -> reduce(left, right))
                .map(interceptor -> (DefaultDomainService) interceptor.chainDelegate(domainService))
                .orElse(domainService);

        // Return the first interceptor or the result of all interceptors chained
        // together to override DefaultDomainService behavior
        return interceptors
                .stream()
                .map(DefaultDomainService.class::cast)
                .findFirst()
                .orElse(result);
    }

    private DefaultDomainServiceInterceptor reduce(DefaultDomainServiceInterceptor left, DefaultDomainServiceInterceptor right) {
        left.chainDelegate(right);
        return right;
    }
}
