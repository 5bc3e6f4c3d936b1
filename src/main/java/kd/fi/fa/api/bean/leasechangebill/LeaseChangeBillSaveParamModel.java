/*
 * Request body for the lease change save endpoint: it carries the identifying fields of the change
 * bill and the original contract, the optional asset attributes that may be changed, and a list of
 * payment rule rows. LeaseChangeBillController passes the whole object to
 * LeaseChangeBillApiHelper, which validates it and uses it to build the backup contract and the
 * change bill. The class holds values only. Dates stay as strings, and nothing here parses, checks
 * or defaults a field.
 */
package kd.fi.fa.api.bean.leasechangebill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class LeaseChangeBillSaveParamModel implements Serializable {

    private static final long serialVersionUID = 2597303781931338933L;

    /**
     * The four fields flagged required=true (bill number, organization code, original contract
     * code and effective date) are only declared mandatory in the API metadata; this class still
     * accepts null for them.
     */
    @ApiParam(value = "单据编号", required = true)
    private String billNo;

    @ApiParam(value = "资产组织编码", required = true)
    private String orgNumber;

    @ApiParam(value = "原合同编码", required = true)
    private String leaseContractNumber;

    /**
     * Unlike leaseEndDate, this annotation gives no date format, so the expected layout depends on
     * the parsing code that consumes the string.
     */
    @ApiParam(value = "变更生效日", required = true)
    private String effectiveDate;

    @ApiParam("备注")
    private String remark;

    /**
     * The fields marked as changeable items are all optional; a null value can stand for "not
     * sent", distinct from an empty string.
     */
    @ApiParam(value = "可变更项：资产类别编码", example = "F02")
    private String assetCatNumber;

    @ApiParam(value = "可变更项：租赁结束日，格式yyyy-MM-dd", example = "2027-12-31")
    private String leaseEndDate;

    @ApiParam(value = "可变更项：资产名称", example = "办公楼租赁")
    private String assetName;

    @ApiParam(value = "可变更项：出租方编码", example = "S001")
    private String leaserNumber;

    @ApiParam(value = "可变更项：存放地点编码", example = "P001")
    private String storePlaceNumber;

    /**
     * BigDecimal keeps the decimal value as sent, without binary floating-point rounding.
     */
    @ApiParam(value = "可变更项：数量", example = "1")
    private BigDecimal assetAmount;

    @ApiParam(value = "可变更项：计量单位编码", example = "tai")
    private String unitNumber;

    /**
     * The example gives the annual rate as 5.5, while the tax rate example in PayRuleEntryModel is
     * 0.06; neither class converts between scales.
     */
    @ApiParam(value = "可变更项：年折现率", example = "5.5")
    private BigDecimal discountRate;

    /**
     * Each element is one PayRuleEntryModel row; the list may be null or empty.
     */
    @ApiParam(value = "付款规则分录")
    private List<PayRuleEntryModel> payRules;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getLeaseContractNumber() {
        return leaseContractNumber;
    }

    public void setLeaseContractNumber(String leaseContractNumber) {
        this.leaseContractNumber = leaseContractNumber;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAssetCatNumber() {
        return assetCatNumber;
    }

    public void setAssetCatNumber(String assetCatNumber) {
        this.assetCatNumber = assetCatNumber;
    }

    public String getLeaseEndDate() {
        return leaseEndDate;
    }

    public void setLeaseEndDate(String leaseEndDate) {
        this.leaseEndDate = leaseEndDate;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getLeaserNumber() {
        return leaserNumber;
    }

    public void setLeaserNumber(String leaserNumber) {
        this.leaserNumber = leaserNumber;
    }

    public String getStorePlaceNumber() {
        return storePlaceNumber;
    }

    public void setStorePlaceNumber(String storePlaceNumber) {
        this.storePlaceNumber = storePlaceNumber;
    }

    public BigDecimal getAssetAmount() {
        return assetAmount;
    }

    public void setAssetAmount(BigDecimal assetAmount) {
        this.assetAmount = assetAmount;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public List<PayRuleEntryModel> getPayRules() {
        return payRules;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list, or to the list
     * returned by getPayRules, are seen through this object.
     */
    public void setPayRules(List<PayRuleEntryModel> payRules) {
        this.payRules = payRules;
    }

}
