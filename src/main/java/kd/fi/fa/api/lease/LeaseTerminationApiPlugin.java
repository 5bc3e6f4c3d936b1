/*
 * Takes a batch of lease early-termination requests under "datas" and turns each row into a
 * LeaseTerminationParam after checking that all four keys are present. The first row missing a key
 * stops the whole request, and its 1-based row number is reported. After parsing, the collected
 * contract ids are looked up once through FaLeasePartTerUtil, and that map goes with the full
 * batch to TerminationValidator. LeaseTerminationHandler runs only when validation returns no
 * messages, so no row is handled unless every row parses and validates. Parse errors, cast errors
 * and handler exceptions all come back through ApiResult.ex.
 */
package kd.fi.fa.api.lease;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.fi.fa.api.utils.FaApiUtils;
import kd.fi.fa.business.lease.LeaseTerminationHandler;
import kd.fi.fa.business.model.LeaseTerminationParam;
import kd.fi.fa.business.utils.lease.FaLeasePartTerUtil;
import kd.fi.fa.business.validator.lease.TerminationValidator;
import kd.fi.fa.common.util.DateUtil;

/**
 * 租赁提前终止-API，服务于租赁端
 *
 */
public class LeaseTerminationApiPlugin implements IBillWebApiPlugin {

    private static final String HEAD = "datas";
    private static final String CONTRACT_ID = "contractId";
    private static final String TERMINATION_DATE = "terminationDate";
    private static final String CHANGE_MODE_ID = "changeModeId";
    private static final String RENEWAL_END_DATE = "renewalEndDate";

    @SuppressWarnings("unchecked")
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        List<LeaseTerminationParam> terminationParams;
        try {
            // The cast is unchecked; a non-list value under "datas" fails with a
            // ClassCastException, which the catch below returns.
            List<Map<String, Object>> datas = (List<Map<String, Object>>) params.get(HEAD);
            if (datas == null) {
                String errorMessage = ResManager.loadKDString("请求体中“datas”字段为空，请根据API清单检查请求体数据。", "LeaseTerminationApiPlugin_0",
                        "fi-fa-webapi", new Object[0]);
                return ApiResult.fail(errorMessage, "no_data");
            }
            // One formatter from DateUtil.getShortDate parses both date fields. An unparsable
            // string throws ParseException, which fails the whole batch.
            SimpleDateFormat format = DateUtil.getShortDate();
            terminationParams = new ArrayList<>(datas.size());
            // The set removes repeated ids, so two rows for one contract send a single id to the
            // lookup while both params stay in the list for the validator.
            Set<Long> contractIds = new HashSet<>(datas.size());
            for (int i = 0; i < datas.size(); i++) {
                Map<String, Object> data = datas.get(i);
                // Only the presence of the key is checked; a key present with a null value passes
                // here and fails later during conversion.
                if (!data.containsKey(CONTRACT_ID)) {
                    String errorMessage = ResManager.loadKDString("第%s行：请求体中“contarctId”字段为空，请根据API清单检查请求体数据。", "LeaseTerminationApiPlugin_1",
                            "fi-fa-webapi", new Object[0]);
                    // i + 1 makes the first row report as row 1.
                    return ApiResult.fail(String.format(errorMessage, i + 1), "missing_params");
                }
                if (!data.containsKey(TERMINATION_DATE)) {
                    String errorMessage = ResManager.loadKDString("第%s行：请求体中“terminationDate”字段为空，请根据API清单检查请求体数据。", "LeaseTerminationApiPlugin_2",
                            "fi-fa-webapi", new Object[0]);
                    return ApiResult.fail(String.format(errorMessage, i + 1), "missing_params");
                }
                if (!data.containsKey(CHANGE_MODE_ID)) {
                    String errorMessage = ResManager.loadKDString("第%s行：请求体中“changeModeId”字段为空，请根据API清单检查请求体数据。", "LeaseTerminationApiPlugin_3",
                            "fi-fa-webapi", new Object[0]);
                    return ApiResult.fail(String.format(errorMessage, i + 1), "missing_params");
                }
                // The key must be present even though its value may be empty.
                if (!data.containsKey(RENEWAL_END_DATE)) {
                    String errorMessage = ResManager.loadKDString("第%s行：请求体中“renewalEndDate”字段为空，请根据API清单检查请求体数据。", "LeaseTerminationApiPlugin_4",
                            "fi-fa-webapi", new Object[0]);
                    return ApiResult.fail(String.format(errorMessage, i + 1), "missing_params");
                }
                long contractId = FaApiUtils.parseIdToLong(data.get(CONTRACT_ID));
                contractIds.add(contractId);
                String terminationDateStr = (String) data.get(TERMINATION_DATE);
                // A null or unparsable termination date throws here, unlike the renewal end date.
                Date terminationDate = format.parse(terminationDateStr);
                long changeModeId = FaApiUtils.parseIdToLong(data.get(CHANGE_MODE_ID));

                String renewalEndDateStr = (String) data.get(RENEWAL_END_DATE);
                Date renewalEndDate = null;
                // An empty or null renewal end date leaves renewalEndDate null instead of failing.
                if (StringUtils.isNotEmpty(renewalEndDateStr)) {
                    renewalEndDate = format.parse(renewalEndDateStr);
                }
                LeaseTerminationParam param = new LeaseTerminationParam(contractId, terminationDate, changeModeId, renewalEndDate);
                terminationParams.add(param);
            }
            // Called once after the loop with every collected id, so the lookup is not repeated
            // per row.
            Map<Long, String> notPushedLeaseContract = FaLeasePartTerUtil.getNotPushedLeaseContractIdFromPartTerByLeaseContractId(contractIds);
            List<String> errorInfo = new TerminationValidator(terminationParams, notPushedLeaseContract).validate();
            if (!errorInfo.isEmpty()) {
                // All validator messages are joined with single spaces into one failure message.
                return ApiResult.fail(String.join(" ", errorInfo), "validate_error");
            }
            LeaseTerminationHandler handler = new LeaseTerminationHandler(terminationParams);
            handler.handle();
            return ApiResult.success("success");
        } catch (Exception ex) {
            return ApiResult.ex(ex);
        }
    }
}
