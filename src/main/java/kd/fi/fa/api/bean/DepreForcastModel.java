/*
 * A serializable result bean for a depreciation forecast. It holds one asset card's number, asset
 * name, using department, asset category and currency, each as a number and a name. It also holds
 * a map of extra card field values and a list of per-period forecast rows. It has no logic:
 * callers fill it through the setters and read it through the getters. The controller tests
 * collect results into a map keyed by the card number.
 */
package kd.fi.fa.api.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 折旧预测结果：一张卡片及其各期间的预测数据
 */
public class DepreForcastModel implements Serializable {

    private static final long serialVersionUID = 6019488727331985410L;

    /**
     * Card number. The controller tests use it as the map key when collecting results with
     * Collectors.toMap, which throws on a duplicate key, so each model in one answer is expected
     * to carry a distinct number.
     */
    private String number;
    private String assetName;
    private String usedeptNumber;
    private String usedeptName;
    private String assetcatNumber;
    private String assetcatName;
    private String currencyNumber;
    private String currencyName;
    /**
     * Keyed by card field name. In the tests, asking for extBaseField "model" puts the card's
     * value, "M404" for card C002, under the key "model".
     */
    private Map<String, Object> extBaseFieldMap;
    /**
     * 各期间预测数据，按期间从小到大
     */
    private List<Map<String, Object>> predictDatas;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getUsedeptNumber() {
        return usedeptNumber;
    }

    public void setUsedeptNumber(String usedeptNumber) {
        this.usedeptNumber = usedeptNumber;
    }

    public String getUsedeptName() {
        return usedeptName;
    }

    public void setUsedeptName(String usedeptName) {
        this.usedeptName = usedeptName;
    }

    public String getAssetcatNumber() {
        return assetcatNumber;
    }

    public void setAssetcatNumber(String assetcatNumber) {
        this.assetcatNumber = assetcatNumber;
    }

    public String getAssetcatName() {
        return assetcatName;
    }

    public void setAssetcatName(String assetcatName) {
        this.assetcatName = assetcatName;
    }

    public String getCurrencyNumber() {
        return currencyNumber;
    }

    public void setCurrencyNumber(String currencyNumber) {
        this.currencyNumber = currencyNumber;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public Map<String, Object> getExtBaseFieldMap() {
        return extBaseFieldMap;
    }

    public void setExtBaseFieldMap(Map<String, Object> extBaseFieldMap) {
        this.extBaseFieldMap = extBaseFieldMap;
    }

    /**
     * In the tests each row carries keys such as predictdepre, monthdepre and prehisadddepreamt.
     * All rows of one model belong to the same card.
     */
    public List<Map<String, Object>> getPredictDatas() {
        return predictDatas;
    }

    public void setPredictDatas(List<Map<String, Object>> predictDatas) {
        this.predictDatas = predictDatas;
    }
}
