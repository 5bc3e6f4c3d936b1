/*
 * Finds lease contracts that still have a partial-termination bill not yet pushed.
 * TerminationValidator uses such a map to refuse early termination of those contracts.
 */
package kd.fi.fa.business.utils.lease;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 租赁部分终止单工具类
 */
public class FaLeasePartTerUtil {

    /**
     * 查询这些租赁合同上尚未下推（pushstatus = A）的部分终止单
     *
     * @param leaseContractIds 租赁合同ID
     * @return 租赁合同ID → 部分终止单单号
     */
    public static Map<Long, String> getNotPushedLeaseContractIdFromPartTerByLeaseContractId(Set<Long> leaseContractIds) {
        QFilter contractFilter = new QFilter("leasecontract", "in", leaseContractIds);
        QFilter pushFilter = new QFilter("pushstatus", "=", "A");
        // Contracts without a pending bill are simply absent from the map, and a lookup for them
        // returns null.
        Map<Long, String> result = new HashMap<>(leaseContractIds.size());
        for (DynamicObject partTer : QueryServiceHelper.query("fa_lease_part_ter", "billno, leasecontract.id",
                new QFilter[] { contractFilter, pushFilter }, null)) {
            // When one contract has several pending bills, each later row overwrites the earlier
            // one, so only one bill number per contract is kept. No ordering is passed to the
            // query, so which number is kept is not fixed.
            result.put(partTer.getLong("leasecontract.id"), partTer.getString("billno"));
        }
        return result;
    }
}
