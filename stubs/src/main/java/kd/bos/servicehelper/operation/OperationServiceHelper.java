/*
 * Stand-in for the host platform: runs an operation on objects of an entity. Only "save" is known:
 * it refuses an object whose billno another stored object of that entity already has, and otherwise
 * stores them all.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            result.addErrorInfo("unknown operation: " + operationKey);
            return result;
        }
        for (DynamicObject obj : dataEntities) {
            String billNo = obj.getString("billno");
            QFilter sameNo = new QFilter("billno", "=", billNo).and(new QFilter("id", "!=", obj.getLong("id")));
            if (billNo != null && !DataStore.find(entityNumber, sameNo.toArray()).isEmpty()) {
                result.addErrorInfo(String.format("单据编号“%s”已存在。", billNo));
            }
        }
        if (result.isSuccess()) {
            DataStore.save(dataEntities);
        }
        return result;
    }
}
