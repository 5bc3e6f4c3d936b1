/*
 * Immutable value for one early-termination row. TerminationValidator checks it and
 * LeaseTerminationHandler applies it.
 */
package kd.fi.fa.business.model;

import java.util.Date;

/**
 * 租赁提前终止参数，对应请求中的一行
 */
public class LeaseTerminationParam {

    /**
     * A primitive long, so the constructor always receives some value and there is no null
     * contract id.
     */
    private final long contractId;
    /**
     * TerminationValidator calls before and after on this date, so it must not be null.
     */
    private final Date terminationDate;
    private final long changeModeId;
    /**
     * 续租结束日，可为空
     */
    private final Date renewalEndDate;

    public LeaseTerminationParam(long contractId, Date terminationDate, long changeModeId, Date renewalEndDate) {
        this.contractId = contractId;
        this.terminationDate = terminationDate;
        this.changeModeId = changeModeId;
        this.renewalEndDate = renewalEndDate;
    }

    public long getContractId() {
        return contractId;
    }

    public Date getTerminationDate() {
        return terminationDate;
    }

    public long getChangeModeId() {
        return changeModeId;
    }

    public Date getRenewalEndDate() {
        return renewalEndDate;
    }
}
