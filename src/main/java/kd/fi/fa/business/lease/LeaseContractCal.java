/*
 * Derives four contract fields through a DynamicObjectWrapper: lease term in months, depreciation
 * term, short-term exemption flag and daily discount rate. setDepreMonths and setIsExempt read
 * leasemonths, so setLeaseMonths must run before them. setDailyDiscountRate depends only on
 * discountrate. Each method writes straight into the wrapped contract.
 */
package kd.fi.fa.business.lease;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.fi.fa.business.calc.DynamicObjectWrapper;

/**
 * 租赁合同自动计算字段
 */
public class LeaseContractCal {

    /**
     * 短期租赁豁免的月数上限
     */
    private static final int EXEMPT_MAX_MONTHS = 12;

    /**
     * 租赁期（月）：从租赁开始日到租赁结束日（含当天），不足一个月按一个月计。 例如 2025-01-01 至 2027-12-31 为 36 个月。
     */
    public static void setLeaseMonths(DynamicObjectWrapper contract) {
        LocalDate start = toLocalDate((Date) contract.getValue("leasestartdate"));
        // Adding one day makes the end exclusive, so the end date itself counts inside the term.
        LocalDate endExclusive = toLocalDate((Date) contract.getValue("leaseenddate")).plusDays(1);
        long months = ChronoUnit.MONTHS.between(start, endExclusive);
        // MONTHS.between counts only whole months, and a leftover part month adds one. For
        // example, 2025-01-15 to 2026-01-20 gives an exclusive end of 2026-01-21 and 12 whole
        // months, reaching 2026-01-15. That date is still before the end, so the result is 13. By
        // contrast, 2025-03-01 to 2026-02-28 ends exactly at 2026-03-01, which stays 12.
        if (start.plusMonths(months).isBefore(endExclusive)) {
            months++;
        }
        contract.setValue("leasemonths", (int) months);
    }

    /**
     * 折旧期（月）：使用权资产按租赁期计提折旧
     */
    public static void setDepreMonths(DynamicObjectWrapper contract) {
        contract.setValue("depremonths", contract.getValue("leasemonths"));
    }

    /**
     * 是否豁免：租赁期不超过12个月的短期租赁
     */
    public static void setIsExempt(DynamicObjectWrapper contract) {
        // The limit is inclusive: 12 months is exempt and 13 is not. leasemonths must already be
        // set, or the cast to Number throws.
        contract.setValue("isexempt", ((Number) contract.getValue("leasemonths")).intValue() <= EXEMPT_MAX_MONTHS);
    }

    /**
     * 日折现率：(1 + 年折现率/100)^(1/365) - 1，年折现率为百分数（如 5.5）
     */
    public static void setDailyDiscountRate(DynamicObjectWrapper contract) {
        BigDecimal annualRate = new BigDecimal(contract.getValue("discountrate").toString());
        // Computed in double and only then rounded to 10 places HALF_UP. The tests expect 4.75 to
        // give 0.0001271488 and 5.5 to give 0.0001466978.
        double dailyRate = Math.pow(1 + annualRate.doubleValue() / 100, 1.0 / 365) - 1;
        contract.setValue("dailydiscountrate", BigDecimal.valueOf(dailyRate).setScale(10, RoundingMode.HALF_UP));
    }

    private static LocalDate toLocalDate(Date date) {
        // Uses the JVM default time zone, so the calendar day derived from a Date depends on where
        // the server runs.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
