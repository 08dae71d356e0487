package com.valtarex.mtp.core.licensing;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 *
 * Enforces an operation on a domain service if specified by the licensing facility.
 *
 */
public interface LicensingEnforcer {

    /**
     * Validates the operation if the service's add on requires licensing.
     *
     * @param domainService
     *            the domain service
     * @param operation
     *            the operation
     */
    public void enforceLicensedOperation(DomainService domainService, String operation);

    /**
     * Validates the query operation if the service's add on requires licensing.
     *
     * @param domainService
     *            the domain service
     * @param filter
     *            the filter
     * @param operation
     *            the operation
     */
    public void enforceLicensedOperation(DomainService domainService, Filter filter, String operation);

    /**
     * Validates the operation that will affect the number of resources.
     *
     * @param domainService
     *            the domain service
     * @param operation
     *            the operation
     * @param additionalCount
     *            the additional count
     */
    public void enforceLicensedOperation(DomainService domainService, String operation, long additionalCount);

    /**
     * Validates the operation that will affect the number of resources.
     *
     * @param domainService
     *            the domain service
     * @param filter
     *            the filter
     * @param operation
     *            the operation
     * @param additionalCount
     *            the additional count
     */
    public void enforceLicensedOperation(DomainService domainService, Filter filter, String operation, long additionalCount);

    /**
     * Validates the operation that will affect the number of resources. This overload takes a count function which can retrieve the current number
     * of resources.
     *
     * @param domainService
     *            the domain service
     * @param currentCountFunction
     *            the function to operate on
     * @param operation
     *            the operation
     * @param additionalCount
     *            the additional count
     */
    public void enforceLicensedOperation(DomainService domainService, Function<DomainService, Long> currentCountFunction, String operation,
            long additionalCount);

    /**
     * Validates the operation if the service's add on requires licensing. The call and count function is transactional.
     *
     * @param domainService
     *            the domain service
     * @param operation
     *            the operation
     * @param function
     *            the function to operate on
     * @param <T>
     *            the function's return type
     * @return the value returned by the function
     */
    public <T> T reserveAndEnforceLicensedOperation(DomainService domainService, String operation, Supplier<T> function);

    /**
     * Validates the query operation if the service's add on requires licensing. The call and count function is transactional.
     *
     * @param domainService
     *            the domain service
     * @param filter
     *            the filter
     * @param operation
     *            the operation
     * @param function
     *            the function to operate on
     * @param <T>
     *            the function's return type
     * @return the value returned by the function
     */
    public <T> T reserveAndEnforceLicensedOperation(DomainService domainService, Filter filter, String operation, Supplier<T> function);

    /**
     * Validates the operation that will affect the number of resources. This overload takes a count function which can retrieve the current number
     * of resources. The call and count function is transactional.
     *
     * @param domainService
     *            the domain service
     * @param currentCountFunction
     *            the function to operate on
     * @param operation
     *            the operation
     * @param function
     *            the function to operate on
     * @param <T>
     *            the function's return type
     * @return the value returned by the function
     */
    public <T> T reserveAndEnforceLicensedOperation(DomainService domainService, Function<DomainService, Long> currentCountFunction, String operation,
            Supplier<T> function);
}
