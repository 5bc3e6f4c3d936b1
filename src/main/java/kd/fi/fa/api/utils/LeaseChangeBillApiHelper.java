/*
 * Turns an API request for a lease change into two persisted records: a backup copy of the
 * original lease contract carrying the requested new values, and a lease change bill that points
 * to both contracts. The expected call order is validateParamModel, then getLeaseContract, then
 * buildAndSaveBakContract, then buildChangeBill with the returned backup and key list, and finally
 * executeSave; validate4Submit wraps the shared submit checks. The change-item key list links
 * these steps. Each field written to the backup adds its key, and those keys later drive
 * recalculation of derived fields and the bill's change-item entries. Every lookup or parse
 * failure is raised as a KDBizException, and a failed bill save deletes the already-saved backup.
 */
package kd.fi.fa.api.utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.fa.api.bean.leasechangebill.LeaseChangeBillSaveParamModel;
import kd.fi.fa.api.bean.leasechangebill.PayRuleEntryModel;
import kd.fi.fa.business.calc.DynamicObjectWrapper;
import kd.fi.fa.business.enums.lease.LeaseContractBizStatus;
import kd.fi.fa.business.lease.LeaseContractCal;
import kd.fi.fa.business.lease.utils.LeaseChangeUtil;
import kd.fi.fa.business.validator.lease.LeaseChangeBillValidator;
import kd.fi.fa.common.util.DateUtil;

/**
 * 租赁变更单API辅助类
 */
public class LeaseChangeBillApiHelper {

    // ==================== 参数校验 ====================

    public static void validateParamModel(LeaseChangeBillSaveParamModel paramModel) {
        // Checks run in a fixed order and stop at the first failure, so a request missing several
        // fields reports only the earliest one, always with error code 400.
        if (paramModel == null) {
            throw new KDBizException(new ErrorCode("400",
                    ResManager.loadKDString("参数列表为空", "LeaseChangeBillApiHelper_0", "fi-fa-webapi", new Object[0])));
        }
        if (StringUtils.isBlank(paramModel.getBillNo())) {
            throw new KDBizException(new ErrorCode("400",
                    ResManager.loadKDString("变更单号为空", "LeaseChangeBillApiHelper_1", "fi-fa-webapi", new Object[0])));
        }
        if (StringUtils.isBlank(paramModel.getOrgNumber())) {
            throw new KDBizException(new ErrorCode("400",
                    ResManager.loadKDString("资产组织编码为空", "LeaseChangeBillApiHelper_2", "fi-fa-webapi", new Object[0])));
        }
        if (StringUtils.isBlank(paramModel.getLeaseContractNumber())) {
            throw new KDBizException(new ErrorCode("400",
                    ResManager.loadKDString("原合同编码为空", "LeaseChangeBillApiHelper_3", "fi-fa-webapi", new Object[0])));
        }
        // Only presence is checked here; the date's format is parsed in buildChangeBill, which
        // runs after the backup contract has already been saved.
        if (StringUtils.isBlank(paramModel.getEffectiveDate())) {
            throw new KDBizException(new ErrorCode("400",
                    ResManager.loadKDString("变更生效日为空", "LeaseChangeBillApiHelper_4", "fi-fa-webapi", new Object[0])));
        }
    }

    // ==================== 合同加载 ====================

