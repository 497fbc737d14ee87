// Stand-in of the host platform's API: the save operation on records and the delete operation on
// ids; either fails whole, changing nothing, with a message for each record it refuses.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class OperationServiceHelper {

    /** Saves the records unless a non-empty number is already held by another stored record. */
    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] records,
            OperateOption option) {
        // The operation name and option are ignored: this always saves, where the host runs the
        // named operation.
        List<IOperateInfo> errors = new ArrayList<>();
        for (DynamicObject record : records) {
            String number = record.getString("number");
            if (!StringUtils.isEmpty(number) && BusinessDataServiceHelper.records(entity).values().stream()
                    .anyMatch(stored -> stored != record && number.equals(stored.getString("number")))) {
                errors.add(() -> "Number " + number + " of " + entity + " already exists.");
            }
        }
        if (errors.isEmpty()) {
            SaveServiceHelper.save(records);
        }
        return new OperationResult(errors);
    }

    /** Deletes the records of these ids, unless one of them is not held. */
    public static OperationResult executeOperate(String operation, String entity, Object[] ids,
            OperateOption option) {
        Map<Long, DynamicObject> stored = BusinessDataServiceHelper.records(entity);
        List<IOperateInfo> errors = new ArrayList<>();
        for (Object id : ids) {
            if (!stored.containsKey(Long.valueOf(String.valueOf(id)))) {
                errors.add(() -> "Record " + id + " of " + entity + " does not exist.");
            }
        }
        if (errors.isEmpty()) {
            for (Object id : ids) {
                stored.remove(Long.valueOf(String.valueOf(id)));
            }
        }
        return new OperationResult(errors);
    }
}
