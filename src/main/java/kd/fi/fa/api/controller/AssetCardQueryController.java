/*
 * Serves the depreciation forecast query over asset cards. The endpoint copies the request
 * parameters into a flat map for FaCardListService.queryCardDepreForecast, which returns one row
 * per card per period. transMapToModel then groups those rows by card number into
 * DepreForcastModel objects. Each model takes its header fields from the group's first row and
 * gets its per-period forecast entries sorted by period. Any exception is logged and returned as a
 * failed result instead of being thrown to the caller.
 */
package kd.fi.fa.api.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.CollectionUtils;
import kd.fi.fa.api.bean.DepreForcastModel;
import kd.fi.fa.api.bean.DepreForcastQueryParam;
import kd.fi.fa.common.util.ThrowableHelper;
import kd.fi.fa.mservice.query.FaCardListServiceImpl;
import kd.fi.fa.service.FaCardListService;

/**
 * 提供资产卡片的查询API。 已支持： 1.折旧预测
 */
@ApiController(value = "/", desc = "资产卡片查询")
public class AssetCardQueryController {

    private static final Log logger = LogFactory.getLog(AssetCardQueryController.class);

    /**
     * Created once per controller instance and reused by every request this instance handles.
     */
    private FaCardListService cardListService = new FaCardListServiceImpl();

    /**
     * 折旧预测查询API，接口地址路径：/asset/query/depreForcast
     *
     * @param queryParam 查询参数
     * @return 返回消息体
     */
    @ApiPostMapping("/asset/query/depreForcast")
    public CustomApiResult<List<DepreForcastModel>> cardDepreForcastData(@ApiParam(value = "查询参数",
            required = true) DepreForcastQueryParam queryParam) {
        try {
            // The map keys are the names queryCardDepreForecast reads, so renaming one here
            // silently drops that filter.
            Map<String, Object> queryParaMap = new HashMap<>();
            queryParaMap.put("orgNumber", queryParam.getOrgNumber());
            queryParaMap.put("depreUseNumber", queryParam.getDepreUseNumber());
            queryParaMap.put("startPeriodNumber", queryParam.getStartPeriodNumber());
            queryParaMap.put("endPeriodNumber", queryParam.getEndPeriodNumber());
            queryParaMap.put("containsDetail", queryParam.isContainsDetail());
            queryParaMap.put("extBaseField", queryParam.getExtBaseField());
            queryParaMap.put("extPredictField", queryParam.getExtPredictField());
            queryParaMap.put("otherFilters", queryParam.getOtherFilters());
            queryParaMap.put("ignoreUseStatus", queryParam.isIgnoreUseStatus());

            // Each returned row is one card in one period and holds the keys read in
            // transMapToModel, such as number, periodnumber and predictdepre.
            List<Map<String, Object>> datas = cardListService.queryCardDepreForecast(queryParaMap);

            // 将哈希表按照number内容拆分成DepreForcastModel
            List<DepreForcastModel> modelList = this.transMapToModel(datas, queryParam.getExtPredictField(),
                    queryParam.isContainsDetail());

            return CustomApiResult.success(modelList);
        } catch (Exception e) {
            // Catching Exception turns every failure into a result with code "fail" and the
            // throwable text, so HTTP callers must check the result status rather than wait for an
            // error response.
            logger.error("折旧预测查询失败", e);
            return CustomApiResult.fail("fail", ThrowableHelper.toString(e));
        }
    }

    /**
     * 将数据转换为折旧预测对象
     */
    private List<DepreForcastModel> transMapToModel(List<Map<String, Object>> datas,
            List<String> extPredictField, boolean containsDetail) {
        // A null or empty service result gives an empty list, not a failure.
        if (CollectionUtils.isEmpty(datas)) {
            return Collections.emptyList();
        }

        // 按照number分组数据
        Map<Object, List<Map<String, Object>>> assetCardPredicts = datas.stream()
                .collect(Collectors.groupingBy(data -> data.get("number")));

        // 遍历并转换为模型
        List<DepreForcastModel> modelList = new ArrayList<>(assetCardPredicts.size());
        // The groups come from a HashMap, so the order of models in the response follows no rule.
        assetCardPredicts.forEach((number, periodCards) -> {
            DepreForcastModel model = new DepreForcastModel();
            model.setNumber(number.toString());

            // Header fields come from whichever row the service returned first for this card,
            // taken before the sort below.
            Map<String, Object> firstCard = periodCards.get(0);
            model.setAssetName(String.valueOf(firstCard.get("assetname")));
            Object usedeptNumber = firstCard.get("headusedeptnumber");
            Object usedeptName = firstCard.get("headusedeptname");
            // Null department values become empty strings, while the other header fields use
            // String.valueOf and so would show the text "null".
            model.setUsedeptNumber(usedeptNumber != null ? String.valueOf(usedeptNumber) : "");
            model.setUsedeptName(usedeptName != null ? String.valueOf(usedeptName) : "");
            model.setAssetcatNumber(String.valueOf(firstCard.get("usedeptnumber")));
            model.setAssetcatName(String.valueOf(firstCard.get("assetcatname")));
            model.setCurrencyName(String.valueOf(firstCard.get("currencyname")));
            model.setCurrencyNumber(String.valueOf(firstCard.get("currencynumber")));
            model.setExtBaseFieldMap((Map<String, Object>)firstCard.get("extBaseFieldMap"));

            // 排序：按期间从小到大
            periodCards.sort(Comparator.comparing(period -> (Comparable) period.get("periodnumber")));

            List<Map<String, Object>> periodDatas = new ArrayList<>(periodCards.size());
            for (Map<String, Object> periodCard : periodCards) {
                model.setAssetcatNumber(String.valueOf(periodCard.get("assetcatnumber")));
                Map<String, Object> extPredictMap = new HashMap<>();
                extPredictMap.put("periodNumber", periodCard.get("periodnumber"));
                extPredictMap.put("predictdepre", periodCard.get("predictdepre"));
                // containsDetail为true时，需要返回月折旧和预估累计折旧
                if (containsDetail) {
                    extPredictMap.put("monthdepre", periodCard.get("monthdepre"));
                    extPredictMap.put("prehisadddepreamt", periodCard.get("prehisadddepreamt"));
                }
                // 拓展字段
                for (String extKey : extPredictField) {
                    if (periodCard.containsKey(extKey)) {
                        extPredictMap.put(extKey, periodCard.get(extKey));
                    }
                }
                periodDatas.add(extPredictMap);
            }
            model.setPredictDatas(periodDatas);
            modelList.add(model);
        });
        return modelList;
    }
}
