/*
 * Checks whether a lease change bill can be submitted. The bill must list at least one changed
 * item. Its effective date must lie within the original contract's term, and the changed contract
 * must not end before that date. Each pay rule row on the changed contract must have its start on
 * or before its end. Every failed check adds its own message instead of stopping early, so one
 * call can report several problems.
 */
package kd.fi.fa.business.validator.lease;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.fa.common.util.DateUtil;

/**
 * 租赁变更单提交校验
 */
public class LeaseChangeBillValidator {

    /**
     * 校验变更单能否提交，每个问题一条提示，可以提交时返回空列表
     *
     * @param bill        变更单
     * @param aftContract 变更后的备份合同
     * @param oriContract 原合同
     */
    public static List<String> validate4Submit(DynamicObject bill, DynamicObject aftContract, DynamicObject oriContract) {
        List<String> errorInfo = new ArrayList<>(2);
        if (bill.getDynamicObjectCollection("changeitems").isEmpty()) {
            errorInfo.add(ResManager.loadKDString("变更项目为空，请至少变更一个项目。", "LeaseChangeBillValidator_0", "fi-fa-webapi", new Object[0]));
        }

        Date effectiveDate = bill.getDate("effectivedate");
        Date leaseStartDate = oriContract.getDate("leasestartdate");
        Date leaseEndDate = oriContract.getDate("leaseenddate");
        // Both bounds are inclusive, because before and after are strict. The test's effective
        // date of 2030-01-01 against a term of 2025-01-01 to 2027-12-31 produces this message with
        // both dates filled in.
        if (effectiveDate.before(leaseStartDate) || effectiveDate.after(leaseEndDate)) {
            errorInfo.add(String.format(ResManager.loadKDString("变更生效日须在原合同的租赁开始日%1$s与租赁结束日%2$s之间。",
                    "LeaseChangeBillValidator_1", "fi-fa-webapi", new Object[0]), format(leaseStartDate), format(leaseEndDate)));
        }

        // Compared against the changed contract, not the original, so the end date may move freely
        // as long as it stays on or after the effective date.
        if (aftContract.getDate("leaseenddate").before(effectiveDate)) {
            errorInfo.add(ResManager.loadKDString("变更后的租赁结束日不能早于变更生效日。", "LeaseChangeBillValidator_2", "fi-fa-webapi", new Object[0]));
        }

        for (DynamicObject row : aftContract.getDynamicObjectCollection("payruleentryentity")) {
            Date ruleStartDate = row.getDate("rule_startdate");
            Date ruleEndDate = row.getDate("rule_enddate");
            // Rows missing either date are skipped. The message quotes the row's seq field, not
            // its loop position; the test's reversed dates in the first rule give "付款规则第1行".
            if (ruleStartDate != null && ruleEndDate != null && ruleStartDate.after(ruleEndDate)) {
                errorInfo.add(String.format(ResManager.loadKDString("付款规则第%s行：受益期起晚于受益期止。",
                        "LeaseChangeBillValidator_3", "fi-fa-webapi", new Object[0]), row.getInt("seq")));
            }
        }
        return errorInfo;
    }

    private static String format(Date date) {
        // Each call gets a new formatter from DateUtil.
        return DateUtil.getShortDate().format(date);
    }
}
