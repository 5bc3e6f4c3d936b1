/*
 * Applies early termination to a batch of lease contracts. It loads every contract and every
 * change mode named in the parameters with one cache query each. It then stamps the termination
 * date, change mode, renewal end date and terminated status onto each contract, and writes them
 * all with a single save call. It checks nothing itself. Every contract id is expected to load;
 * TerminationValidator reports rows whose contract or change mode is not found.
 */
package kd.fi.fa.business.lease;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fa.business.enums.lease.LeaseContractBizStatus;
import kd.fi.fa.business.model.LeaseTerminationParam;

/**
 * 租赁提前终止处理：写入终止信息并把合同置为已终止
 */
public class LeaseTerminationHandler {

    private final List<LeaseTerminationParam> params;

    public LeaseTerminationHandler(List<LeaseTerminationParam> params) {
        this.params = params;
    }

    /**
     * 所有合同在一次保存中更新
     */
    public void handle() {
        Map<Object, DynamicObject> contracts = BusinessDataServiceHelper.loadFromCache("fa_lease_contract",
                new QFilter("id", "in", params.stream().map(LeaseTerminationParam::getContractId).collect(Collectors.toList())).toArray());
        Map<Object, DynamicObject> changeModes = BusinessDataServiceHelper.loadFromCache("fa_change_mode",
                new QFilter("id", "in", params.stream().map(LeaseTerminationParam::getChangeModeId).collect(Collectors.toList())).toArray());
        // The array index follows the parameter order. If a contract id repeats, the same object
        // is filled twice, and the later parameter's values are the ones saved.
        DynamicObject[] terminated = new DynamicObject[params.size()];
        for (int i = 0; i < params.size(); i++) {
            LeaseTerminationParam param = params.get(i);
            DynamicObject contract = contracts.get(param.getContractId());
            contract.set("terminationdate", param.getTerminationDate());
            // A change mode id that is not in the loaded map sets changemode to null.
            contract.set("changemode", changeModes.get(param.getChangeModeId()));
            contract.set("renewalenddate", param.getRenewalEndDate());
            contract.set("bizstatus", LeaseContractBizStatus.B.name());
            terminated[i] = contract;
        }
        // All contracts go to one save call instead of one call per contract.
        SaveServiceHelper.save(terminated);
    }
}
