/*
 * Turns the query-related request parameters of a web request into a Filter argument for any
 * controller method that declares a parameter of exactly that type. The constructor reads the five
 * parameter names from the configuration through the setters, so every name is checked for text
 * before use. At resolution time each named parameter is read once and its raw string is copied
 * into the matching Filter setter. The only state is these five names; after construction they
 * change only through the public setters.
 */
package com.valtarex.mtp.core.generic.rest.assemblers;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;

import java.io.IOException;

import org.springframework.core.MethodParameter;
import org.springframework.util.Assert;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * {@link HandlerMethodArgumentResolver} to create {@link Filter} instances from request parameters.
 *
 */
public class FilterHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

	/**
	 * Defaults for the parameter names; the constructor replaces each of them with the configured
	 * name.
	 */
	private static final String DEFAULT_FIELDS_PARAMETER = "fields";
	private static final String DEFAULT_JSONQUERY_PARAMETER = "query";
	private static final String DEFAULT_RSQLQUERY_PARAMETER = "rsqlQuery";
	private static final String DEFAULT_PROJECTION_PARAMETER = "projection";
	private static final String DEFAULT_JSONPATHQUERY_PARAMETER = "jsonPathQuery";

	private String fieldsParameterName = DEFAULT_FIELDS_PARAMETER;

	private String queryParameterName = DEFAULT_JSONQUERY_PARAMETER;

	private String rsqlQueryParameterName = DEFAULT_RSQLQUERY_PARAMETER;

	private String projectionParameterName = DEFAULT_PROJECTION_PARAMETER;
	private String jsonPathQueryParameterName = DEFAULT_JSONPATHQUERY_PARAMETER;

	/**
	 * Creates a new {@link FilterHandlerMethodArgumentResolver} using the parameter names of the given configuration.
	 */
	public FilterHandlerMethodArgumentResolver(GenericRestConfiguration config){
		
		// Each setter asserts non-blank text, so a configuration that returns a null or blank name
		// makes construction fail with an IllegalArgumentException.
		setFieldsParameterName(config.getFieldsParamName());
		setQueryParameterName(config.getJsonQueryParamName());
		setRsqlQueryParameterName(config.getRsqlQueryParamName());
		setProjectionParameterName(config.getProjectionParamName());
		setJsonPathQueryParameterName(config.getJsonPathQueryParamName());
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.method.support.HandlerMethodArgumentResolver
	 * #supportsParameter(org.springframework.core.MethodParameter)
	 */
	public boolean supportsParameter(MethodParameter parameter) {
		// Exact class equality: a parameter declared as a subclass or a supertype of Filter is not
		// resolved here.
		return Filter.class.equals(parameter.getParameterType());
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.method.support.HandlerMethodArgumentResolver#resolveArgument(org.springframework.core.MethodParameter, 
	 * org.springframework.web.method.support.ModelAndViewContainer, org.springframework.web.context.request.NativeWebRequest, 
	 * org.springframework.web.bind.support.WebDataBinderFactory)
	 */
	@Override
	public Filter resolveArgument(MethodParameter methodParameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws IOException {

		// A missing parameter yields null, and for a repeated parameter only the first value is
		// taken; neither case is rejected here.
		String fieldsString = webRequest.getParameter(getFieldsParameterName());
		String queryString = webRequest.getParameter(getQueryParameterName());
		String rsqlString = webRequest.getParameter(getRsqlQueryParameterName());
		String projectionString = webRequest.getParameter(getProjectionParameterName());
		String jsonPathQuery = webRequest.getParameter(getJsonPathQueryParameterName());

		// A fresh Filter is built per request, so nothing from one request carries into the next.
		Filter filter = new Filter();

		// The fields string is handed over unsplit, so any parsing of the property list is left to
		// Filter.
		filter.setPropertyNames(fieldsString);

		filter.setQuery(queryString);

		filter.setRsqlQuery(rsqlString);

		filter.setProjection(projectionString);
		
		filter.setJsonPathQuery(jsonPathQuery);

		// All five values, null ones included, are set before the Filter is returned to the
		// handler method.
		return filter;
	}
	
	/**
	 * @return the projectionParameterName
	 */
	public String getProjectionParameterName() {
		return projectionParameterName;
	}
	/**
	 * 
	 * @return the jsonPathQueryParameterName
	 */
	public String getJsonPathQueryParameterName() {
		return jsonPathQueryParameterName;
	}
	/**
	 * @param projectionParameterName the projectionParameterName to set
	 */
	public void setProjectionParameterName(String projectionParameterName) {
		// Same check as the other setters, so a name set after construction must also contain
		// non-whitespace text.
		Assert.hasText(projectionParameterName,"projectionParameterName must not be null or empty!");
		this.projectionParameterName = projectionParameterName;
	}
	
	
	/**
	 * @param jsonPathQueryParameterName the jsonPathQueryParameterName to set
	 */
	public void setJsonPathQueryParameterName(String jsonPathQueryParameterName) {
		
		Assert.hasText(jsonPathQueryParameterName,"jsonPathQueryParameterName must not be null or empty!");
		this.jsonPathQueryParameterName = jsonPathQueryParameterName;
	}
	
	/**
	 * @return the fieldsParameterName
	 */
	public String getFieldsParameterName() {
		return fieldsParameterName;
	}

	/**
	 * @param fieldsParameterName the fieldsParameterName to set
	 */
	public void setFieldsParameterName(String fieldsParameterName) {
		// Changing a name after construction affects later resolveArgument calls, since each call
		// reads the field anew.
		Assert.hasText(fieldsParameterName,"fieldsParameterName must not be null or empty!");
		this.fieldsParameterName = fieldsParameterName;
	}

	/**
	 * @return the queryParameterName
	 */
	public String getQueryParameterName() {
		return queryParameterName;
	}

	/**
	 * @param queryParameterName the queryParameterName to set
	 */
	public void setQueryParameterName(String queryParameterName) {
		Assert.hasText(queryParameterName,"queryParameterName must not be null or empty!");
		this.queryParameterName = queryParameterName;
	}

	/**
	 * @return the rsqlQueryParameterName
	 */
	public String getRsqlQueryParameterName() {
		return rsqlQueryParameterName;
	}

	/**
	 * @param rsqlQueryParameterName the rsqlQueryParameterName to set
	 */
	public void setRsqlQueryParameterName(String rsqlQueryParameterName) {
		Assert.hasText(rsqlQueryParameterName,"rsqlQueryParameterName must not be null or empty!");
		this.rsqlQueryParameterName = rsqlQueryParameterName;
	}


}
