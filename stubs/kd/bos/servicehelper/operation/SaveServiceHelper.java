// Stand-in of the host platform's API: stores records; one without a primary key gets a new one.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            String entity = record.getDataEntityType().getName();
            if (record.getPkValue() == null) {
                record.set("id", DB.genLongIds(entity, 1)[0]);
            }
            BusinessDataServiceHelper.records(entity).put(Long.valueOf(record.getString("id")), record);
        }
    }
}
