/*
 * Checks a batch of early-termination rows before they are applied. It loads the named original
 * contracts (not backups) and the named change modes with one query each. Each row is then checked
 * in order, and every problem adds a message that starts with the row's 1-based number. Contract
 * checks cover existence, repeats within the request, normal status, a pending partial-termination
 * bill and a termination date inside the term. The change-mode and renewal-date checks run even
 * when the contract is not found. The map of pending bills is supplied by the caller and is only
 * read here.
 */
package kd.fi.fa.business.validator.lease;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fa.business.enums.lease.LeaseContractBizStatus;
import kd.fi.fa.business.model.LeaseTerminationParam;

/**
 * 租赁提前终止校验
 */
public class TerminationValidator {

    private final List<LeaseTerminationParam> params;
    /**
     * 租赁合同ID → 未下推的部分终止单单号
     */
    private final Map<Long, String> notPushedLeaseContract;

    public TerminationValidator(List<LeaseTerminationParam> params, Map<Long, String> notPushedLeaseContract) {
        this.params = params;
        this.notPushedLeaseContract = notPushedLeaseContract;
    }

    /**
     * 每个问题一条提示，所有行都可以终止时返回空列表
     */
    public List<String> validate() {
        // A set removes repeated ids before querying, while the loop below still walks every row.
        Set<Long> contractIds = params.stream().map(LeaseTerminationParam::getContractId).collect(Collectors.toSet());
        Map<Object, DynamicObject> contracts = BusinessDataServiceHelper.loadFromCache("fa_lease_contract",
                new QFilter[] { new QFilter("id", "in", contractIds), new QFilter("isbak", "=", "0") });
        Set<Long> changeModeIds = params.stream().map(LeaseTerminationParam::getChangeModeId).collect(Collectors.toSet());
        Map<Object, DynamicObject> changeModes = BusinessDataServiceHelper.loadFromCache("fa_change_mode",
                new QFilter("id", "in", changeModeIds).toArray());

        List<String> errorInfo = new ArrayList<>();
        Set<Long> seen = new HashSet<>(params.size());
        for (int i = 0; i < params.size(); i++) {
            LeaseTerminationParam param = params.get(i);
            // Rows are numbered from 1 in messages, so params.get(0) is row 1.
            int row = i + 1;
            DynamicObject contract = contracts.get(param.getContractId());
            if (contract == null) {
                errorInfo.add(String.format(ResManager.loadKDString("第%1$s行：租赁合同（ID：%2$s）不存在。", "TerminationValidator_0",
                        "fi-fa-webapi", new Object[0]), row, param.getContractId()));
            } else {
                String number = contract.getString("number");
                // add returns false only on the second and later occurrences, so the first row
                // with an id passes. For ids [5, 7, 5], only row 3 is flagged. The other checks
                // still run on repeated rows.
                if (!seen.add(param.getContractId())) {
                    errorInfo.add(String.format(ResManager.loadKDString("第%1$s行：租赁合同“%2$s”在本次请求中重复。", "TerminationValidator_1",
                            "fi-fa-webapi", new Object[0]), row, number));
                }
                // Only status A, the normal status, may be terminated, so a contract already at B
                // is refused.
                if (!LeaseContractBizStatus.A.name().equals(contract.getString("bizstatus"))) {
                    errorInfo.add(String.format(ResManager.loadKDString("第%1$s行：租赁合同“%2$s”的业务状态不是“正常”，不能提前终止。", "TerminationValidator_2",
                            "fi-fa-webapi", new Object[0]), row, number));
                }
                // A null lookup means no pending partial-termination bill for this contract.
                String partTerBillNo = notPushedLeaseContract.get(param.getContractId());
                if (partTerBillNo != null) {
                    errorInfo.add(String.format(ResManager.loadKDString("第%1$s行：租赁合同“%2$s”存在未下推的部分终止单“%3$s”，请先处理。", "TerminationValidator_3",
                            "fi-fa-webapi", new Object[0]), row, number, partTerBillNo));
                }
                // The term bounds are inclusive: terminating on the start or end date itself
                // passes.
                if (param.getTerminationDate().before(contract.getDate("leasestartdate"))
                        || param.getTerminationDate().after(contract.getDate("leaseenddate"))) {
                    errorInfo.add(String.format(ResManager.loadKDString("第%1$s行：终止日期须在租赁合同“%2$s”的租赁开始日与租赁结束日之间。", "TerminationValidator_4",
                            "fi-fa-webapi", new Object[0]), row, number));
                }
            }
            if (!changeModes.containsKey(param.getChangeModeId())) {
                errorInfo.add(String.format(ResManager.loadKDString("第%1$s行：变更方式（ID：%2$s）不存在。", "TerminationValidator_5",
                        "fi-fa-webapi", new Object[0]), row, param.getChangeModeId()));
            }
            // An absent renewal end date is allowed. One on the same day as the termination date
            // fails, because it must be strictly later.
            if (param.getRenewalEndDate() != null && !param.getRenewalEndDate().after(param.getTerminationDate())) {
                errorInfo.add(String.format(ResManager.loadKDString("第%s行：续租结束日须晚于终止日期。", "TerminationValidator_6",
                        "fi-fa-webapi", new Object[0]), row));
            }
        }
        return errorInfo;
    }
}