    public static DynamicObject getLeaseContract(String leaseContractNumber, String orgNumber) {
        // The contract is matched on organization number and contract number together, and isbak =
        // 0 limits the match to rows not flagged as backups.
        QFilter orgFilter = new QFilter("org.number", "=", orgNumber);
        QFilter numberFilter = new QFilter("number", "=", leaseContractNumber);
        QFilter isBakFilter  = new QFilter("isbak", "=", "0");

        DynamicObject leaseContract = BusinessDataServiceHelper.loadSingleFromCache(
                "fa_lease_contract", new QFilter[] { orgFilter, numberFilter, isBakFilter });
        if (leaseContract == null) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("未找到与录入编码对应的租赁合同：%s。", "LeaseChangeBillApiHelper_5", "fi-fa-webapi", new Object[0]),
                    leaseContractNumber));
        }

        String bizStatus = leaseContract.getString("bizstatus");
        // Only a contract whose bizstatus equals the name of LeaseContractBizStatus.A may be
        // changed; any other value, including null, is rejected because equals on the constant's
        // name never matches null.
        if (!LeaseContractBizStatus.A.name().equals(bizStatus)) {
            throw new KDBizException(ResManager.loadKDString(
                    "合同业务状态不是“正常”，请先完成相关业务后再变更。",
                    "LeaseChangeBillApiHelper_6", "fi-fa-webapi", new Object[0]));
        }

        return leaseContract;
    }

    // ==================== 变更备份合同构建 ====================

    /**
     * 构建并保存变更备份合同
     *
     * @param oriContract 原合同数据对象
     * @param paramModel  解析后的请求参数模型
     * @return BakContractResult 封装备份合同及变更项列表
     */
    public static BakContractResult buildAndSaveBakContract(DynamicObject oriContract,
                                                             LeaseChangeBillSaveParamModel paramModel) {
        // The backup is derived from the original by LeaseChangeUtil, and all request values are
        // then written onto this copy, never onto oriContract.
        DynamicObject bakContract = LeaseChangeUtil.buildChangeBakContract(oriContract);

        /* ❶ 变更请求参数优先于原合同 */
        List<String> changeItems = new ArrayList<>(8);
        setChangeFieldValues(bakContract, paramModel, changeItems);

        // Pay rules are replaced only when at least one rule is sent; a null or empty list leaves
        // the backup's copied pay-rule rows untouched and adds no key.
        if (paramModel.getPayRules() != null && !paramModel.getPayRules().isEmpty()) {
            changeItems.add("payruleentryentity");
            processPayRuleEntry(bakContract, oriContract, paramModel.getPayRules());
        }

        /* ❷ 自动计算字段 */
        fillAutoCalFields(bakContract, changeItems);

        // Recalculation happens before this save so the stored backup already holds the derived
        // fields; because the backup is persisted before any bill exists, executeSave deletes it
        // if the bill save fails.
        SaveServiceHelper.save(new DynamicObject[] { bakContract });
        return new BakContractResult(bakContract, changeItems);
    }

    /** 写入变更字段值 */
    private static void setChangeFieldValues(DynamicObject bakContract, LeaseChangeBillSaveParamModel paramModel,
                                              List<String> changeItems) {
        // assetcat 资产类别
        if (StringUtils.isNotBlank(paramModel.getAssetCatNumber())) {
            // Every block follows one rule: a blank or null request value means unchanged, so
            // neither the field nor its key is touched. A present value appends the key and
            // overwrites the backup field, and base-data codes are resolved through loadBaseData,
            // which throws after the key has already been appended.
            changeItems.add("assetcat");
            DynamicObject assetCat = loadBaseData("fa_assetcategory", paramModel.getAssetCatNumber());
            bakContract.set("assetcat", assetCat);
        }

        // assetname 资产名称
        if (StringUtils.isNotBlank(paramModel.getAssetName())) {
            changeItems.add("assetname");
            bakContract.set("assetname", paramModel.getAssetName());
        }

        // leaseenddate 租赁结束日
        if (StringUtils.isNotBlank(paramModel.getLeaseEndDate())) {
            changeItems.add("leaseenddate");
            String fieldDesc = ResManager.loadKDString("租赁结束日", "LeaseChangeBillApiHelper_7", "fi-fa-webapi", new Object[0]);
            // The end date must match DateUtil's short date pattern; a mismatch becomes a 400
            // error naming this field.
            bakContract.set("leaseenddate", parseDate(paramModel.getLeaseEndDate(), fieldDesc));
        }

        // leaser 出租人编码
        if (StringUtils.isNotBlank(paramModel.getLeaserNumber())) {
            changeItems.add("leaser");
            DynamicObject leaser = loadBaseData("bd_supplier", paramModel.getLeaserNumber());
            bakContract.set("leaser", leaser);
        }

        // storeplace 存放地点编码
        if (StringUtils.isNotBlank(paramModel.getStorePlaceNumber())) {
            changeItems.add("storeplace");
            DynamicObject storePlace = loadBaseData("fa_storeplace", paramModel.getStorePlaceNumber());
            bakContract.set("storeplace", storePlace);
        }

        // assetamount 资产数量
        if (paramModel.getAssetAmount() != null) {
            // Quantity and discount rate use null checks rather than blank checks, so an explicit
            // zero still counts as a change.
            changeItems.add("assetamount");
            bakContract.set("assetamount", paramModel.getAssetAmount());
        }

        // unit 计量单位编码
        if (StringUtils.isNotBlank(paramModel.getUnitNumber())) {
            changeItems.add("unit");
            DynamicObject unit = loadBaseData("bd_measureunits", paramModel.getUnitNumber());
            bakContract.set("unit", unit);
        }

        // discountrate 折现率
        if (paramModel.getDiscountRate() != null) {
            changeItems.add("discountrate");
            bakContract.set("discountrate", paramModel.getDiscountRate());
        }
    }

    /** 通过 number 查找基础数据，找不到抛异常 */
    private static DynamicObject loadBaseData(String entityName, String number) {
        // Lookup filters by number alone, with no organization condition. The error names both the
        // code and the entity key, for example an unknown supplier code together with bd_supplier.
        QFilter qNumber = new QFilter("number", "=", number);
        DynamicObject baseData = BusinessDataServiceHelper.loadSingleFromCache(entityName, qNumber.toArray());
        if (baseData == null) {
            throw new KDBizException(new ErrorCode("400",
                    String.format(ResManager.loadKDString("未找到编码为[%1s]的基础资料[%2s]", 
                    "LeaseChangeBillApiHelper_9", "fi-fa-webapi", new Object[0]), number, entityName)));
        }
        return baseData;
    }

    /** 回显付款点并填充付款规则明细 */
    private static void processPayRuleEntry(DynamicObject bakContract, DynamicObject oriContract,
                                             List<PayRuleEntryModel> payRules) {
        // ① 记录原合同各行 seq→paypoint
        DynamicObjectCollection oriEntry = oriContract.getDynamicObjectCollection("payruleentryentity");
        // Maps each original row's seq to its paypoint so a rebuilt row can keep the payment point
        // of the row at the same position; a blank paypoint is stored as A, and if seq values
        // repeat, the later row wins.
        Map<Integer, String> paypointMap = new HashMap<>(oriEntry.size());
        for (DynamicObject row : oriEntry) {
            int seq = row.getInt("seq");
            String paypoint = row.getString("paypoint");
            paypointMap.put(seq, StringUtils.isNotBlank(paypoint) ? paypoint : "A");
        }

        // ② 清空并重建
        DynamicObjectCollection bakEntry = bakContract.getDynamicObjectCollection("payruleentryentity");
        DynamicObjectType entryType = bakEntry.getDynamicObjectType();
        // The row type is read before clearing so new rows share the entry's own type. All copied
        // rows are then dropped, making the request list a full replacement rather than a merge.
        bakEntry.clear();

        // Rows are renumbered from 1 in request order. For example, three rules become seq 1, 2
        // and 3, and row 3 takes the paypoint of original seq 3, or A if the original had only two
        // rows.
        int seq = 1;
        for (PayRuleEntryModel rule : payRules) {
            DynamicObject newRow = new DynamicObject(entryType);
            newRow.set("seq", seq);

            // 付款项目编码
            if (StringUtils.isNotBlank(rule.getPayItemNumber())) {
                DynamicObject payItem = loadBaseData("fa_payment_item", rule.getPayItemNumber());
                newRow.set("rule_payitem", payItem);
            }

            // 付款频率
            if (StringUtils.isNotBlank(rule.getFrequency())) {
                newRow.set("frequency", rule.getFrequency());
            }

            // 受益期起
            if (StringUtils.isNotBlank(rule.getStartDate())) {
                newRow.set("rule_startdate", parseDate(rule.getStartDate(),
                        ResManager.loadKDString("付款规则受益期起", "LeaseChangeBillApiHelper_10", "fi-fa-webapi", new Object[0])));
            }

            // 受益期止
            if (StringUtils.isNotBlank(rule.getEndDate())) {
                newRow.set("rule_enddate", parseDate(rule.getEndDate(),
                        ResManager.loadKDString("付款规则受益期止", "LeaseChangeBillApiHelper_11", "fi-fa-webapi", new Object[0])));
            }

            // 相对付款日
            if (rule.getRelativePayDate() != null) {
                newRow.set("relativepaydate", rule.getRelativePayDate());
            }

            // 发票类型
            if (StringUtils.isNotBlank(rule.getInvoiceType())) {
                newRow.set("rule_invoicetype", rule.getInvoiceType());
            }

            // 可抵扣（"是"/"否"）
            if (rule.getDeductible() != null) {
                // The boolean is stored as the localized yes or no text, not as a boolean, so the
                // stored value comes from the loaded resource strings.
                String deductible = ResManager.loadKDString("是", "LeaseChangeBillApiHelper_12","fi-fa-webapi", new Object[0]);
                String notDeductible = ResManager.loadKDString("否", "LeaseChangeBillApiHelper_13", "fi-fa-webapi", new Object[0]);
                newRow.set("rule_deductible", rule.getDeductible() ? deductible : notDeductible);
            }

            // 税率
            if (rule.getTaxRate() != null) {
                newRow.set("rule_taxrate", rule.getTaxRate());
            }

            // 金额
            if (rule.getAmount() != null) {
                newRow.set("amount", rule.getAmount());
            }

            // 税额
            if (rule.getTax() != null) {
                newRow.set("rule_tax", rule.getTax());
            }

            // 付款点回显
            newRow.set("paypoint", paypointMap.getOrDefault(seq, "A"));

            // The row is added before seq increments, so each row's seq equals its position in the
            // rebuilt entry.
            bakEntry.add(newRow);
            seq++;
        }
    }

    /** 自动计算字段 */
    private static void fillAutoCalFields(DynamicObject bakContract, List<String> changeItems) {
        // Only the inputs that changed are recalculated. A new end date refreshes lease months,
        // depreciation months and the exemption flag, and a new discount rate refreshes the daily
        // rate. Other changes, including pay rules, trigger nothing here.
        DynamicObjectWrapper wrapper = new DynamicObjectWrapper(bakContract);
        if (changeItems.contains("leaseenddate")) {
            LeaseContractCal.setLeaseMonths(wrapper);
            LeaseContractCal.setDepreMonths(wrapper);
            LeaseContractCal.setIsExempt(wrapper);
        }
        if (changeItems.contains("discountrate")) {
            LeaseContractCal.setDailyDiscountRate(wrapper);
        }
    }

    // ==================== 变更单构建 ====================

    public static DynamicObject buildChangeBill(LeaseChangeBillSaveParamModel paramModel,
                                                  DynamicObject oriContract,
                                                  DynamicObject bakContract,
                                                  List<String> changeItems) {
        // The bill is built in memory only, with billstatus and pushstatus starting at A; it is
        // persisted later by executeSave.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fa_lease_change_bill");
        bill.set("billstatus", "A");
        bill.set("pushstatus", "A");
        bill.set("creator", UserServiceHelper.getCurrentUserId());
        bill.set("billno", paramModel.getBillNo());
        // The organization is taken from the original contract, not looked up again from the
        // request's org number.
        DynamicObject org = oriContract.getDynamicObject("org");
        bill.set("org", org);
        bill.set("leasecontract", oriContract);

        // 变更日期
        bill.set("effectivedate", parseDate(paramModel.getEffectiveDate(),
                ResManager.loadKDString("变更生效日", "LeaseChangeBillApiHelper_14", "fi-fa-webapi", new Object[0])));

        bill.set("changebakcontract", bakContract);

        // 备注
        if (StringUtils.isNotBlank(paramModel.getRemark())) {
            bill.set("remark", paramModel.getRemark());
        }

        // 变更项目分录
        buildChangeItemsEntry(bill, changeItems);

        // Called last, once org, contract, effective date and change-item entries are all on the
        // bill.
        LeaseChangeUtil.updateAcctOrg(bill);
        return bill;
    }

    /** 构建变更项目分录（changeitems） */
    private static void buildChangeItemsEntry(DynamicObject bill, List<String> changeItems) {
        // One query loads every configured change item whose number is among the collected keys
        // and whose topic is fa_lease_contract; the results are then indexed by number for the
        // loop below.
        QFilter qNumber = new QFilter("number", "in", changeItems);
        QFilter qTopic  = new QFilter("topic", "=", "fa_lease_contract");
        Map<Object, DynamicObject> itemMap = BusinessDataServiceHelper.loadFromCache(
                "fa_change_item", new QFilter[] { qNumber, qTopic });

        Map<String, DynamicObject> numberMap = new HashMap<>(itemMap.size());
        for (DynamicObject item : itemMap.values()) {
            numberMap.put(item.getString("number"), item);
        }

        DynamicObjectCollection entryCol = bill.getDynamicObjectCollection("changeitems");
        DynamicObjectType entryType = entryCol.getDynamicObjectType();

        // Entries follow the order of changeItems. Any key without a configured change item aborts
        // the whole bill with a 400 error naming that key; for example, changing only discountrate
        // needs a fa_change_item numbered discountrate with topic fa_lease_contract.
        for (String itemNumber : changeItems) {
            DynamicObject changeItem = numberMap.get(itemNumber);
            if (changeItem == null) {
                throw new KDBizException(new ErrorCode("400",
                        String.format(ResManager.loadKDString(
                                "根据字段[%s]未找到对应可变更项目，请配置对应可变更项目",
                                "LeaseChangeBillApiHelper_15", "fi-fa-webapi", new Object[0]), itemNumber)));
            }
            DynamicObject entryRow = new DynamicObject(entryType);
            entryRow.set("fbasedataid", changeItem);
            // Both the referenced object and its id are set on the entry row.
            entryRow.set("fbasedataid_id", changeItem.getLong("id"));
            entryCol.add(entryRow);
        }
    }

    // ==================== 保存执行 ====================

    public static DynamicObject executeSave(DynamicObject changeBill, DynamicObject bakContract) {
        // Runs the save operation of fa_lease_change_bill on the single bill with default options,
        // and reports the result through OperationResult.
        OperateOption option = OperateOption.create();
        OperationResult opResult = OperationServiceHelper.executeOperate(
                "save", "fa_lease_change_bill",
                new DynamicObject[] { changeBill }, option);

        if (!opResult.isSuccess()) {
            // On failure, the backup contract saved earlier is deleted first. Then every error and
            // validation message is joined with a semicolon into one 500 error.
            DeleteServiceHelper.delete(bakContract.getDynamicObjectType(),
                    new DynamicObject[] { bakContract });
            String errorMsg = opResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getMessage)
                    .collect(Collectors.joining("; "));
            throw new KDBizException(new ErrorCode("500",
                    String.format(ResManager.loadKDString("变更单保存失败: %s", 
                    "LeaseChangeBillApiHelper_16", "fi-fa-webapi", new Object[0]), errorMsg)));
        }
        // On success, the same in-memory bill instance is returned to the caller.
        return changeBill;
    }

    // ==================== 提交校验 ====================

    public static void validate4Submit(DynamicObject bill, DynamicObject aftContract, DynamicObject oriLeaseContract) {
        // Submit rules come from LeaseChangeBillValidator. Its messages are concatenated with no
        // separator and raised with the same 500 save-failure text that executeSave uses.
        List<String> errorInfo = LeaseChangeBillValidator.validate4Submit(
                bill, aftContract, oriLeaseContract);
        if (!errorInfo.isEmpty()) {
            String errorMsg = String.join("", errorInfo);
            throw new KDBizException(new ErrorCode("500",
                    String.format(ResManager.loadKDString("变更单保存失败: %s", 
                    "LeaseChangeBillApiHelper_16", "fi-fa-webapi", new Object[0]), errorMsg)));
        }
    }

    // ==================== 工具方法 ====================

    private static Date parseDate(String dateStr, String fieldDesc) {
        try {
            // A parse failure becomes a 400 error that names the field and echoes the raw input,
            // so callers see which date was rejected.
            return DateUtil.getShortDate().parse(dateStr);
        } catch (ParseException e) {
            throw new KDBizException(new ErrorCode("400",
                    String.format(ResManager.loadKDString(
                            "%1s日期格式错误：%2s", 
                            "LeaseChangeBillApiHelper_17", "fi-fa-webapi", new Object[0]), fieldDesc, dateStr)));
        }
    }

    /**
     * 备份合同构建结果封装
     */
    public static class BakContractResult {
        /**
         * Pairs the saved backup with the change-item keys so buildChangeBill receives both. The
         * list is the same instance filled during buildAndSaveBakContract.
         */
        private final DynamicObject bakContract;
        private final List<String>  changeItems;

        public BakContractResult(DynamicObject bakContract, List<String> changeItems) {
            this.bakContract = bakContract;
            this.changeItems = changeItems;
        }

        public DynamicObject getBakContract() {
            return bakContract;
        }

        public List<String> getChangeItems() {
            return changeItems;
        }
    }
}
