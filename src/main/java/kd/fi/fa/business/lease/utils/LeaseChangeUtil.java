/*
 * Helpers for lease change bills: building the backup copy of a contract and taking the bill's
 * accounting organization from its contract.
 */
package kd.fi.fa.business.lease.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 租赁变更工具类
 */
public class LeaseChangeUtil {

    /**
     * 构建变更备份合同：复制原合同的全部字段和分录，不带主键（保存时生成），标记为备份合同
     */
    public static DynamicObject buildChangeBakContract(DynamicObject oriContract) {
        DynamicObject bakContract = oriContract.copy();
        bakContract.set("id", null);
        // The isbak flag separates backups from originals. TerminationValidator only loads
        // contracts with isbak = 0, and the tests find backups by isbak = true.
        bakContract.set("isbak", true);
        return bakContract;
    }

    /**
     * 变更单的核算组织取自其租赁合同
     */
    public static void updateAcctOrg(DynamicObject bill) {
        bill.set("acctorg", bill.getDynamicObject("leasecontract").getDynamicObject("acctorg"));
    }
}
