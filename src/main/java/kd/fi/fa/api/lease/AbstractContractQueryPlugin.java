/*
 * Serves a web API that queries lease main contracts from fa_lease_contract and returns one flat
 * map per row holding only the requested fields. A subclass supplies fixed conditions through
 * buildCustomFilter, and the caller's open-platform filter expression is parsed and added after
 * them. doCustomService rejects a request without select, runs the query with the caller's order,
 * then hands the rows and the same select string to convertToMapList. Any exception along the way
 * is returned through ApiResult.ex rather than thrown.
 */
package kd.fi.fa.api.lease;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.webapi.query.g.FilterVisitor;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 租赁端api：租赁主合同查询抽象类
 *
 */
public abstract class AbstractContractQueryPlugin implements IBillWebApiPlugin {

    private static final String QUERY_PARAM_SELECT = "select";
    private static final String QUERY_PARAM_FILTER = "filter";
    private static final String QUERY_PARAM_ORDER = "order";

    /**
     * 自定义过滤条件
     */
    abstract List<QFilter> buildCustomFilter();

    /**
     * Splits the select string on commas and trims each name, so "number, name" yields keys
     * "number" and "name", and blank entries such as the middle of "a,,b" are skipped. Null values
     * are kept as explicit null keys. Entry collections are left out, so such a field has no key
     * at all in the row.
     */
    private List<Map<String, Object>> convertToMapList(DynamicObjectCollection collection, String selectFields) {
        String[] fields = selectFields.split(",");
        List<Map<String, Object>> result = new ArrayList<>(collection.size());
        for (DynamicObject obj : collection) {
            Map<String, Object> row = new HashMap<>();
            for (String field : fields) {
                String fieldName = field.trim();
                if (fieldName.isEmpty()) {
                    continue;
                }
                Object value = obj.get(fieldName);
                if (value == null) {
                    row.put(fieldName, null);
                } else if (value instanceof DynamicObjectCollection) {
                    // 分录集合字段不放入结果
                } else if (value instanceof DynamicObject) {
                    // A referenced object is reduced to its primary key, so the row carries an id
                    // rather than the nested object.
                    row.put(fieldName, ((DynamicObject) value).getPkValue());
                } else {
                    row.put(fieldName, value);
                }
            }
            result.add(row);
        }
        return result;
    }

    /**
     * 租赁主合同查询接口
     *
     * @param params，包含 select 字段列表的参数集合，跟开放平台的参数命名保持一致，如果需要对一类租赁主合同（比如某个状态）进行查询，可以重写buildCustomFilter()方法
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            String selectFields = (String) params.get(QUERY_PARAM_SELECT);
            // Both a missing and an empty select fail here, before any filter is built or query
            // run.
            if (StringUtils.isEmpty(selectFields)) {
                String errMsg = ResManager.loadKDString("缺少 select 参数", "AbstractContractQueryPlugin_0", "fi-fa-webapi", new Object[0]);
                return ApiResult.fail(errMsg, "no_select_fields");
            }

            // Subclass filters come first; the initial capacity of 2 is only a hint and the list
            // grows if more are added.
            List<QFilter> filters = new ArrayList<>(2);
            // 子类实现的自定义过滤条件
            filters.addAll(buildCustomFilter());

            // 追加开放平台的 filter 参数
            if (params.containsKey(QUERY_PARAM_FILTER)) {
                String filterExp = (String) params.get(QUERY_PARAM_FILTER);
                if (StringUtils.isNotEmpty(filterExp)) {
                    // A filter string that FilterVisitor.Parse cannot read throws here and reaches
                    // the catch below.
                    filters.add(FilterVisitor.Parse(filterExp));
                }
            }
            String order = (String) params.get(QUERY_PARAM_ORDER);
            // The same select string drives both the query and convertToMapList, so result keys
            // match the queried field names.
            DynamicObjectCollection terminatedContracts = QueryServiceHelper.query("fa_lease_contract",
                    selectFields, filters.toArray(new QFilter[0]), order);
            return ApiResult.success(convertToMapList(terminatedContracts, selectFields));
        } catch (Exception e) {
            return ApiResult.ex(e);
        }
    }
}
