package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider;

/**
 * JsonPath over Jackson nodes. Array elements come back unwrapped, as object properties and
 * iterated elements already do in the stock provider.
 */
public class CustomJacksonJsonNodeJsonProvider extends JacksonJsonNodeJsonProvider {

	@Override
	public Object getArrayIndex(Object obj, int idx) {
		return unwrap(super.getArrayIndex(obj, idx));
	}
}
