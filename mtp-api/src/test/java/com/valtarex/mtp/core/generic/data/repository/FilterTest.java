/*
 * Checks that request parameters bind to a Filter by property name through Spring's WebDataBinder,
 * and what its getters and toString then give.
 */
package com.valtarex.mtp.core.generic.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.web.bind.WebDataBinder;

public class FilterTest {

    @Test
    public void requestParametersBindToTheFilter() {
        Filter filter = new Filter();
        MutablePropertyValues parameters = new MutablePropertyValues();
        parameters.add("query", "{\"name\":\"a\"}");
        parameters.add("propertyNames", "name,type");
        parameters.add("projection", "{\"name\":1}");
        new WebDataBinder(filter).bind(parameters);

        assertEquals("{\"name\":\"a\"}", filter.getQuery());
        assertEquals("name,type", filter.getPropertyNames());
        assertEquals("Filter [propertynames=name,type, query={\"name\":\"a\"}, projection={\"name\":1}]", filter.toString());
        // Creating from a query alone leaves the property names unset.
        assertNull(Filter.create("{}").getPropertyNames());
    }
}
