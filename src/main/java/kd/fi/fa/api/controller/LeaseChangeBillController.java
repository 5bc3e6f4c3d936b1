/*
 * Saves a lease change bill through a fixed sequence of steps. The request is validated and the
 * original contract is loaded outside the transaction. Inside one required transaction, a backup
 * contract is built and saved, the change bill is built from it, checked for submission and saved.
 * Any failure in that block marks the transaction for rollback, so the backup contract and the
 * bill are stored together or not at all.
 */
package kd.fi.fa.api.controller;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.fi.fa.api.bean.leasechangebill.LeaseChangeBillSaveParamModel;
import kd.fi.fa.api.utils.LeaseChangeBillApiHelper;
import kd.fi.fa.common.util.ThrowableHelper;

/**
 * 自定义的租赁变更单Api2.0
 */
@ApiController(value = "/", desc = "租赁变更单自定义Api2.0")
public class LeaseChangeBillController {

    private static final Log log = LogFactory.getLog(LeaseChangeBillController.class);

    /**
     * 保存租赁变更单的接口
     *
     * @param paramModel 参数模型对象
     * @return 成功或失败后的信息
     */
    @ApiPostMapping("/lease/change/save")
    public CustomApiResult<Map<String, Object>> save(@ApiParam(value = "租赁变更单保存请求数据", required = true) LeaseChangeBillSaveParamModel paramModel) {
        // The outer catch also covers the validation and lookup steps, so every failure becomes a
        // failed result rather than an exception.
        try {
            // 1. 前置校验
            LeaseChangeBillApiHelper.validateParamModel(paramModel);

            // 2. 初始化：获取原合同
            DynamicObject oriContract = LeaseChangeBillApiHelper.getLeaseContract(paramModel.getLeaseContractNumber(), paramModel.getOrgNumber());

            // 3. 事务开始
            DynamicObject savedBill;
            // Try-with-resources closes the handle even when the inner block rethrows, after
            // markRollback has already been called.
            try (TXHandle h = TX.required()) {
                try {
                    // 3.1 备份合同处理
                    LeaseChangeBillApiHelper.BakContractResult bakResult = LeaseChangeBillApiHelper.buildAndSaveBakContract(oriContract, paramModel);

                    // 3.2 变更单构建
                    DynamicObject changeBill = LeaseChangeBillApiHelper.buildChangeBill(paramModel, oriContract, bakResult.getBakContract(), bakResult.getChangeItems());

                    // 3.3 业务校验
                    LeaseChangeBillApiHelper.validate4Submit(changeBill, bakResult.getBakContract(), oriContract);

                    // 3.4 保存
                    savedBill = LeaseChangeBillApiHelper.executeSave(changeBill, bakResult.getBakContract());

                    // Commit comes only after every step has succeeded; a throw before it skips
                    // the commit and reaches markRollback.
                    h.commit();
                } catch (Throwable t) {
                    h.markRollback();
                    throw t;
                }
            }

            // savedBill is always assigned at this point, because the inner catch rethrows instead
            // of falling through.
            Map<String, Object> data = new HashMap<>(2);
            data.put("billId", savedBill.getLong("id"));
            data.put("billNo", savedBill.getString("billno"));
            return CustomApiResult.success(data);

        } catch (Throwable t) {
            String errorMsg = ThrowableHelper.toString(t);
            // The log keeps the full throwable text, but the caller receives only code "500" and
            // the exception message, which may be null.
            log.error("LeaseChangeBill save error：" + errorMsg);
            return CustomApiResult.fail("500", t.getMessage());
        }
    }
}
