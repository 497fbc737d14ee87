/*
 * Creates test records from alternating field names and values, optionally saving them.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Builds records for the tests from name and value pairs.
 */
final class Records {

    static DynamicObject record(String entity, Object... values) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        return record;
    }

    /**
     * The same as record plus a one-record save; no id is set here.
     */
    static DynamicObject save(String entity, Object... values) {
        DynamicObject record = record(entity, values);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }
}
