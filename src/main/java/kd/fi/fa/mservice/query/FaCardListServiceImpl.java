/*
 * Computes a straight-line depreciation forecast for asset cards. It builds filters from the
 * request map and loads the matching cards. For each card it walks months from the card's own
 * current period up to the end period. A running total of forecast depreciation carries across
 * that walk, so months before the requested start still count toward the cumulative figure. Only
 * months from the start period on become output rows. Each row is a flat map that holds the card's
 * base data, the period, the forecast and the extra fields.
 */
package kd.fi.fa.mservice.query;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.webapi.query.g.FilterVisitor;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fa.service.FaCardListService;

/**
 * 资产卡片列表服务实现
 */
public class FaCardListServiceImpl implements FaCardListService {

    /**
     * Shared for parsing the request periods, parsing each card's period number and formatting
     * periodnumber on output. DateTimeFormatter is immutable, so one static instance serves all
     * calls.
     */
    private static final DateTimeFormatter PERIOD_FORMAT = DateTimeFormatter.ofPattern("yyyyMM");

    /**
     * 折旧预测：按平均年限法在剩余使用期间内计提。 剩余折旧额 = 原值 - 累计折旧 - 预计净残值，剩余期间 = 预计使用期间 - 已折旧期间；
     * 月折旧额 = 剩余折旧额 / 剩余期间（保留两位小数），最后一期计提余额，之后各期为0。 从卡片的当前期间（第一个未折旧期间）开始预测，只返回查询期间内的行。
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> queryCardDepreForecast(Map<String, Object> param) {
        List<QFilter> filters = new ArrayList<>(4);
        // Plain equality filters, so an unknown organization number matches no card and the method
        // returns an empty list, as the FA99 test expects.
        filters.add(new QFilter("org.number", "=", param.get("orgNumber")));
        filters.add(new QFilter("depreuse.number", "=", param.get("depreUseNumber")));
        String otherFilters = (String) param.get("otherFilters");
        if (StringUtils.isNotBlank(otherFilters)) {
            // The parsed expression becomes one more condition beside the others. The test's
            // "assetcat.number = 'F03' or number = 'C003'" narrows FA01 to cards C002 and C003.
            filters.add(FilterVisitor.Parse(otherFilters));
        }
        // 默认只预测使用状态为计提折旧的卡片
        if (!Boolean.TRUE.equals(param.get("ignoreUseStatus"))) {
            filters.add(new QFilter("usestatus.isdepre", "=", "1"));
        }
        YearMonth startPeriod = YearMonth.parse((String) param.get("startPeriodNumber"), PERIOD_FORMAT);
        YearMonth endPeriod = YearMonth.parse((String) param.get("endPeriodNumber"), PERIOD_FORMAT);
        List<String> extBaseField = (List<String>) param.get("extBaseField");
        List<String> extPredictField = (List<String>) param.get("extPredictField");

        List<Map<String, Object>> datas = new ArrayList<>();
        Map<Object, DynamicObject> cards = BusinessDataServiceHelper.loadFromCache("fa_card_fin", filters.toArray(new QFilter[0]));
        for (DynamicObject card : cards.values()) {
            BigDecimal accumDepre = card.getBigDecimal("accumdepre");
            BigDecimal remainDepre = card.getBigDecimal("originalval").subtract(accumDepre).subtract(card.getBigDecimal("preresidualval"));
            // Remaining months = expected usage periods minus periods already depreciated. When
            // this is zero or negative, monthDepre is zero, and every period forecasts zero
            // because month starts at 1.
            int remainMonths = card.getInt("preusingamount") - card.getInt("depredamount");
            BigDecimal monthDepre = remainMonths > 0
                    ? remainDepre.divide(BigDecimal.valueOf(remainMonths), 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            BigDecimal predicted = BigDecimal.ZERO;
            YearMonth period = YearMonth.parse(card.getDynamicObject("period").getString("number"), PERIOD_FORMAT);
            // The loop starts at the card's period, not at startPeriod, and runs up to and
            // including endPeriod. A card whose period is after endPeriod yields no rows. month is
            // 1 at the card's period and counts up from there.
            for (int month = 1; !period.isAfter(endPeriod); month++, period = period.plusMonths(1)) {
                BigDecimal predictDepre = BigDecimal.ZERO;
                if (month < remainMonths) {
                    predictDepre = monthDepre;
                } else if (month == remainMonths) {
                    // The last month takes whatever rounding left over, so the forecast adds up
                    // exactly to remainDepre. The tests show this for C002 as 103.33 followed by
                    // 103.34, then zeros.
                    predictDepre = remainDepre.subtract(predicted);
                }
                // The total is added before the start-period check, so months skipped below still
                // count toward prehisadddepreamt on later rows.
                predicted = predicted.add(predictDepre);
                if (period.isBefore(startPeriod)) {
                    continue;
                }
                // Each row gets its own new map, so card base data is repeated on every period row
                // rather than shared.
                Map<String, Object> data = buildCardData(card, extBaseField);
                data.put("periodnumber", period.format(PERIOD_FORMAT));
                data.put("predictdepre", predictDepre);
                data.put("monthdepre", monthDepre);
                // Existing accumulated depreciation plus everything forecast through this period
                // inclusive. Once the forecast runs out, it stays flat at the net depreciable
                // amount.
                data.put("prehisadddepreamt", accumDepre.add(predicted));
                for (String field : extPredictField) {
                    // Names the card does not have are skipped, so an unknown field adds no key to
                    // the row.
                    if (card.containsProperty(field)) {
                        data.put(field, card.get(field));
                    }
                }
                datas.add(data);
            }
        }
        return datas;
    }

    /** 卡片的基础信息 */
    private static Map<String, Object> buildCardData(DynamicObject card, List<String> extBaseField) {
        Map<String, Object> data = new HashMap<>(16);
        data.put("number", card.getString("number"));
        data.put("assetname", card.getString("assetname"));
        data.put("headusedeptnumber", baseDataValue(card, "headusedept", "number"));
        data.put("headusedeptname", baseDataValue(card, "headusedept", "name"));
        data.put("usedeptnumber", baseDataValue(card, "usedept", "number"));
        data.put("assetcatnumber", baseDataValue(card, "assetcat", "number"));
        data.put("assetcatname", baseDataValue(card, "assetcat", "name"));
        data.put("currencynumber", baseDataValue(card, "currency", "number"));
        data.put("currencyname", baseDataValue(card, "currency", "name"));
        Map<String, Object> extBaseFieldMap = new HashMap<>(extBaseField.size());
        for (String field : extBaseField) {
            // The requested base fields go into a nested map under extBaseFieldMap, not onto the
            // row itself.
            extBaseFieldMap.put(field, card.get(field));
        }
        data.put("extBaseFieldMap", extBaseFieldMap);
        return data;
    }

    private static Object baseDataValue(DynamicObject card, String field, String property) {
        DynamicObject baseData = card.getDynamicObject(field);
        // An empty base data reference gives null instead of a failed lookup.
        return baseData == null ? null : baseData.get(property);
    }
}
