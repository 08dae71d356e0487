package de.bwaldvogel.mongo.backend.aggregation.stage;

import de.bwaldvogel.mongo.backend.Missing;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import java.util.stream.Stream;

/**
 * Part of the MongoDB stand-in: the $replaceRoot stage of mongo-java-server 1.47.0, which this
 * class replaces on the class path, as MongoDB runs it: a new root named by a field path is the
 * stored document, whose strings the library evaluated once more as field paths.
 */
public class ReplaceRootStage implements AggregationStage {

    private final Object newRoot;

    public ReplaceRootStage(Document replaceRoot) {
        newRoot = replaceRoot.getOrMissing("newRoot");
        if (Missing.isNullOrMissing(newRoot)) {
            throw new MongoServerError(40231, "no newRoot specified for the $replaceRoot stage");
        }
    }

    @Override
    public String name() {
        return "$replaceRoot";
    }

    @Override
    public Stream<Document> apply(Stream<Document> stream) {
        return stream.map(document -> {
            Object root = AddFieldsStage.evaluate(newRoot, document);
            if (!(root instanceof Document)) {
                throw new MongoServerError(40228, "'newRoot' expression must evaluate to an object, but resulting value was: " + root);
            }
            return (Document) root;
        });
    }
}
