/*
 * Tests the card depreciation forecast through AssetCardQueryController.cardDepreForcastData
 * against seed data, which is reloaded before every test. param builds a request for periods
 * 202502 to 202505 with detail on. forecast asserts success and keys the models by card number.
 * column extracts one key from each period row as text. The first test checks base data, extra
 * fields and per-period figures. The second checks that the detail flag, the use-status flag, the
 * filter expression and an unknown organization each change which cards or row keys come back.
 */
package kd.fi.fa.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.DataStore;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.fi.fa.api.bean.DepreForcastModel;
import kd.fi.fa.api.bean.DepreForcastQueryParam;

class AssetCardQueryControllerTest {

    @BeforeEach
    void loadSeed() throws Exception {
        DataStore.load("stubs/seed.json");
    }

    private static DepreForcastQueryParam param(String orgNumber) {
        DepreForcastQueryParam param = new DepreForcastQueryParam();
        param.setOrgNumber(orgNumber);
        param.setDepreUseNumber("01");
        param.setStartPeriodNumber("202502");
        param.setEndPeriodNumber("202505");
        param.setContainsDetail(true);
        return param;
    }

    private static Map<String, DepreForcastModel> forecast(DepreForcastQueryParam param) {
        CustomApiResult<List<DepreForcastModel>> result = new AssetCardQueryController().cardDepreForcastData(param);
        assertTrue(result.isStatus(), result.getMessage());
        // Collectors.toMap throws IllegalStateException if two models share a card number.
        return result.getData().stream().collect(Collectors.toMap(DepreForcastModel::getNumber, model -> model));
    }

    private static List<Object> column(DepreForcastModel model, String key) {
        // BigDecimal values are normalized with stripTrailingZeros and toPlainString, so 3500.00
        // compares as "3500" and zero as "0"; other values pass through unchanged.
        return model.getPredictDatas().stream().map(data -> data.get(key)).map(v -> v instanceof BigDecimal
                ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v).collect(Collectors.toList());
    }

    @Test
    void forecastsEachCardPeriodByPeriod() {
        DepreForcastQueryParam param = param("FA01");
        param.setExtBaseField(Collections.singletonList("model"));
        // "nosuchfield" is not a card property, so the assertion below expects no such key on the
        // rows.
        param.setExtPredictField(Arrays.asList("originalval", "nosuchfield"));
        Map<String, DepreForcastModel> models = forecast(param);

        // With default options, FA01 yields two cards. C003 appears only once use status is
        // ignored, as the second test shows.
        assertEquals(2, models.size());
        DepreForcastModel printer = models.get("C002");
        assertEquals("行政部打印机", printer.getAssetName());
        assertEquals("D02", printer.getUsedeptNumber());
        assertEquals("F03", printer.getAssetcatNumber());
        assertEquals("CNY", printer.getCurrencyNumber());
        assertEquals("M404", printer.getExtBaseFieldMap().get("model"));
        assertEquals(Arrays.asList("202502", "202503", "202504", "202505"), column(printer, "periodNumber"));
        // The last remaining month takes the rounding remainder 103.34. Later months forecast
        // zero.
        assertEquals(Arrays.asList("103.33", "103.34", "0", "0"), column(printer, "predictdepre"));
        // The running total reaches 3500 and then stays there through the remaining months of the
        // window.
        assertEquals(Arrays.asList("3396.66", "3500", "3500", "3500"), column(printer, "prehisadddepreamt"));
        assertEquals("103.33", column(printer, "monthdepre").get(0));
        assertEquals("3600", column(printer, "originalval").get(0));
        assertFalse(printer.getPredictDatas().get(0).containsKey("nosuchfield"));
        assertEquals(Arrays.asList("188", "188", "188", "188"), column(models.get("C001"), "predictdepre"));
    }

    @Test
    void detailUseStatusAndFiltersShapeTheAnswer() {
        DepreForcastQueryParam param = param("FA01");
        // With detail off, rows are expected to lack monthdepre.
        param.setContainsDetail(false);
        assertFalse(forecast(param).get("C001").getPredictDatas().get(0).containsKey("monthdepre"));

        // Ignoring use status brings in C003, which forecasts 781.25 in each period of the window.
        param.setIgnoreUseStatus(true);
        DepreForcastModel idle = forecast(param).get("C003");
        assertEquals(Arrays.asList("781.25", "781.25", "781.25", "781.25"), column(idle, "predictdepre"));

        // ignoreUseStatus is still true here. The expression keeps C002 by its category and C003
        // by its number, which drops C001.
        param.setOtherFilters("assetcat.number = 'F03' or number = 'C003'");
        assertEquals(Arrays.asList("C002", "C003"), forecast(param).keySet().stream().sorted().collect(Collectors.toList()));

        // An unknown organization still succeeds, because forecast asserts status, but with no
        // cards.
        assertTrue(forecast(param("FA99")).isEmpty());
    }
}
