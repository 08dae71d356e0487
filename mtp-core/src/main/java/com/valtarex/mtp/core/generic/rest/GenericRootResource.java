/*
 * Root resource returned by the API root endpoint. It carries the API name, API version, release
 * version and an onboarding flag, plus the links inherited from ResourceSupport. onboardingPending
 * is left out of the JSON when it is null. equals and hashCode use only the links, name and API
 * version, so two roots that differ only in release version or onboarding flag are equal.
 */
package com.valtarex.mtp.core.generic.rest;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.hateoas.ResourceSupport;

public class GenericRootResource extends ResourceSupport {
    private String name;
    private String apiVersion;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Boolean onboardingPending;

    private String releaseVersion;

    /**
     * Leaves onboardingPending and releaseVersion null.
     */
    public GenericRootResource(String name, String version) {
        this.name = name;
        this.apiVersion = version;
    }

    /**
     * @param onboardingPending the onboard pending status; omitted from the output when null.
     */
    public GenericRootResource(String name, String version, Boolean onboardingPending) {
        this.name = name;
        this.apiVersion = version;
        this.onboardingPending = onboardingPending;
    }

    /**
     * @param onboardingPending the onboard pending status; omitted from the output when null.
     * @param releaseVersion the release version
     */
    public GenericRootResource(String name, String version, Boolean onboardingPending, String releaseVersion) {
        this.name = name;
        this.apiVersion = version;
        this.onboardingPending = onboardingPending;
        this.releaseVersion = releaseVersion;
    }

    /**
     * NON_NULL is set on both the field and the getter, so a null flag is omitted whichever of the
     * two Jackson uses.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean getOnboardingPending() {
        return onboardingPending;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GenericRootResource that = (GenericRootResource) o;

        // appendSuper folds in ResourceSupport's equality, which compares the links.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(name, that.name)
                .append(apiVersion, that.apiVersion)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal roots get equal hash codes.
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(name)
                .append(apiVersion)
                .toHashCode();
    }
}
