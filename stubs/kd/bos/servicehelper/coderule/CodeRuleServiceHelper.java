// Stand-in of the host platform's API: code rules, kept in the store (entity "bos_coderule") as a
// prefix and a running serial per entity, for every org.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CodeRuleServiceHelper {

    /** The next number of the entity's code rule, or null where it has none. */
    public static String getNumber(String entity, DynamicObject record, long org) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingleFromCache("bos_coderule",
                new QFilter[]{new QFilter("bizobject", "=", entity)});
        if (rule == null) {
            return null;
        }
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        return String.format("%s%04d", rule.getString("prefix"), serial);
    }
}
