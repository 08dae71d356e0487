/*
 * Caches one object built from a JSON node and holds that node only through a weak reference.
 * getValue reuses the cached object when given the very same node instance (==) and otherwise
 * builds and caches a new one. A null or JSON-null node clears the cache and yields null.
 */
package com.valtarex.taf.plugin.model.runtime;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.ref.WeakReference;
import java.util.function.Function;

public class IdentityPair<N extends JsonNode, O> {
	private WeakReference<N> node = null;
	private O object = null;
		
	public O getValue (N jsonNode, Function<N, O> createFunction) {
		O result = null;
		if (node != null && node.get() == jsonNode) {
			result = object;
		} else {
			if (jsonNode != null && !jsonNode.isNull()) {
				result = createFunction.apply(jsonNode);
				node = new WeakReference<N> (jsonNode);
				object = result;
			} else {
				clear();
			}
		}
		
		return result;
	}
	
	public N setValue (O value, Function<O, N> convertFunction) {
		this.object = value;
		node = new WeakReference<N>(convertFunction.apply(object));
		return node.get();
	}
	
	public void clear () {
		node = null;
		object = null;
	}
}
