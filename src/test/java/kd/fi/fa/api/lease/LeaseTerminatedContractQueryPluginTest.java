/*
 * Checks the terminated-contract query plugin against seed data that is reloaded before each test.
 * One query combines a field list, a filter with nested and/or/in clauses and a descending number
 * order, and it must return exactly two rows holding only the selected fields. A missing select
 * list and a malformed filter must each fail. LC-001 matches the filter text but is expected to be
 * absent, so the rows are limited by more than the filter.
 */
package kd.fi.fa.api.lease;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;
import kd.bos.host.DataStore;

class LeaseTerminatedContractQueryPluginTest {

    @BeforeEach
    void loadSeed() throws Exception {
        // Loading replaces the whole store, so each test starts from the same rows whatever an
        // earlier test saved.
        DataStore.load("stubs/seed.json");
    }

    private static ApiResult query(String select, String filter) {
        Map<String, Object> params = new HashMap<>();
        params.put("select", select);
        params.put("filter", filter);
        // The order is fixed, so LC-005 is expected before LC-004.
        params.put("order", "number desc");
        return new LeaseTerminatedContractQueryPlugin().doCustomService(params);
    }

    @Test
    @SuppressWarnings("unchecked")
    void listsTerminatedContractsWithTheSelectedFields() {
        // The select list has a space after one comma and none after the other, so both forms must
        // give field names; three names give three keys per row.
        ApiResult result = query("number, org,leaseenddate", "org.number = 'FA01' and (number in ('LC-001', 'LC-004') or number = 'LC-005')");

        assertTrue(result.isSuccess(), result.getMessage());
        List<Map<String, Object>> rows = (List<Map<String, Object>>) result.getData();
        assertEquals(Arrays.asList("LC-005", "LC-004"), Arrays.asList(rows.get(0).get("number"), rows.get(1).get("number")));
        assertEquals(2, rows.size());
        assertEquals(3, rows.get(0).size());
        // org is expected as the plain number 100L, not a nested object, even though the filter
        // reaches into org.number.
        assertEquals(100L, rows.get(0).get("org"));
    }

    @Test
    void refusesMissingSelectAndUnreadableFilter() {
        // Both arguments are null, and the select list is expected to be checked first.
        assertEquals("no_select_fields", query(null, null).getErrorCode());
        // Only failure is required for the doubled "=", not a particular error code.
        assertFalse(query("number", "number = = 'LC-004'").isSuccess());
    }
}
