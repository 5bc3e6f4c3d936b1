/*
 * Drives the lease termination plugin with batches of rows. Each row gives a contract id, a
 * termination date, a change mode id and a renewal end date. The test then reads the contracts
 * back from the in-memory store, which is reloaded before each test. A valid two-row batch must
 * update every contract's status, dates and change mode. A row that lacks a key, or fails any of
 * seven checks, must fail the whole request with a message naming its row, and the valid first
 * row's contract must stay unchanged.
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.fi.fa.common.util.DateUtil;

class LeaseTerminationApiPluginTest {

    @BeforeEach
    void loadSeed() throws Exception {
        DataStore.load("stubs/seed.json");
    }

    /**
     * Puts renewalEndDate even when it is null, so the key is always present; the missing-key test
     * has to remove it explicitly.
     */
    private static Map<String, Object> row(Object contractId, String terminationDate, Object changeModeId, String renewalEndDate) {
        Map<String, Object> row = new HashMap<>();
        row.put("contractId", contractId);
        row.put("terminationDate", terminationDate);
        row.put("changeModeId", changeModeId);
        row.put("renewalEndDate", renewalEndDate);
        return row;
    }

    private static ApiResult terminate(Map<?, ?>... rows) {
        Map<String, Object> params = new HashMap<>();
        params.put("datas", Arrays.asList(rows));
        return new LeaseTerminationApiPlugin().doCustomService(params);
    }

    private static DynamicObject contract(long id) {
        return DataStore.find("fa_lease_contract", new QFilter("id", "=", id).toArray()).get(0);
    }

    @Test
    void terminatesEveryContractOfTheBatch() {
        // Ids and change modes are passed once as numbers and once as strings, so both forms must
        // be accepted. The empty renewalEndDate in the first row is expected to leave
        // renewalenddate null.
        ApiResult result = terminate(row(1001L, "2026-06-30", 701, ""), row("1002", "2025-12-31", "702", "2026-06-30"));

        assertTrue(result.isSuccess(), result.getMessage());
        DynamicObject first = contract(1001L);
        assertEquals("B", first.getString("bizstatus"));
        // Dates are compared as text through the short date format, which is the same format the
        // store uses to parse seed dates.
        assertEquals("2026-06-30", DateUtil.getShortDate().format(first.getDate("terminationdate")));
        // The change mode is expected to be stored as a referenced object whose id is the long
        // 701, not the int that was sent.
        assertEquals(701L, first.getDynamicObject("changemode").getPkValue());
        assertEquals(null, first.get("renewalenddate"));
        DynamicObject second = contract(1002L);
        assertEquals("B", second.getString("bizstatus"));
        assertEquals("2026-06-30", DateUtil.getShortDate().format(second.getDate("renewalenddate")));
    }

    @Test
    void rowWithoutRenewalEndDateNamesItsRow() {
        Map<String, Object> second = row(1002L, "2025-12-31", 701, null);
        // A null value alone would not do: the key itself is removed, so this covers a missing key
        // rather than an empty one.
        second.remove("renewalEndDate");
        ApiResult result = terminate(row(1001L, "2026-06-30", 701, ""), second);
        assertEquals("missing_params", result.getErrorCode());
        // 第2行 means "row 2", so rows are counted from 1 and the faulty second row is the one
        // named.
        assertTrue(result.getMessage().startsWith("第2行"), result.getMessage());
    }

    @Test
    void eachValidatorFaultRefusesTheWholeBatch() {
        // Each case pairs a faulty second row with a fragment its message must contain. The faults
        // are an unknown contract 9999, contract 1001 repeated within the request, a business
        // status other than "normal", a message naming LPT-0001, a termination date outside what
        // LC-002 allows, an unknown change mode 799, and a renewal end that is not later than the
        // termination date.
        List<Object[]> cases = Arrays.asList(
                new Object[] { row(9999L, "2026-06-30", 701, ""), "租赁合同（ID：9999）不存在" },
                new Object[] { row(1001L, "2026-07-31", 701, ""), "在本次请求中重复" },
                new Object[] { row(1004L, "2025-06-30", 701, ""), "业务状态不是“正常”" },
                new Object[] { row(1003L, "2026-06-30", 701, ""), "LPT-0001" },
                new Object[] { row(1002L, "2026-03-01", 701, ""), "终止日期须在租赁合同“LC-002”" },
                new Object[] { row(1002L, "2025-12-31", 799, ""), "变更方式（ID：799）不存在" },
                new Object[] { row(1002L, "2025-12-31", 701, "2025-12-31"), "续租结束日须晚于终止日期" });
        for (Object[] c : cases) {
            // Row 1 is valid each time, so any refusal can only come from row 2.
            ApiResult result = terminate(row(1001L, "2026-06-30", 701, ""), (Map<?, ?>) c[0]);
            assertFalse(result.isSuccess());
            assertEquals("validate_error", result.getErrorCode());
            assertTrue(result.getMessage().startsWith("第2行") && result.getMessage().contains((String) c[1]), result.getMessage());
            // Contract 1001 still has status A after every refusal, so row 1 is never saved when
            // row 2 fails. The seed is reloaded only between tests, so this check covers all seven
            // cases in turn.
            assertEquals("A", contract(1001L).getString("bizstatus"));
        }
    }
}
