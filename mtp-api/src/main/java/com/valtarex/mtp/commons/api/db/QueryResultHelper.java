package com.valtarex.mtp.commons.api.db;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * Reads the results of a DomainService query page by page. A null Filter matches every record.
 */
public final class QueryResultHelper {

    /**
     * Number of records fetched with each getPage call.
     */
    public static final int PAGE_SIZE = 100;

    private QueryResultHelper() {
    }

    /**
     * Returns a sequential stream of every record matching the filter. Pages are fetched lazily, one
     * at a time, while the stream is consumed; the first one when the first record is needed.
     */
    public static Stream<JsonNode> stream(DomainService service, Filter filter) {
        Filter query = filter != null ? filter : new Filter();
        Iterator<JsonNode> records = new Iterator<JsonNode>() {
            private Page<JsonNode> page;
            private Iterator<JsonNode> content = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!content.hasNext() && (page == null || page.hasNext())) {
                    page = service.getPage(page == null ? new PageRequest(0, PAGE_SIZE) : page.nextPageable(), query);
                    content = page.getContent().iterator();
                }
                return content.hasNext();
            }

            @Override
            public JsonNode next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return content.next();
            }
        };
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(records, Spliterator.ORDERED), false);
    }

    /**
     * Returns the first record matching the filter, fetching a page of one record only.
     */
    public static Optional<JsonNode> findFirst(DomainService service, Filter filter) {
        Page<JsonNode> page = service.getPage(new PageRequest(0, 1), filter != null ? filter : new Filter());
        return page.hasContent() ? Optional.ofNullable(page.getContent().get(0)) : Optional.empty();
    }
}
