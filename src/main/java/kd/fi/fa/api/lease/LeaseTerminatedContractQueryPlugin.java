/*
 * Gives its parent query class one filter, bizstatus equal to the name of
 * LeaseContractBizStatus.B, so only terminated lease contracts are returned.
 */
package kd.fi.fa.api.lease;

import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.fi.fa.business.enums.lease.LeaseContractBizStatus;

/**
 * 租赁端api：已终止的租赁主合同查询
 *
 */
public class LeaseTerminatedContractQueryPlugin extends AbstractContractQueryPlugin {

    @Override
    List<QFilter> buildCustomFilter() {
        return Collections.singletonList(new QFilter("bizstatus", "=", LeaseContractBizStatus.B.name()));
    }
}
