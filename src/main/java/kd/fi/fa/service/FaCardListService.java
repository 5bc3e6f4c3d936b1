package kd.fi.fa.service;

import java.util.List;
import java.util.Map;

/**
 * 资产卡片列表服务
 */
public interface FaCardListService {

    /**
     * 折旧预测：每张卡片每个期间一行
     *
     * @param param orgNumber、depreUseNumber、startPeriodNumber、endPeriodNumber、containsDetail、extBaseField、
     *              extPredictField、otherFilters、ignoreUseStatus
     */
    List<Map<String, Object>> queryCardDepreForecast(Map<String, Object> param);
}
