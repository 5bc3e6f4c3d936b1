/*
 * Stand-in for the host platform: deletes stored objects, given as objects or as primary keys.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;

public class DeleteServiceHelper {

    public static int delete(DynamicObjectType type, Object[] pks) {
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
        }
        DataStore.delete(type.getName(), ids);
        return ids.size();
    }
}
