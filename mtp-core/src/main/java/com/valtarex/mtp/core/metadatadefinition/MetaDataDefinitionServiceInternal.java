/*
 * Extends the public metadata definition service with calls to load, store, wipe and re-listen
 * definitions in the shared store.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.core.mds.MetaDataDefinitionData;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.fasterxml.jackson.databind.JsonNode;

public interface MetaDataDefinitionServiceInternal extends MetaDataDefinitionService {

	void reset();

	void clear();

	MetaDataDefinitionData createAndPut(JsonNode model);

	MetaDataDefinitionData createAndPutIfMissing(JsonNode model);

	void removeMapListeners(MetaDataDefinitionData mds);

	void addMapListeners(MetaDataDefinitionData mds);
}
