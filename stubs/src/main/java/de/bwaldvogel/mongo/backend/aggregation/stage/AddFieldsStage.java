package de.bwaldvogel.mongo.backend.aggregation.stage;

import de.bwaldvogel.mongo.backend.Missing;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.aggregation.Expression;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import java.util.stream.Stream;

/**
 * Part of the MongoDB stand-in: the $addFields stage of mongo-java-server 1.47.0, which this class
 * replaces on the class path (the stand-in's classes come before the library's), as MongoDB runs
 * it. A dotted name sets the nested field, and the value that a field path or $$ROOT names is
 * taken as it is stored; the library took a dotted name as one literal name and evaluated the
 * strings of a named document once more as field paths.
 */
public class AddFieldsStage implements AggregationStage {

    private final Document addFields;

    public AddFieldsStage(Document addFields) {
        if (addFields.isEmpty()) {
            throw new MongoServerError(40177, "Invalid $addFields :: caused by :: specification must have at least one field");
        }
        this.addFields = addFields;
    }

    @Override
    public String name() {
        return "$addFields";
    }

    @Override
    public Stream<Document> apply(Stream<Document> stream) {
        return stream.map(this::addFields);
    }

    private Document addFields(Document document) {
        // a deep copy: setting a nested field must not change a document that a former stage
        // shares with the collection
        Document result = document.cloneDeeply();
        addFields.forEach((name, expression) -> {
            Object value = evaluate(expression, document);
            if (value instanceof Missing) {
                Utils.removeSubdocumentValue(result, name);
            } else {
                Utils.changeSubdocumentValue(result, name, value);
            }
        });
        return result;
    }

    /**
     * The document itself for $$ROOT, the stored value for a field path, else the value of the
     * expression.
     */
    static Object evaluate(Object expression, Document document) {
        if ("$$ROOT".equals(expression)) {
            return document;
        }
        if (expression instanceof String && ((String) expression).startsWith("$") && !((String) expression).startsWith("$$")) {
            return Utils.getSubdocumentValue(document, ((String) expression).substring(1));
        }
        return Expression.evaluateDocument(expression, document);
    }
}
