// Stand-in of the host platform's API: base-data control. The host recomputes use ranges; this
// stand-in only logs the request.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {
    private static final Log LOG = LogFactory.getLog(BaseDataServiceHelper.class);

    public static String getMasterIdPropName(String entity) {
        // Always "masterid" here; the host takes it from entity metadata.
        return "masterid";
    }

    /** The control view kept in the store (entity "bos_ctrlview") for that entity, or null. */
    public static DynamicObject getCtrlview(String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache("bos_ctrlview",
                new QFilter[]{new QFilter("bizobject", "=", entity)});
    }

    public static void refreshBaseDataUseRange(String entity, List<Long> orgIds) {
        LOG.info("refresh use range of " + entity + " for orgs " + orgIds);
    }
}
