/*
 * Stand-in for the host platform: loads whole stored objects by filters, and makes new ones.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The first object that passes every filter, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The objects that pass every filter, by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        DataStore.find(entityName, filters).forEach(obj -> result.put(obj.getPkValue(), obj));
        return result;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }
}
