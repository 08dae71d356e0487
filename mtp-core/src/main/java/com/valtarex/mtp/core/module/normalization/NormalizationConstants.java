/*
 * Shared keys and markers for rule-driven JSON transformation: names of domain services, fields
 * read or written in rules, sources and template replies, and the prefixes and patterns that mark
 * a target value as a JsonPath query or an evaluated expression.
 */
package com.valtarex.mtp.core.module.normalization;

import java.util.regex.Pattern;

public class NormalizationConstants {

	private NormalizationConstants() {
		// hide public constructor
	}
	
	public static final String TRANSFORMATIONRULES = "transformationrules";
	public static final String TEMPLATES = "templates";
	
	public static final String TARGET = "target";
	public static final String SOURCE = "source";
	public static final String REPLACE_PREFIX = "$";
	/**
	 * Group 1 is the shortest text between "${" and the next "}", so "${$.a}x${$.b}" yields two
	 * matches, "$.a" and "$.b".
	 */
	public static final Pattern JSON_PATH_VARIABLE_PATTERN = Pattern.compile("\\$\\{(.+?)\\}");
	public static final Pattern EXPRESSION_VARIABLE_PATTERN = Pattern.compile("#\\{(.+?)\\}");
	
	public static final String EVALUATE_EXPRESSION_PREFIX = "#";
	
	public static final String PARAMETER_DATA_FIELD = "parameterData";
	public static final String TEXT_FIELD = "text";
	public static final String MESSAGE_FIELD = "message";
	public static final String RESPONSE_FIELD = "response";
	public static final String EXECUTE_ACTION = "execute";
	public static final String DATA_FIELD = "data";
	public static final String TEMPLATE_ID_FIELD = "templateId";
	public static final String BODY_FIELD = "body";
	public static final String SUBJECT_FIELD = "subject";
    
}
