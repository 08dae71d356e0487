/*
 * Serves GET /api/rest/v1/effectiveschema/{path}. It looks up the metadata definition stored under
 * that path and returns its merged schema as a resource built by the entity assembler. An unknown
 * path gives 404 with no body.
 */
package com.valtarex.mtp.core.module.effectiveschema;

import com.valtarex.mtp.core.generic.rest.assemblers.EntityResourceAssembler;
import com.valtarex.mtp.core.generic.rest.assemblers.ResourceMetadata;
import com.valtarex.mtp.core.metadatadefinition.MetaDataDefinitionRepository;
import com.valtarex.mtp.core.model.common.MetaDataDefinition;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring MVC controller for EffectiveSchema entity.
 * 
 */
@RestController
@RequestMapping("/api/rest/v1")
public class EffectiveSchemaController {

	private static final String ID_PROP = "path";

	private static final String BASE_MAPPING = "/effectiveschema";

	public static final Iterable<Resource<?>> EMPTY_RESOURCE_LIST = Collections.emptyList();

	private EntityResourceAssembler assembler;

	private MetaDataDefinitionRepository definitionRepo;

	/**
	 * Constructor.
	 *
	 * @param assembler
	 * @param definitionRepo
	 */
	@Autowired
	public EffectiveSchemaController(EntityResourceAssembler assembler, MetaDataDefinitionRepository definitionRepo) {
		this.assembler = assembler;
		this.definitionRepo = definitionRepo;
	}

	@Timed
	@RequestMapping(value = BASE_MAPPING + "/{" + ID_PROP + "}", method = RequestMethod.GET)
	public ResponseEntity<ResourceSupport> getItemResource(@PathVariable String path)
			throws HttpRequestMethodNotSupportedException {

		// The path variable goes straight to the repository; a null result is the only not-found
		// case the handler checks.
		MetaDataDefinition def = this.definitionRepo.findMetaDataDefinitionByPath(path);

		if (def == null) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}

		// The merged schema, not the definition object, is what gets turned into the response
		// resource.
		JsonNode resource = def.getMergedSchema();

		// Built from the base mapping, the "path" identifier property name and the string
		// "metadata"; the assembler uses these when building the resource.
		ResourceMetadata metadata = new ResourceMetadata(BASE_MAPPING, ID_PROP, "metadata");

		return new ResponseEntity<>(this.assembler.toResource(resource, metadata), HttpStatus.OK);

	}

}
