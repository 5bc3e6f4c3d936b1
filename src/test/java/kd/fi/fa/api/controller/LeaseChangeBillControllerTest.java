/*
 * Tests LeaseChangeBillController.save against seed data reloaded before each test; lease contract
 * LC-001 runs 2025-01-01 to 2027-12-31 at a 4.75 rate. The first test saves a successful change
 * and checks the bill, its change items and a backup contract with recalculated fields, while the
 * original stays unchanged. The next tests cover a blank required field, failed submit checks that
 * save no backup, and a reused bill number. The last test drives LeaseContractCal directly through
 * a wrapper with three date cases and one rate.
 */
package kd.fi.fa.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.fi.fa.api.bean.leasechangebill.LeaseChangeBillSaveParamModel;
import kd.fi.fa.api.bean.leasechangebill.PayRuleEntryModel;
import kd.fi.fa.business.calc.DynamicObjectWrapper;
import kd.fi.fa.business.lease.LeaseContractCal;
import kd.fi.fa.common.util.DateUtil;

class LeaseChangeBillControllerTest {

    /**
     * JUnit 5 creates a new test instance per test method by default, so each test gets its own
     * controller.
     */
    private final LeaseChangeBillController controller = new LeaseChangeBillController();

    @BeforeEach
    void loadSeed() throws Exception {
        DataStore.load("stubs/seed.json");
    }

    private static LeaseChangeBillSaveParamModel request(String billNo, String effectiveDate) {
        LeaseChangeBillSaveParamModel model = new LeaseChangeBillSaveParamModel();
        model.setBillNo(billNo);
        model.setOrgNumber("FA01");
        model.setLeaseContractNumber("LC-001");
        model.setEffectiveDate(effectiveDate);
        // Every request moves the end date from the original 2027-12-31 to 2028-06-30.
        model.setLeaseEndDate("2028-06-30");
        return model;
    }

    private static PayRuleEntryModel payRule(String startDate, String endDate, String amount) {
        PayRuleEntryModel rule = new PayRuleEntryModel();
        rule.setPayItemNumber("PI001");
        rule.setStartDate(startDate);
        rule.setEndDate(endDate);
        rule.setAmount(new BigDecimal(amount));
        return rule;
    }

    private static List<DynamicObject> contracts(boolean bak) {
        // The isbak condition picks either the backup copies (true) or the original contract
        // (false) of LC-001.
        return DataStore.find("fa_lease_contract", new QFilter[] { new QFilter("number", "=", "LC-001"), new QFilter("isbak", "=", bak) });
    }

    private static String day(DynamicObject obj, String field) {
        return DateUtil.getShortDate().format(obj.getDate(field));
    }

    @Test
    void saveStoresBillAndBackupWithRecalculatedFields() {
        LeaseChangeBillSaveParamModel model = request("LCB-0001", "2026-01-01");
        // 5.5 differs from the original 4.75, so the discount rate becomes a change item.
        model.setDiscountRate(new BigDecimal("5.5"));
        model.setPayRules(Arrays.asList(payRule("2026-01-01", "2026-12-31", "120000"),
                payRule("2027-01-01", "2027-12-31", "125000"), payRule("2028-01-01", "2028-06-30", "65000")));

        CustomApiResult<Map<String, Object>> result = controller.save(model);

        assertTrue(result.isStatus(), result.getMessage());
        assertEquals("LCB-0001", result.getData().get("billNo"));
        DynamicObject bill = DataStore.find("fa_lease_change_bill", new QFilter("id", "=", result.getData().get("billId")).toArray()).get(0);
        // The change items are expected in this order: end date, discount rate, then pay rules,
        // which are the three values the request changes.
        assertEquals(Arrays.asList("leaseenddate", "discountrate", "payruleentryentity"), bill.getDynamicObjectCollection("changeitems")
                .stream().map(row -> row.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toList()));
        assertEquals(101L, bill.getDynamicObject("acctorg").getPkValue());

        DynamicObject bak = contracts(true).get(0);
        // The bill must point at the backup that was just saved, not at the original.
        assertEquals(bak.getPkValue(), bill.getDynamicObject("changebakcontract").getPkValue());
        assertEquals("2028-06-30", day(bak, "leaseenddate"));
        // The backup keeps the start date 2025-01-01. With the new end 2028-06-30, the exclusive
        // end is 2028-07-01, exactly 42 whole months, so no month is added. Since 42 is more than
        // 12, the contract is not exempt.
        assertEquals(42, bak.getInt("leasemonths"));
        assertEquals(42, bak.getInt("depremonths"));
        assertFalse(bak.getBoolean("isexempt"));
        // Daily rate for the new annual 5.5 at 10 decimal places.
        assertEquals(new BigDecimal("0.0001466978"), bak.getBigDecimal("dailydiscountrate"));
        // The three pay rules are expected with seq 1 to 3 in request order, together with the pay
        // point values shown.
        assertEquals(Arrays.asList("1A", "2B", "3A"), bak.getDynamicObjectCollection("payruleentryentity").stream()
                .map(row -> row.getInt("seq") + row.getString("paypoint")).collect(Collectors.toList()));

        DynamicObject ori = contracts(false).get(0);
        assertEquals("2027-12-31", day(ori, "leaseenddate"));
        // compareTo ignores scale, so a stored 4.7500 still equals 4.75.
        assertEquals(0, new BigDecimal("4.75").compareTo(ori.getBigDecimal("discountrate")));
        assertEquals(2, ori.getDynamicObjectCollection("payruleentryentity").size());
    }

