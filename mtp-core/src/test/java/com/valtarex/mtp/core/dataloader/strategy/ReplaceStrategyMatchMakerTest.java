/*
 * Unit-tests how ReplaceStrategy uses a data-loader node's matchMaker to pick the stored record to
 * replace. The strategy builds a filter query from the listed matchMaker fields and their payload
 * values, pages the domain service for a match, validates the payload through virtualCreate,
 * deletes the matched record by its id property and hands the node to CreateStrategy. The tests
 * pin the safeguards: a schema failure or an empty matchMaker stops the run before anything is
 * deleted.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.dataloader.MetaDataInstanceNode;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

@RunWith(MockitoJUnitRunner.class)
public class ReplaceStrategyMatchMakerTest {

    /**
     * Mockito places this mock into ReplaceStrategy, so the final create step is only recorded,
     * not run.
     */
    @Mock
    private CreateStrategy createStrategy;

    @InjectMocks
    private ReplaceStrategy replaceStrategy;

    private DomainService service;

    @Before
    public void setUp() {
        service = mock(DomainService.class);
        // The strategy reads the matched record's id from this property, which is how 5a1 becomes
        // the id to delete.
        when(service.getIdProperty()).thenReturn("_id");
    }

    @Test
    public void matchMakerFieldsPickTheRecordToReplace() throws Exception {
        // The fields value is a comma-separated list of payload properties to match on.
        MetaDataInstanceNode node = JsonUtil.toValueType(JsonUtil.toJsonNode(
            "{\"location\":\"roles/admin.json\",\"metaDataDefinitionPath\":\"roles\",\"action\":\"replace\","
                + "\"matchMaker\":{\"fields\":\"programmaticName,builtIn\"}}"), MetaDataInstanceNode.class);
        JsonNode payload = JsonUtil.toJsonNode("{\"programmaticName\":\"admin\",\"builtIn\":true,\"name\":\"Admin\"}");
        JsonNode stored = JsonUtil.toJsonNode("{\"_id\":\"5a1\",\"programmaticName\":\"admin\"}");
        ArgumentCaptor<Filter> filter = ArgumentCaptor.forClass(Filter.class);
        // The captor records the filter the strategy builds, while the stub returns one stored
        // record as the match.
        when(service.getPage(any(Pageable.class), filter.capture())).thenReturn(new PageImpl<>(Collections.singletonList(stored)));

        replaceStrategy.handleNode(node, payload, service);

        // Worked case: fields programmaticName,builtIn with payload values admin and true give
        // {programmaticName:'admin',builtIn:true}; strings are single-quoted, booleans stay bare,
        // and name is left out because it is not listed.
        assertEquals("{programmaticName:'admin',builtIn:true}", filter.getValue().getQuery());
        // Both the delete of the matched id and the create with the unchanged node and payload
        // must happen.
        verify(service).delete("5a1");
        verify(createStrategy).handleNode(node, payload, service);
    }

    @Test
    public void aPayloadThatTheSchemaRefusesLeavesTheRecordInPlace() throws Exception {
        MetaDataInstanceNode node = JsonUtil.toValueType(JsonUtil.toJsonNode(
            "{\"location\":\"roles/admin.json\",\"action\":\"replace\",\"matchMaker\":{\"fields\":\"programmaticName\"}}"), MetaDataInstanceNode.class);
        JsonNode payload = JsonUtil.toJsonNode("{\"programmaticName\":\"admin\",\"name\":7}");
        when(service.getPage(any(Pageable.class), any(Filter.class)))
            .thenReturn(new PageImpl<>(Collections.singletonList(JsonUtil.toJsonNode("{\"_id\":\"5a1\",\"programmaticName\":\"admin\"}"))));
        // virtualCreate is made to fail with a schema error for this payload, whose name is a
        // number; the error must reach the caller unchanged.
        when(service.virtualCreate(any(JsonNode.class))).thenThrow(new MtpCoreRuntimeException(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR));
        try {
            replaceStrategy.handleNode(node, payload, service);
            fail("a payload that the schema refuses must not replace the record");
        } catch (MtpCoreRuntimeException e) {
            assertEquals(MtpCoreError.SYSTEM_SCHEMA_VALIDATION_ERROR.getProgrammaticErrorCode(), e.getProgrammaticErrorCode());
        }
        // No delete happened, so validation runs before the old record is removed; swapping those
        // steps would lose the record on a bad payload.
        verify(service, never()).delete(any(String.class));
    }

    @Test
    public void emptyMatchMakerIsRejected() throws Exception {
        // An empty matchMaker gives nothing to build a query from.
        MetaDataInstanceNode node = JsonUtil.toValueType(JsonUtil.toJsonNode(
            "{\"location\":\"roles/admin.json\",\"action\":\"replace\",\"matchMaker\":{}}"), MetaDataInstanceNode.class);
        try {
            replaceStrategy.handleNode(node, JsonUtil.toJsonNode("{\"name\":\"Admin\"}"), service);
            fail("a match maker without fields or query must be rejected");
        } catch (MtpCoreRuntimeException e) {
            assertEquals(MtpCoreError.DATALOADER_INVALID_MATCH_MAKER.getProgrammaticErrorCode(), e.getProgrammaticErrorCode());
        }
        // The rejection leaves the stored data untouched.
        verify(service, never()).delete(any(String.class));
    }
}
