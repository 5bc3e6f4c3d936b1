/*
 * Stand-in for the host platform: queries the stored objects of an entity into flat rows that hold
 * just the selected fields (a path such as org.number keeps its path as the key), sorted by an order
 * text such as "number desc, id".
 */
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<DynamicObject> found = DataStore.find(entityName, filters);
        if (StringUtils.isNotBlank(orderBys)) {
            found.sort(comparator(orderBys));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (DynamicObject obj : found) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            for (String field : selectFields.split(",")) {
                String path = field.trim();
                if (!path.isEmpty()) {
                    row.set(path, path.contains(".") ? QFilter.valueAt(obj, path) : obj.get(path));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static Comparator<DynamicObject> comparator(String orderBys) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String order : orderBys.split(",")) {
            String[] parts = order.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(obj -> QFilter.valueAt(obj, parts[0]),
                    Comparator.nullsFirst(QFilter::compare));
            result = result.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? one.reversed() : one);
        }
        return result;
    }
}