    @Test
    void missingRequiredFieldIsRefusedWithItsMessage() {
        // A blank effective date counts as missing, and the controller's message names that field.
        LeaseChangeBillSaveParamModel model = request("LCB-0001", " ");
        CustomApiResult<Map<String, Object>> result = controller.save(model);
        assertFalse(result.isStatus());
        assertEquals("变更生效日为空", result.getMessage());
    }

    @Test
    void failedSubmitCheckOrUsedBillNoLeavesNoBackup() {
        // The date 2030-01-01 is after the original end date, and the rule's dates are reversed.
        // Both messages must appear together, since the validator reports all problems at once.
        LeaseChangeBillSaveParamModel outside = request("LCB-0001", "2030-01-01");
        outside.setPayRules(Arrays.asList(payRule("2026-12-31", "2026-01-01", "1000")));
        CustomApiResult<Map<String, Object>> result = controller.save(outside);
        assertFalse(result.isStatus());
        assertTrue(result.getMessage().contains("变更生效日须在原合同的租赁开始日2025-01-01与租赁结束日2027-12-31之间"), result.getMessage());
        assertTrue(result.getMessage().contains("付款规则第1行"), result.getMessage());
        // A refused save leaves no backup contract behind.
        assertTrue(contracts(true).isEmpty());

        // The first save with LCB-0001 succeeds. The second, with the same bill number, is refused
        // with a message naming it, and the backup count stays at one.
        assertTrue(controller.save(request("LCB-0001", "2026-01-01")).isStatus());
        result = controller.save(request("LCB-0001", "2026-02-01"));
        assertFalse(result.isStatus());
        assertTrue(result.getMessage().contains("LCB-0001"), result.getMessage());
        assertEquals(1, contracts(true).size());
    }

    @Test
    void leaseContractCalFigures() throws Exception {
        DynamicObject contract = new DynamicObject(null);
        // The wrapper writes straight into contract, so the results are read back from contract
        // itself.
        DynamicObjectWrapper wrapper = new DynamicObjectWrapper(contract);
        // Each case is start, end and expected months. 2025-01-01 to 2027-12-31 is exactly 36.
        // 2025-03-01 to 2026-02-28 ends exclusively at 2026-03-01, exactly 12, and is exempt.
        // 2025-01-15 to 2026-01-20 has 12 whole months plus a part month, so 13.
        String[][] cases = { { "2025-01-01", "2027-12-31", "36" }, { "2025-03-01", "2026-02-28", "12" }, { "2025-01-15", "2026-01-20", "13" } };
        for (String[] c : cases) {
            contract.set("leasestartdate", DateUtil.getShortDate().parse(c[0]));
            contract.set("leaseenddate", DateUtil.getShortDate().parse(c[1]));
            // setLeaseMonths runs first because the next two calls read leasemonths.
            LeaseContractCal.setLeaseMonths(wrapper);
            LeaseContractCal.setDepreMonths(wrapper);
            LeaseContractCal.setIsExempt(wrapper);
            assertEquals(Integer.parseInt(c[2]), contract.getInt("leasemonths"), c[0]);
            assertEquals(Integer.parseInt(c[2]), contract.getInt("depremonths"));
            // The bound is inclusive, so 12 months is exempt and 13 is not.
            assertEquals(Integer.parseInt(c[2]) <= 12, contract.getBoolean("isexempt"));
        }
        contract.set("discountrate", new BigDecimal("4.75"));
        LeaseContractCal.setDailyDiscountRate(wrapper);
        assertEquals(new BigDecimal("0.0001271488"), contract.getBigDecimal("dailydiscountrate"));
    }
}
