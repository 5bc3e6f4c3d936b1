package kd.fi.fa.business.enums.lease;

/**
 * 租赁合同业务状态，合同的 bizstatus 字段保存枚举名
 */
public enum LeaseContractBizStatus {

    /**
     * 正常
     */
    A,

    /**
     * 已终止，由提前终止设置
     */
    B
}
