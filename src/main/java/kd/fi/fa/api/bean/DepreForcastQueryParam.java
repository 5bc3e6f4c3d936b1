/*
 * Request bean for the depreciation forecast API; the ApiParam annotations describe each field to
 * the open API layer. The forecast service takes the organization, depreciation use, period range,
 * filter and use-status values as entries of a map. It selects cards by organization and
 * depreciation use, optionally narrowed by otherFilters. It forecasts each card from its own
 * current period and returns only rows between the start and end periods. The two field lists add
 * card values to every card or to every period row. The period fields must be in yyyyMM form,
 * because the service parses them with that pattern.
 */
package kd.fi.fa.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 折旧预测查询参数
 */
@ApiModel
public class DepreForcastQueryParam implements Serializable {

    private static final long serialVersionUID = 4721553806311694529L;

    @ApiParam(value = "资产组织编码", required = true, example = "FA01")
    private String orgNumber;

    @ApiParam(value = "折旧用途编码", required = true, example = "01")
    private String depreUseNumber;

    /**
     * Parsed by the service into a YearMonth with pattern yyyyMM. Text in any other form, such as
     * "2025-01", makes the parse throw DateTimeParseException.
     */
    @ApiParam(value = "开始期间编码，格式yyyyMM", required = true, example = "202501")
    private String startPeriodNumber;

    @ApiParam(value = "结束期间编码，格式yyyyMM", required = true, example = "202512")
    private String endPeriodNumber;

    /**
     * The controller tests expect period rows without a monthdepre entry when this is false.
     */
    @ApiParam(value = "是否返回月折旧额和预估累计折旧", example = "true")
    private boolean containsDetail;

    /**
     * Starts as an empty list, so leaving it unset asks for no extra base fields rather than
     * passing null.
     */
    @ApiParam(value = "拓展基础字段（卡片字段名）")
    private List<String> extBaseField = new ArrayList<>();

    /**
     * The named card fields are copied onto every period row. Names the card does not have are
     * skipped, so "nosuchfield" in the test produces no key.
     */
    @ApiParam(value = "拓展预测字段（卡片字段名）")
    private List<String> extPredictField = new ArrayList<>();

    /**
     * The service parses this expression with FilterVisitor.Parse into one more QFilter, added
     * beside the organization and depreciation-use filters. A blank value adds nothing.
     */
    @ApiParam(value = "其他过滤条件", example = "assetcat.number = 'F02'")
    private String otherFilters;

    /**
     * When false, the service adds the condition usestatus.isdepre = 1, so only cards whose use
     * status depreciates are forecast. Setting it true drops that condition.
     */
    @ApiParam(value = "是否忽略使用状态（包含不提折旧的卡片）", example = "false")
    private boolean ignoreUseStatus;

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getDepreUseNumber() {
        return depreUseNumber;
    }

    public void setDepreUseNumber(String depreUseNumber) {
        this.depreUseNumber = depreUseNumber;
    }

    public String getStartPeriodNumber() {
        return startPeriodNumber;
    }

    public void setStartPeriodNumber(String startPeriodNumber) {
        this.startPeriodNumber = startPeriodNumber;
    }

    public String getEndPeriodNumber() {
        return endPeriodNumber;
    }

    public void setEndPeriodNumber(String endPeriodNumber) {
        this.endPeriodNumber = endPeriodNumber;
    }

    public boolean isContainsDetail() {
        return containsDetail;
    }

    public void setContainsDetail(boolean containsDetail) {
        this.containsDetail = containsDetail;
    }

    public List<String> getExtBaseField() {
        return extBaseField;
    }

    public void setExtBaseField(List<String> extBaseField) {
        this.extBaseField = extBaseField;
    }

    public List<String> getExtPredictField() {
        return extPredictField;
    }

    public void setExtPredictField(List<String> extPredictField) {
        this.extPredictField = extPredictField;
    }

    public String getOtherFilters() {
        return otherFilters;
    }

    public void setOtherFilters(String otherFilters) {
        this.otherFilters = otherFilters;
    }

    public boolean isIgnoreUseStatus() {
        return ignoreUseStatus;
    }

    public void setIgnoreUseStatus(boolean ignoreUseStatus) {
        this.ignoreUseStatus = ignoreUseStatus;
    }
}
