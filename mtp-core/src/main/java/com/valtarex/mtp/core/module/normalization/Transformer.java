/*
 * Builds a new JSON document from an input by looking up a stored rule by the input's id,
 * deep-copying the rule's target and filling it from the input's source. Target texts starting
 * with "$" become JsonPath reads of the source, and texts starting with "#" become
 * Janino-evaluated Java expressions once their ${...} placeholders are substituted. When the
 * target carries a template id, a template service then renders the source data, and its body and
 * subject are written into the target.
 */
package com.valtarex.mtp.core.module.normalization;

import static com.valtarex.mtp.core.module.normalization.NormalizationConstants.*;

import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ExpressionEvaluator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Transformer {
	private static final Logger LOGGER = LoggerFactory.getLogger(Transformer.class);
	/**
	 * Text that counts as a number when substituting: an optional minus, digits and an optional
	 * fraction, so "-12.5" matches but "1e3" and ".5" do not.
	 */
	private static final Pattern NUMBER_TEXT = Pattern.compile("-?\\d+(\\.\\d+)?");

    private Configuration configuration;

	private DomainServiceFactory factory;

    @Autowired
    public Transformer(DomainServiceFactory factory) {
    	this.factory = factory;
    	init();
    }

    /**
     * Configuration.setDefaults changes JsonPath's process-wide defaults, so it affects every
     * JsonPath use in the process, not only this class.
     */
    private void init() {
        Configuration.setDefaults(new ConfigurationDefaults());
        configuration = Configuration.defaultConfiguration();
        configuration.setOptions(Option.SUPPRESS_EXCEPTIONS, Option.ALWAYS_RETURN_LIST);            
    }

	public JsonNode transform(JsonNode dataIn) {
		// The rules service names the id property, and the input's value under that name selects
		// the rule, so the input must carry that field.
		DomainService service = factory.get(TRANSFORMATIONRULES);
		JsonNode rule = service.getById(dataIn.get(service.getIdProperty()).asText(), null);
		if (rule == null) {
			return null;		//TODO maybe need to throw an exception instead
		}
		JsonNode target = rule.path(TARGET).deepCopy();
		
		//Get templateId from the rule (inside the message if the target has one, otherwise at the top level)
		JsonNode templateIdNode = getTemplateId(target);
        // The template id is read before traversal, but the template runs after it, so its text
        // and subject land on the already mapped target.
        if (templateIdNode != null) {
            //traverse the target
            traverseNodes(target, dataIn.path("source"));
            //evaluate the template passing the source data
        	evaluateTemplate(target, dataIn.path("source"), templateIdNode);
        } else {
            //traverse the target
            traverseNodes(target, dataIn.path("source"));
        }
		
		return target;
	}
		
	private JsonNode getTemplateId(JsonNode target) {
		if(target.get(NormalizationConstants.MESSAGE_FIELD) == null) {
			return target.get(NormalizationConstants.TEMPLATE_ID_FIELD);
		} else {
			return target.get(NormalizationConstants.MESSAGE_FIELD).get(NormalizationConstants.TEMPLATE_ID_FIELD);
		}
	}

	/**
	 * Walks every field depth-first, passing the same source to every level. Array items are
	 * walked as objects; scalar items have no fields, so an array such as ["$.a"] is left as it
	 * is.
	 */
	private void traverseNodes(JsonNode targetNode, JsonNode sourceNode) {
		Iterator<Map.Entry<String,JsonNode>> iter = targetNode.fields();
		while (iter.hasNext()) {
			Map.Entry<String,JsonNode> item = iter.next();
			if(item.getValue().isArray()){  //is the element an array?
				JsonNode arrayNode = item.getValue();
			    for (JsonNode arrayItem : arrayNode) {  //loop through array and traverse any json objects in array
			       traverseNodes(arrayItem, sourceNode);
			    }
			}
			else if(item.getValue().isObject()){    //is the element an object? Call traverseNodes again to traverse its' elements
				traverseNodes(item.getValue(), sourceNode);
			}
			else
			{
				mapContent(item, sourceNode);
			}
		}
	}

	/**
	 * Rewrites one scalar field in place, since setting the entry's value writes through to the
	 * owning object node. Numbers, booleans, nulls and texts without a "$" or "#" prefix stay
	 * unchanged.
	 */
	private void mapContent(Map.Entry<String,JsonNode> item, JsonNode sourceNode) {
        ObjectMapper mapper = new ObjectMapper();
        if (item.getValue().isTextual()) {
            String text = item.getValue().asText();
            if (text.startsWith(NormalizationConstants.REPLACE_PREFIX)) { //is the element a query?
            	replace(item, sourceNode.toString(), mapper, text);
            } else if (text.startsWith(NormalizationConstants.EVALUATE_EXPRESSION_PREFIX)) { // is the element an expression?
            	// Placeholders are replaced first so that the expression compiles with source
            	// values written in as Java literals; the whole text is then replaced by the
            	// expression's result.
            	text = replaceJsonPathVariables(sourceNode, text);
            	text = evaluateExpression(sourceNode, text);
                item.setValue(new TextNode(text));
            }
        }
    }
	
	/**
	 * Compiles the first #{...} group as a Janino expression with one parameter, data, bound to
	 * the source node, and returns the result's toString, dropping any text outside the group.
	 * Compile or invocation errors are logged and give "". Example: "#{data.get(\"a\").asInt() *
	 * 2}" over {"a":3} gives "6".
	 */
	private String evaluateExpression(JsonNode sourceObject, String text) {
		String returnString = "";
		Matcher matcher = NormalizationConstants.EXPRESSION_VARIABLE_PATTERN.matcher(text);
		matcher.find();
		String expresion = matcher.group(1);
		ExpressionEvaluator ee = null;
		try {
			ee = new ExpressionEvaluator(expresion, Object.class, new String[]{NormalizationConstants.DATA_FIELD}, new Class[]{JsonNode.class});
			Object[] vars = new Object[1];
		    vars[0] = sourceObject;
		    returnString = ee.evaluate(vars).toString();
		} catch (CompileException | InvocationTargetException e) {
			LOGGER.warn("Error evaluating expression: evaluator={}, expression={}, error={}", sourceObject, text, e);
		}
		return returnString;
	}
	
	/**
	 * Each ${path} is replaced with the JsonPath read over the source JSON. Numbers, booleans and
	 * text that reads as a number are inserted as they are; any other value is inserted as Java
	 * string literal content, in
	 * quotes unless it already stands inside a string literal. A path that is not found becomes "".
	 */
	private String replaceJsonPathVariables(JsonNode sourceNode, String text) {
		String sourceString = sourceNode.toString();
		Matcher matcher = NormalizationConstants.JSON_PATH_VARIABLE_PATTERN.matcher(text);
		StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
        	String jsonPathExpression = matcher.group(1);
        	Object replacement = "";
        	try {
				replacement = JsonPath.using(configuration).parse(sourceString).read(jsonPathExpression);
			} catch (PathNotFoundException e) {
				LOGGER.error("Could Not Find JSON Path Substitute for {}", jsonPathExpression, e);
			}
        	String value = replacement.toString();
        	// Example: the text O"Brien becomes "O\"Brien" when the placeholder stands between
        	// code, and O\"Brien when it stands inside an existing literal.
        	if (!(replacement instanceof Number || replacement instanceof Boolean || NUMBER_TEXT.matcher(value).matches())) {
        		value = escapeJavaString(value);
        		if (!insideStringLiteral(text, matcher.start())) {
        			value = "\"" + value + "\"";
        		}
        	}
        	// quoteReplacement stops any $ or \ in the value from being read as a group reference
        	// or an escape by appendReplacement.
        	matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
	}

	/**
	 * Escapes a value for use between Java double quotes: quotes and backslashes get a backslash,
	 * and control characters and DEL become three-digit octal escapes, so a newline becomes \012.
	 */
	private static String escapeJavaString(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == 0x7f) {
				sb.append(String.format("\\%03o", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * An odd number of unescaped double quotes before index end means the position is inside a
	 * literal; inside a literal, a backslash skips the next character, so \" does not toggle.
	 * Example: in #{"a" + ${x}} two quotes come first, giving false.
	 */
	private static boolean insideStringLiteral(String text, int end) {
		boolean inside = false;
		for (int i = 0; i < end; i++) {
			char c = text.charAt(i);
			if (c == '\\' && inside) {
				i++;
			} else if (c == '"') {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * Reads the whole text as a JsonPath over the serialized source and stores the result by type:
	 * String as text, Integer as a long node, Boolean as the shared true or false node, and
	 * LinkedList or LinkedHashMap as a converted tree. Any other type leaves the query text in
	 * place.
	 */
	private void replace(Map.Entry<String,JsonNode> item, String sourceNode, ObjectMapper mapper, String text) {
		try
		{
        	Object replacement = JsonPath.using(configuration).parse(sourceNode).read(text);

        	if (replacement instanceof String) {
            	item.setValue(new TextNode(replacement.toString()));
        	} else if(replacement instanceof Integer) {
        		item.setValue(new LongNode(((Integer) replacement).intValue()));
        	} else if(replacement instanceof Boolean) {
        		item.setValue(((Boolean)replacement).booleanValue() ? BooleanNode.TRUE : BooleanNode.FALSE);
        	} else if(replacement instanceof LinkedList<?> || replacement instanceof LinkedHashMap<?,?>) {
        		item.setValue(mapper.convertValue(replacement, JsonNode.class));
        	}
		}
		catch (PathNotFoundException ex) {
	        LOGGER.warn("Path Not Found Exception ", ex);
	        item.setValue(new TextNode(""));    //set value to empty String, we don't want to send query string if not found
		}
	}

	/**
	 * Sends {"parameterData": {...}} to the template's execute action. The inner object is a copy
	 * of source.data, which must be an object when present, plus every other top-level source
	 * field, with the top-level field winning on a name clash. Example:
	 * {"data":{"a":1},"a":2,"b":3} sends {"a":2,"b":3}.
	 */
	private JsonNode evaluateTemplate(JsonNode targetNode, JsonNode sourceNode, JsonNode templateIdNode) {
		ObjectNode objectNode = (ObjectNode)targetNode;
		DomainService service = factory.get(TEMPLATES);
		String templateId = templateIdNode.asText();
		ObjectNode parameterData = JsonNodeFactory.instance.objectNode();
		JsonNode dataPath = sourceNode.path(DATA_FIELD);
		ObjectNode templateData = null;
		if (dataPath.isMissingNode()) {
			templateData = JsonNodeFactory.instance.objectNode();
			parameterData.set(PARAMETER_DATA_FIELD, templateData);
		} else {
			templateData = (ObjectNode)sourceNode.path(DATA_FIELD).deepCopy();
			parameterData.set(PARAMETER_DATA_FIELD, templateData);
		}
		Iterator<String> fieldNames = sourceNode.fieldNames();
		while(fieldNames.hasNext()) {
			String fieldName = fieldNames.next();
			if(DATA_FIELD.equals(fieldName)) {
				continue;
			}
			templateData.set(fieldName, sourceNode.get(fieldName));
		}
		JsonNode responseNode = service.executeAction(templateId, EXECUTE_ACTION, parameterData);
		setMessage(objectNode, responseNode.get(RESPONSE_FIELD));
		return templateData;
	}

	/**
	 * Parses the reply text as JSON, copies body to text and subject to subject, and removes
	 * templateId. Like getTemplateId, it works inside message when the target has one and at the
	 * top level otherwise. Inside message, text is set even without a body and becomes a JSON
	 * null. Parse failures are logged and leave the target as it was.
	 */
	private void setMessage(ObjectNode objectNode, JsonNode responseNode){
		try {
			String data = responseNode.asText();
			JsonNode dataNode = new ObjectMapper().readTree(new StringReader(data));
			if(objectNode.get(MESSAGE_FIELD) == null) {
				JsonNode body = dataNode.get(BODY_FIELD);
				if(body != null) {
					objectNode.set(NormalizationConstants.TEXT_FIELD, dataNode.get(BODY_FIELD));
				}
				JsonNode subject = dataNode.get(SUBJECT_FIELD);
				if(subject != null) {
					objectNode.set(SUBJECT_FIELD, dataNode.get(SUBJECT_FIELD));
				}
				objectNode.remove(NormalizationConstants.TEMPLATE_ID_FIELD);
			} else {
				((ObjectNode)objectNode.get(MESSAGE_FIELD)).set(TEXT_FIELD, dataNode.get(BODY_FIELD));
				JsonNode subject = dataNode.get(SUBJECT_FIELD);
				if(subject != null) {
					((ObjectNode)objectNode.get(MESSAGE_FIELD)).set(SUBJECT_FIELD, dataNode.get(SUBJECT_FIELD));
				}
				((ObjectNode)objectNode.get(MESSAGE_FIELD)).remove(NormalizationConstants.TEMPLATE_ID_FIELD);
			}
		} catch (IOException e) {
			LOGGER.warn("Transformer:Template deserialization Exception ", e);
		}
	}
}
