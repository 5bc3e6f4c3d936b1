/*
 * One payment rule row of a lease change request, nested in
 * LeaseChangeBillSaveParamModel.payRules. Like its parent it only carries values: dates are
 * yyyy-MM-dd strings, and amounts are BigDecimal. Boxed Integer and Boolean fields let an omitted
 * value stay null instead of becoming 0 or false.
 */
package kd.fi.fa.api.bean.leasechangebill;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class PayRuleEntryModel implements Serializable {

    private static final long serialVersionUID = 2877244643306808254L;

    @ApiParam(value = "付款项目编码", example = "PI001")
    private String payItemNumber;

    /**
     * Declared as a string even though the example is numeric, so no numeric range is enforced
     * here.
     */
    @ApiParam(value = "频率", example = "1")
    private String frequency;

    @ApiParam(value = "受益期_起，格式yyyy-MM-dd", example = "2025-06-01")
    private String startDate;

    @ApiParam(value = "受益期_止，格式yyyy-MM-dd", example = "2027-12-31")
    private String endDate;

    /**
     * Integer rather than int, so a missing value stays null instead of defaulting to day 0.
     */
    @ApiParam(value = "第几天支付", example = "1")
    private Integer relativePayDate;

    @ApiParam(value = "发票类型", example = "01")
    private String invoiceType;

    /**
     * Boolean rather than boolean, so null (not sent) stays distinct from false.
     */
    @ApiParam(value = "可抵扣", example = "true")
    private Boolean deductible;

    @ApiParam(value = "税率", example = "0.06")
    private BigDecimal taxRate;

    /**
     * The examples fit tax = amount − amount / (1 + rate): 10000.00 / 1.06 ≈ 9433.96, leaving
     * 566.04 of tax. This class neither computes nor checks that relation, so a caller may send
     * amount and tax that disagree.
     */
    @ApiParam(value = "含税金额", example = "10000.00")
    private BigDecimal amount;

    @ApiParam(value = "税额", example = "566.04")
    private BigDecimal tax;

    public String getPayItemNumber() {
        return payItemNumber;
    }

    public void setPayItemNumber(String payItemNumber) {
        this.payItemNumber = payItemNumber;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getRelativePayDate() {
        return relativePayDate;
    }

    public void setRelativePayDate(Integer relativePayDate) {
        this.relativePayDate = relativePayDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public Boolean getDeductible() {
        return deductible;
    }

    public void setDeductible(Boolean deductible) {
        this.deductible = deductible;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

}
