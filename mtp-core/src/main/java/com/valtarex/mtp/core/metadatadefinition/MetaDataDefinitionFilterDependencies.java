/*
 * Hazelcast query predicate that keeps the map entries whose MetaDataDefinitionData dependencies
 * contain the given id.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.hazelcast.query.Predicate;

import java.util.Map;

public class MetaDataDefinitionFilterDependencies implements Predicate<String, Object> {

	private static final long serialVersionUID = -1958524921875608696L;
	private String id = null;

	public MetaDataDefinitionFilterDependencies(String id) {
		this.id = id;
	}

	@Override
	public boolean apply(Map.Entry<String, Object> mapEntry) {
		// Every value in the queried map must be a MetaDataDefinitionData, or this cast throws
		// ClassCastException.
		MetaDataDefinitionData metaDataDefinitionData = (MetaDataDefinitionData) mapEntry.getValue();
		if (metaDataDefinitionData.getDependencies().contains(id)) {
			return true;
		}

		return false;
	}
}
