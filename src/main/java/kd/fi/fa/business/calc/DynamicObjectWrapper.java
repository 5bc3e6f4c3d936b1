/*
 * Wraps one DynamicObject so calculation code such as LeaseContractCal can read and write fields
 * by name. Each call goes straight to the wrapped object, so a write is visible on it at once.
 */
package kd.fi.fa.business.calc;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 计算包装类：计算逻辑通过它按字段名读写一个数据对象
 */
public class DynamicObjectWrapper {

    private final DynamicObject dynamicObject;

    public DynamicObjectWrapper(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public Object getValue(String field) {
        return dynamicObject.get(field);
    }

    public void setValue(String field, Object value) {
        dynamicObject.set(field, value);
    }
}
