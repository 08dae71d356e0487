/*
 * Deletes a definition's stored document from the MongoDB collection "metadatadefinitions",
 * matching the id field against the encoder's form of the given id, so stored ids must be in that
 * encoded form.
 */
package com.valtarex.mtp.core.metadatadefinition;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.util.FilterUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.stereotype.Component;

@Component
public class RawSchemaDelete {

	@Autowired
	private MetaDataDefinitionEncoder encoder;

	@Autowired
	private MongoTemplate mongoTemplate;

	public void deleteSchemaById(String id) {
		mongoTemplate.remove(getCoreSchemaQuery(id), "metadatadefinitions");
	}

	private BasicQuery getCoreSchemaQuery(String id) {
		// The filter from FilterUtils is turned into a raw query for MongoTemplate.
		return new BasicQuery(FilterUtils.getStringFilter("id", encoder.encode(id)).getQuery());
	}

}
