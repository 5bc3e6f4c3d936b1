/*
 * Stand-in for the host platform: stores objects as they are; a new object gets a new id.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
        return dataEntities;
    }
}
