/*
 * Builds new materials from template materials, one per row of each bill, and finds a template
 * material for a form row. The static lookup queries for a material matching the row's base unit,
 * control strategy, material type and group, then sets the row's istempmaterial flag and the
 * enabled state of its templatematerial field. For creation, createMaterialAndStrategyData loads
 * every template once, together with its unit conversions, group details and six property
 * entities, and hands each bill to createMaterialAssociationData. That method clones each template
 * per bill row, assigns numbers and writes allocation rows by batch SQL, each batch in a new
 * transaction of its own. It then saves the records, materials first, and refreshes use ranges,
 * while numberMap collects each bill row's new number across all bills.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.master.util.TemplateMaterialUtil;
import kd.bd.master.vo.MaterialReleaseBillVo;
import kd.bd.master.vo.MaterialValueVo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Has no instance fields. The creation methods pass every cache map and result list along as
 * parameters, so one instance can serve several calls in turn, and the static lookup needs no
 * instance at all.
 */
public class TemplateMaterialHelper {
    /**
     * Shared by all instances. It records empty input, failed allocation writes and the outcome of
     * each property entity's save operation.
     */
    private static Log log = LogFactory.getLog(TemplateMaterialHelper.class);

    /**
     * Each of these seven prefixes reads the same seven allocation columns, selected by template
     * id, from one use-register table. The text ends at an open in( and is handed, with the ids,
     * to TemplateMaterialUtil.concatenateCondition, whose result is run as the query.
     */
    private static final String MATERIAL_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialusereg where fdataid in(";//物料

    /**
     * Read by generateMatlinventoryAllocationData for the inventory records of the templates.
     */
    private static final String MATLINVENTORYINFO_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialinvinfousereg where fdataid in(";//物料库存属性

    /**
     * Read by generateMaterialsalAllocationData.
     */
    private static final String MATERIALSALINFO_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialsalinfousereg where fdataid in(";//物料销售属性

    /**
     * Read by generateMaterialpurchaseAllocationData.
     */
    private static final String MATERIALPURINFO_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialpurinfousereg where fdataid in(";//物料采购属性

    /**
     * Read by generateMaterialmftinfoAllocationData.
     */
    private static final String MATERIALMFTINFO_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialmftinfousereg where fdataid in(";//物料生产属性

    /**
     * Read by generateInspectcfgAllocationData.
     */
    private static final String INSPECT_CFG_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_inspect_cfgusereg where fdataid in(";//质量参数

    /**
     * Read by generateMaterialcalinfoAllocationData.
     */
    private static final String MATERIALCALINFO_SQL =
            "select fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid from t_bd_materialcalinfousereg where fdataid in(";//成本属性

    /**
     * Picks a template for entry row rowIndex. When the changed entry has a base unit, a group and
     * a non-empty material type, it runs a query and returns the first matching material, loaded
     * from cache. It also writes the outcome to istempmaterial and enables templatematerial. When
     * any of the three is missing, it disables templatematerial, leaves istempmaterial as it was
     * and returns null.
     */
    public static DynamicObject getTemplateMaterial(IDataModel model, IFormView view, Object newValue, int rowIndex,
            ChangeData valueSet) {
        DynamicObject material = null;
        // Base unit, group and material type come from the entry that changed. The control
        // strategy comes from the model instead.
        DynamicObject entryMaterial = valueSet.getDataEntity();
        DynamicObject baseunit = entryMaterial.getDynamicObject("baseunit");
        DynamicObject group = entryMaterial.getDynamicObject("group");
        String materialtype = entryMaterial.getString("materialtype");
        // This value is not checked for empty. A null is bound as the second parameter, and under
        // SQL rules fctrlstrategy=NULL matches no row, so the row ends with istempmaterial false.
        String ctrlstrategy = (String) model.getValue("ctrlstrategy");

        // All three must be present. An empty materialtype string counts as missing, the same as
        // null.
        if ((baseunit != null) && (group != null) && (!StringUtils.isEmpty(materialtype))) {
            StringBuilder sqlbf = new StringBuilder();
            // Joins the material to its _s table for the type, and to the group detail table for
            // the group. A material listed in several groups matches when any of them is the given
            // group. The fixed filters are fstatus 'C' and fenable '1'.
            sqlbf.append(
                    "select t1.fid from t_bd_material t1 inner join t_bd_material_s t2 on t1.fid=t2.fid inner join t_bd_materialgroupdetail t3 on t1.fid=t3.fmaterialid where t1.fstatus='C' and t1.fenable='1' and t1.fbaseunit=?");
            sqlbf.append(" and t1.fctrlstrategy=?").append(" and t2.fmaterialtype=?")
                    .append(" and t3.fgroupid=?").append(" ");

            // The four values are bound to the ? markers in order: base unit pk, strategy,
            // material type, group pk.
            DataSet ds = DB.queryDataSet("TemplateMaterialHelper.getTemplateMaterial", DBRoute.basedata,
                    sqlbf.toString(),
                    new Object[]{baseunit.getPkValue(), ctrlstrategy, materialtype, group.getPkValue()});
            // Stays null unless a row with a non-empty fid is read. The check below uses that to
            // choose between true and false for istempmaterial.
            List<String> ids = null;
            try {
                // The query sets no order. When several materials match, the first non-empty fid
                // the database returns is used, and the loop stops there.
                for (Row row : ds) {
                    // Rows with a null or empty fid are skipped and the search goes on, instead of
                    // ending it.
                    if ((row.getString("fid") == null)
                            || (StringUtils.isEmpty(row.getString("fid")))) {
                        continue;
                    }
                    ids = new ArrayList<>(1);
                    ids.add(row.getString("fid"));
                    break;
                }
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }

            if ((ids != null) && (ids.size() > 0)) {
                // The fid string is parsed back to a Long for the id filter. The material comes
                // from the cache rather than from a fresh load.
                material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
                        new QFilter[]{new QFilter("id", "=", Long.valueOf(ids.get(0)))});

                // The flag is set only on rowIndex, so other entry rows keep their own values.
                model.setValue("istempmaterial", Boolean.TRUE, rowIndex);
            } else {
                model.setValue("istempmaterial", Boolean.FALSE, rowIndex);
            }
            // Once the three inputs are present, the field is enabled whether or not a template
            // was found.
            view.setEnable(Boolean.TRUE, rowIndex, new String[]{"templatematerial"});
        } else {
            view.setEnable(Boolean.FALSE, rowIndex, new String[]{"templatematerial"});
        }

        // Null when an input is missing or no material matched.
        return material;
    }

    /**
     * Creates materials and their dependents for every bill in datas, using the templates whose
     * ids are in materialPk. It returns a map from bill row id to the number given to that row's
     * new material. Templates and dependents for all bills are loaded once here and shared. Every
     * template that any bill row references must therefore be in materialPk, or that row fails
     * while its bill is processed.
     */
    public Map<String, String> createMaterialAndStrategyData(List<MaterialReleaseBillVo> datas, Set<Long> materialPk)
            throws KDBizException {
        // Keyed by primary key value. A bill row's templatematerial pk value is later used
        // directly as the key.
        Map<Object, DynamicObject> tempMaterials = BusinessDataServiceHelper.loadFromCache("bd_material",
                new QFilter[]{new QFilter("id", "in", materialPk)});

        Map<String, String> numberMap = new HashMap<>();
        // Nothing is created when there are no bills or none of the requested templates exist. The
        // empty map is returned after an error log entry, and no exception is raised.
        if ((datas == null) || (datas.size() == 0) || (tempMaterials == null) || (tempMaterials.size() == 0)) {
            log.error("Template material or material and material strategy data to be created is empty.");
            return numberMap;
        }

        // Unit conversions and group details are found through their materialid and material
        // fields. The six property entities below are found through masterid. All are fetched for
        // every template at once, so each bill can take its share by template id.
        Map<Object, DynamicObject> tempMultimeasureunit =
                BusinessDataServiceHelper.loadFromCache("bd_multimeasureunit",
                        new QFilter[]{new QFilter("materialid", "in", materialPk)});

        Map<Object, DynamicObject> tempMaterialgroupdetail =
                BusinessDataServiceHelper.loadFromCache("bd_materialgroupdetail",
                        new QFilter[]{new QFilter("material", "in", materialPk)});

        Map<Object, DynamicObject> materialinventoryinfo =
                BusinessDataServiceHelper.loadFromCache("bd_materialinventoryinfo",
                        new QFilter[]{new QFilter("masterid", "in", materialPk)});

        Map<Object, DynamicObject> materialsalinfo = BusinessDataServiceHelper.loadFromCache("bd_materialsalinfo",
                new QFilter[]{new QFilter("masterid", "in", materialPk)});

        Map<Object, DynamicObject> materialpurchaseinfo =
                BusinessDataServiceHelper.loadFromCache("bd_materialpurchaseinfo",
                        new QFilter[]{new QFilter("masterid", "in", materialPk)});

        Map<Object, DynamicObject> materialmftinfo = BusinessDataServiceHelper.loadFromCache("bd_materialmftinfo",
                new QFilter[]{new QFilter("masterid", "in", materialPk)});

        Map<Object, DynamicObject> inspectcfgInfo = BusinessDataServiceHelper.loadFromCache("bd_inspect_cfg",
                new QFilter[]{new QFilter("masterid", "in", materialPk)});

        Map<Object, DynamicObject> materialcalinfo = BusinessDataServiceHelper.loadFromCache("bd_materialcalinfo",
                new QFilter[]{new QFilter("masterid", "in", materialPk)});

        // Bills are handled one by one, and each saves its own records. If one bill throws, later
        // bills are skipped, earlier bills stay saved, and numberMap is not returned to the
        // caller.
        for (MaterialReleaseBillVo materialReleaseBillVo : datas) {
            createMaterialAssociationData(tempMaterials, tempMultimeasureunit, tempMaterialgroupdetail,
                    materialinventoryinfo, materialsalinfo, materialpurchaseinfo, materialmftinfo, inspectcfgInfo,
                    materialcalinfo, materialReleaseBillVo, numberMap);
        }

        return numberMap;
    }

    /**
     * Creates one material per row of a single bill. It reserves ids, groups the template
     * dependents by template id, and builds each clone with a number and the row's values. The
     * property helpers write their allocation rows while the loop runs. The records themselves are
     * only saved after the loop, so a numbering error stops the bill before any material or
     * dependent is saved.
     */
    private void createMaterialAssociationData(Map<Object, DynamicObject> tempMaterials,
            Map<Object, DynamicObject> tempMultimeasureunit, Map<Object, DynamicObject> tempMaterialgroupdetail,
            Map<Object, DynamicObject> materialinventoryinfo, Map<Object, DynamicObject> materialsalinfo,
            Map<Object, DynamicObject> materialpurchaseinfo, Map<Object, DynamicObject> materialmftinfo,
            Map<Object, DynamicObject> inspectcfgInfo, Map<Object, DynamicObject> materialcalinfo,
            MaterialReleaseBillVo materialReleaseBillVo, Map<String, String> numberMap) throws KDBizException {
        List<DynamicObject> materialDatas = materialReleaseBillVo.getDatas();
        List<MaterialValueVo> materialValueVos = new ArrayList<>(materialDatas.size());
        MaterialValueVo materialValueVo = null;
        Map<String, DynamicObject> materialDynsMap = new HashMap<>(materialDatas.size());
        // Only the material allocation step after the loop reads this. Each property entity checks
        // its own template record's strategy instead.
        String ctrlstrategy = materialReleaseBillVo.getCtrlstrategy();
        String proposer = materialReleaseBillVo.getProposer();

        // One id is reserved per bill row, and ids[i] belongs to row i, so materialDatas and ids
        // must stay in the same order and size.
        long[] ids = DB.genLongIds("T_BD_MATERIAL", materialDatas.size());
        DynamicObject tempMaterial = null;
        String number = "";
        // Apply numbers already taken within this bill. Numbers that come from the code rule are
        // not added here.
        Set<String> numbers = new HashSet<>(materialDatas.size());
        // These lists gather everything built for the bill. They are saved together after the
        // loop, in the order shown there.
        List<DynamicObject> materialRs = new ArrayList<>(materialDatas.size());
        List<Long> orgList = new ArrayList<>(materialDatas.size());
        List<DynamicObject> multimeasureunitRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> materialgroupdetailRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> materialinventoryinfoRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> materialsalinfoRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> materialpurchaseinfoRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> materialmftinfoRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> inspectcfgInfoRes = new ArrayList<>(materialDatas.size());
        List<DynamicObject> materialcalinfoRes = new ArrayList<>(materialDatas.size());
        CloneUtils cloneUtils = new CloneUtils(false, true);
        // Template ids of the bill's rows, as strings. A template used by two rows appears once.
        Set<String> materialPks = new HashSet<>(materialDatas.size());
        // The properties come from the first row's template only and are reused for every row,
        // which assumes all templates share one type. The bill needs at least one row, and that
        // row's template must be among the loaded ones, or this line throws.
        DataEntityPropertyCollection propertyCollection =
                tempMaterials.get(materialDatas.get(0)
                        .getDynamicObject("templatematerial").getPkValue()).getDynamicObjectType().getProperties();

        Set<String> propertys = null;
        // Only names that start with st_ are kept. When the type has no properties, propertys
        // stays null, which turns off both the st_ copy and the clearing of standard columns
        // below.
        if ((propertyCollection != null) && (propertyCollection.size() > 0)) {
            propertys = new HashSet<>(propertyCollection.size());
            for (IDataEntityProperty property : propertyCollection) {
                if (property.getName().startsWith("st_")) {
                    propertys.add(property.getName());
                }
            }
        }
        // Groups the loaded unit conversions by template: each key is a template's id string, each
        // value the pks of its conversion rows. For example, rows 501 and 502 of template 100 give
        // {"100": ["501", "502"]}. Those pks are parsed back with Long.valueOf when cloning, so
        // this relies on the loaded maps being keyed by Long ids.
        Map<String, List<String>> multunitqueryMap = new HashMap<>(tempMultimeasureunit.size());
        // Shared by every grouping loop below. Each new key gets a fresh list, so no list is ever
        // shared between two keys.
        List<String> list = null;

        for (Map.Entry<Object, DynamicObject> map : tempMultimeasureunit.entrySet()) {
            if (multunitqueryMap
                    .containsKey(map.getValue().getDynamicObject("materialid").getString("id"))) {
                multunitqueryMap
                        .get(map.getValue().getDynamicObject("materialid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                multunitqueryMap.put(map.getValue().getDynamicObject("materialid").getString("id"),
                        list);
            }
        }

        // Same grouping for group detail rows, keyed by the template id in their material field.
        Map<String, List<String>> groupdetailqueryMap = new HashMap<>(tempMaterialgroupdetail.size());
        for (Map.Entry<Object, DynamicObject> map : tempMaterialgroupdetail.entrySet()) {
            if (groupdetailqueryMap
                    .containsKey(map.getValue().getDynamicObject("material").getString("id"))) {
                groupdetailqueryMap
                        .get(map.getValue().getDynamicObject("material").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                groupdetailqueryMap.put(map.getValue().getDynamicObject("material").getString("id"),
                        list);
            }
        }
        // The six property entities are grouped the same way, through the material held in their
        // masterid field.
        Map<String, List<String>> materialinventoryinfoQueryMap = new HashMap<>(materialinventoryinfo.size());
        for (Map.Entry<Object, DynamicObject> map : materialinventoryinfo.entrySet()) {
            if (materialinventoryinfoQueryMap
                    .containsKey(map.getValue().getDynamicObject("masterid").getString("id"))) {
                materialinventoryinfoQueryMap
                        .get(map.getValue().getDynamicObject("masterid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                materialinventoryinfoQueryMap
                        .put(map.getValue().getDynamicObject("masterid").getString("id"), list);
            }
        }

        Map<String, List<String>> materialsalinfoQueryMap = new HashMap<>(materialsalinfo.size());
        for (Map.Entry<Object, DynamicObject> map : materialsalinfo.entrySet()) {
            if (materialsalinfoQueryMap
                    .containsKey(map.getValue().getDynamicObject("masterid").getString("id"))) {
                materialsalinfoQueryMap
                        .get(map.getValue().getDynamicObject("masterid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                materialsalinfoQueryMap
                        .put(map.getValue().getDynamicObject("masterid").getString("id"), list);
            }
        }

        Map<String, List<String>> materialpurchaseinfoQueryMap = new HashMap<>(materialpurchaseinfo.size());
        for (Map.Entry<Object, DynamicObject> map : materialpurchaseinfo.entrySet()) {
            if (materialpurchaseinfoQueryMap
                    .containsKey(map.getValue().getDynamicObject("masterid").getString("id"))) {
                materialpurchaseinfoQueryMap
                        .get(map.getValue().getDynamicObject("masterid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                materialpurchaseinfoQueryMap
                        .put(map.getValue().getDynamicObject("masterid").getString("id"), list);
            }
        }

        Map<String, List<String>> materialmftinfoQueryMap = new HashMap<>(materialmftinfo.size());
        for (Map.Entry<Object, DynamicObject> map : materialmftinfo.entrySet()) {
            if (materialmftinfoQueryMap
                    .containsKey(map.getValue().getDynamicObject("masterid").getString("id"))) {
                materialmftinfoQueryMap
                        .get(map.getValue().getDynamicObject("masterid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                materialmftinfoQueryMap
                        .put(map.getValue().getDynamicObject("masterid").getString("id"), list);
            }
        }

        Map<String, List<String>> inspectcfgInfoQueryMap = new HashMap<>(inspectcfgInfo.size());
        for (Map.Entry<Object, DynamicObject> map : inspectcfgInfo.entrySet()) {
            if (inspectcfgInfoQueryMap
                    .containsKey(map.getValue().getDynamicObject("masterid").getString("id"))) {
                inspectcfgInfoQueryMap
                        .get(map.getValue().getDynamicObject("masterid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                inspectcfgInfoQueryMap
                        .put(map.getValue().getDynamicObject("masterid").getString("id"), list);
            }
        }

        Map<String, List<String>> materialcalinfoQueryMap = new HashMap<>(materialcalinfo.size());
        for (Map.Entry<Object, DynamicObject> map : materialcalinfo.entrySet()) {
            if (materialcalinfoQueryMap
                    .containsKey(map.getValue().getDynamicObject("masterid").getString("id"))) {
                materialcalinfoQueryMap
                        .get(map.getValue().getDynamicObject("masterid").getString("id"))
                        .add(String.valueOf(map.getKey()));
            } else {
                list = new ArrayList<>();
                list.add(String.valueOf(map.getKey()));
                materialcalinfoQueryMap
                        .put(map.getValue().getDynamicObject("masterid").getString("id"), list);
            }
        }

        String code = null;

        // With no enabled configuration for bd_material, both sets below stay empty, so no st_
        // column is copied from the bill and none is cleared.
        DynamicObject propertiesconfig = BusinessDataServiceHelper.loadSingleFromCache("bd_propertiesconfig",
                new QFilter[]{new QFilter("targetobj", "=", "bd_material"), new QFilter("enable", "=", "1")});

        // Says, for each configured st_ column, whether the value comes from the template (true)
        // or the bill row (false). Only false is ever put here, so every listed st_ column is
        // taken from the bill row.
        Map<String, Boolean> map = new HashMap<>();
        // Configured target columns that are not st_ properties of the template type. Each of them
        // is set to null on every new material.
        Set<String> standardproperties = new HashSet<>();
        if ((propertiesconfig != null) && (propertiesconfig.getDynamicObjectCollection("colsmap") != null)
                && (propertiesconfig.getDynamicObjectCollection("colsmap").size() > 0)) {
            for (DynamicObject prop : propertiesconfig.getDynamicObjectCollection("colsmap")) {
                // A column counts as standard only while propertys is non-empty. If the template
                // type has no st_ properties, nothing is ever cleared.
                if ((prop.getString("targetobjcol") != null) && (propertys != null) && (propertys.size() > 0)
                        && (!propertys.contains(prop.getString("targetobjcol")))) {
                    standardproperties.add(prop.getString("targetobjcol"));
                }

                // A column ends up in both collections only when it starts with st_ but is missing
                // from the template type.
                if ((prop.getString("targetobjcol") != null)
                        && (prop.getString("targetobjcol").startsWith("st_"))) {
                    map.put(prop.getString("targetobjcol"), false);
                }
            }
        }

        // For each bill row: clone the template, number the clone, fill it from the row, then
        // clone the template's dependents onto it. The order matters, because materialDynsMap must
        // hold this row's material before the property helpers read it.
        for (int i = 0; i < materialDatas.size(); i++) {
            // The row's templatematerial reference selects the cached template. A template missing
            // from the cache gives null here, and the clone below then fails.
            tempMaterial = tempMaterials
                    .get(materialDatas.get(i).getDynamicObject("templatematerial").getPkValue());
            DynamicObject newMaterial = (DynamicObject) cloneUtils
                    .clone(tempMaterial.getDataEntityType(), tempMaterial);
            // The clone has no id of its own; the id reserved for this row becomes both its id and
            // its masterid.
            newMaterial.set("id", ids[i]);
            newMaterial.set("masterid", ids[i]);

            // A number is requested from the code rule, using the template's data and the login
            // org. When the result is empty, the row's applynumber is used instead.
            code = CodeRuleServiceHelper.getNumber("bd_material", tempMaterial, RequestContext.get().getLoginOrg());

            if (!StringUtils.isEmpty(code)) {
                // Uniqueness is checked within one create org, the template's createorg carried
                // over by the clone. The lookup covers only saved materials.
                DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
                        new QFilter[]{new QFilter("number", "=", code),
                                new QFilter("createorg", "=", newMaterial.getDynamicObject("createorg").getPkValue())});

                // Throwing here stops the whole bill, so none of its materials or dependents is
                // saved.
                if (material != null) {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("%1$s物料编码已存在，请修改。", "TemplateMaterialHelper_0",
                                    "bd-master-business", new Object[0]),
                            code));
                }

                newMaterial.set("number", code);
                numberMap.put(materialDatas.get(i).getString("id"), code);
            } else {
                // Fallback: the number entered on the bill row.
                number = materialDatas.get(i).getString("applynumber");

                DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
                        new QFilter[]{new QFilter("number", "=", number),
                                new QFilter("createorg", "=", newMaterial.getDynamicObject("createorg").getPkValue())});

                // Rejects a number already used earlier in this bill or already saved in the same
                // create org. For example, when two rows both apply for M-01, the second row
                // throws.
                if ((numbers.contains(number)) || (material != null)) {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString("%1$s物料编码已存在，请修改。", "TemplateMaterialHelper_0",
                                    "bd-master-business", new Object[0]),
                            number));
                }

                numbers.add(number);
                newMaterial.set("number", number);
                numberMap.put(materialDatas.get(i).getString("id"),
                        materialDatas.get(i).getString("applynumber"));
            }

            // Copies the st_ columns listed in the configuration from the bill row. St_ properties
            // of the template type that the configuration does not list keep the template's cloned
            // value.
            if ((propertys != null) && (propertys.size() > 0)) {
                for (String property : propertys) {
                    if (!map.containsKey(property)) {
                        continue;
                    }
                    if (map.get(property).booleanValue()) {
                        newMaterial.set(property, tempMaterial.get(property));
                    } else {
                        newMaterial.set(property, materialDatas.get(i).get(property));
                    }
                }
            }

            // The name always comes from the bill row. Modelnum is copied only when its locale
            // value is non-empty, so otherwise the template's modelnum stays on the clone.
            newMaterial.set("name", materialDatas.get(i).get("materialname"));
            if (!StringUtils
                    .isEmpty(materialDatas.get(i).getLocaleString("modelnum").getLocaleValue())) {
                newMaterial.set("modelnum", materialDatas.get(i).get("modelnum"));
            }
            // The template's old number is not carried over to the new material.
            newMaterial.set("oldnumber", null);
            // Creator, modifier and both timestamps on the clone are replaced, so the material
            // shows the bill's proposer rather than the template's author.
            setPublicAttribute(proposer, newMaterial);
            // Runs after the st_ copy, so a column that is in both sets ends up null.
            if (standardproperties.size() > 0) {
                for (String prop : standardproperties) {
                    newMaterial.set(prop, null);
                }
            }

            materialRs.add(newMaterial);
            // Create org ids for the use-range refresh after saving. The same org appears once for
            // each row that uses it.
            orgList.add(Long.valueOf(newMaterial.getDynamicObject("createorg").getLong("id")));

            // Pairs the template id with the new material id. generateMaterialAllocationData
            // builds insert parameters from these pairs and the template's allocation rows.
            materialValueVo = new MaterialValueVo(tempMaterial.getString("id"), ids[i]);
            materialValueVos.add(materialValueVo);
            // Keyed by template id, so when two rows share a template the later row replaces the
            // earlier entry. Each row's dependents are cloned right below, before the next row
            // overwrites it, so they still point at their own row's material.
            materialDynsMap.put(tempMaterial.getString("id"), newMaterial);
            materialPks.add(tempMaterial.getString("id"));

            // Unit conversions and group details receive the new material object directly. The six
            // property helpers look it up in materialDynsMap instead.
            newMultimeasureUnitData(tempMultimeasureunit, tempMaterial, multimeasureunitRes, cloneUtils,
                    multunitqueryMap, newMaterial);

            newMaterialgroupDetail(tempMaterialgroupdetail, tempMaterial, materialgroupdetailRes, cloneUtils,
                    groupdetailqueryMap, newMaterial);

            // Each property helper clones this template's records into its result list. It may
            // also write their allocation rows straight away, in a new transaction of its own.
            newMaterialinventoryinfoData(materialinventoryinfo, materialDynsMap, tempMaterial,
                    materialinventoryinfoRes, cloneUtils, materialinventoryinfoQueryMap, proposer);

            newMaterialsalinfoData(materialsalinfo, materialDynsMap, tempMaterial, materialsalinfoRes, cloneUtils,
                    materialsalinfoQueryMap, proposer);

            newMaterialpurchaseinfoData(materialpurchaseinfo, materialDynsMap, tempMaterial, materialpurchaseinfoRes,
                    cloneUtils, materialpurchaseinfoQueryMap, proposer);

            newMaterialmftinfoData(materialmftinfo, materialDynsMap, tempMaterial, materialmftinfoRes, cloneUtils,
                    materialmftinfoQueryMap, proposer);

            newInspectcfgInfoData(inspectcfgInfo, materialDynsMap, tempMaterial, inspectcfgInfoRes, cloneUtils,
                    inspectcfgInfoQueryMap, proposer);

            newMaterialcalInfoData(materialcalinfo, materialDynsMap, tempMaterial, materialcalinfoRes, cloneUtils,
                    materialcalinfoQueryMap, proposer);
        }

        // Allocation rows for the new materials are written only when the bill's control strategy
        // is neither "5" nor "7". If that write fails, the method logs and rethrows before any save
        // below. Allocation rows for the child entities were already written inside the loop in
        // their own new transactions, and this throw does not undo them.
        if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
            try {
                generateMaterialAllocationData(materialPks, materialValueVos);
            } catch (Exception e) {
                log.error("materialallocationdata fail:" + new Throwable(e));

                throw e;
            }
        }

        // Materials are saved before any dependent. Use range for bd_material is then refreshed
        // for the create orgs collected in the loop.
        if (materialRs.size() > 0) {
            SaveServiceHelper.save(materialRs.toArray(new DynamicObject[materialRs.size()]));
            BaseDataServiceHelper.refreshBaseDataUseRange("bd_material", orgList);
        }

        // Unit conversions and group details are saved directly, with no save operation, no result
        // check and no use-range refresh.
        if (multimeasureunitRes.size() > 0) {
            SaveServiceHelper.save(multimeasureunitRes
                    .toArray(new DynamicObject[multimeasureunitRes.size()]));
        }

        if (materialgroupdetailRes.size() > 0) {
            SaveServiceHelper.save(materialgroupdetailRes
                    .toArray(new DynamicObject[materialgroupdetailRes.size()]));
        }

        if (materialinventoryinfoRes.size() > 0) {
            // Each property entity is saved through the save operation with the ishasright
            // variable set to true. Its result is logged and checked.
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult opRs =
                    OperationServiceHelper.executeOperate("save", "bd_materialinventoryinfo",
                            materialinventoryinfoRes
                                    .toArray(new DynamicObject[materialinventoryinfoRes.size()]),
                            option);

            log.info("save materialinventoryinfo info:" + opRs.isSuccess() + opRs.getMessage());
            // A failed save of this entity throws its message at once. The later entity saves and
            // use-range refreshes are skipped, while the material and earlier entities stay saved.
            if (!opRs.isSuccess()) {
                throw new KDBizException(opRs.getMessage());
            }

            // After a successful save, use range is refreshed for every org in the entity's
            // control view. Org structure rows of that view are loaded and their org ids
            // collected, skipping rows with no org. If the view has no rows, the refresh is
            // skipped.
            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialinventoryinfo");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter[] qfilters = new QFilter[]{f1};
            DynamicObject[] ViewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (ViewOrgs.length > 0) {
                List<Long> orgids = new ArrayList<>(ViewOrgs.length);
                for (DynamicObject dyn : ViewOrgs) {
                    if (dyn.getDynamicObject("org") != null) {
                        orgids.add(Long.valueOf(dyn.getDynamicObject("org").getLong("id")));
                    }
                }
                BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialinventoryinfo", orgids);
            }
        }

        // Sales records go through the same save, check and refresh steps as inventory records,
        // for their own entity and control view.
        if (materialsalinfoRes.size() > 0) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult opRs =
                    OperationServiceHelper.executeOperate("save", "bd_materialsalinfo",
                            materialsalinfoRes
                                    .toArray(new DynamicObject[materialsalinfoRes.size()]),
                            option);

            log.info("save materialsalinfo info:" + opRs.isSuccess() + opRs.getMessage());
            if (!opRs.isSuccess()) {
                throw new KDBizException(opRs.getMessage());
            }

            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialsalinfo");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter[] qfilters = new QFilter[]{f1};
            DynamicObject[] ViewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (ViewOrgs.length > 0) {
                List<Long> orgids = new ArrayList<>(ViewOrgs.length);
                for (DynamicObject dyn : ViewOrgs) {
                    if (dyn.getDynamicObject("org") != null) {
                        orgids.add(Long.valueOf(dyn.getDynamicObject("org").getLong("id")));
                    }
                }
                BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialsalinfo", orgids);
            }
        }

        // Purchase records follow the same steps. A failure here leaves the materials, unit
        // conversions, group details, inventory and sales records already saved.
        if (materialpurchaseinfoRes.size() > 0) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult opRs =
                    OperationServiceHelper.executeOperate("save", "bd_materialpurchaseinfo",
                            materialpurchaseinfoRes
                                    .toArray(new DynamicObject[materialpurchaseinfoRes.size()]),
                            option);

            log.info("save materialpurchaseinfo info:" + opRs.isSuccess() + opRs.getMessage());
            if (!opRs.isSuccess()) {
                throw new KDBizException(opRs.getMessage());
            }

            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialpurchaseinfo");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter[] qfilters = new QFilter[]{f1};
            DynamicObject[] ViewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (ViewOrgs.length > 0) {
                List<Long> orgids = new ArrayList<>(ViewOrgs.length);
                for (DynamicObject dyn : ViewOrgs) {
                    if (dyn.getDynamicObject("org") != null) {
                        orgids.add(Long.valueOf(dyn.getDynamicObject("org").getLong("id")));
                    }
                }
                BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialpurchaseinfo", orgids);
            }
        }

        // Manufacturing records follow the same steps. A failure here leaves the purchase records
        // and everything before them saved.
        if (materialmftinfoRes.size() > 0) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult opRs =
                    OperationServiceHelper.executeOperate("save", "bd_materialmftinfo",
                            materialmftinfoRes
                                    .toArray(new DynamicObject[materialmftinfoRes.size()]),
                            option);

            log.info("save materialmftinfoinfo info:" + opRs.isSuccess() + opRs.getMessage());
            if (!opRs.isSuccess()) {
                throw new KDBizException(opRs.getMessage());
            }

            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialmftinfo");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter[] qfilters = new QFilter[]{f1};
            DynamicObject[] ViewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (ViewOrgs.length > 0) {
                List<Long> orgids = new ArrayList<>(ViewOrgs.length);
                for (DynamicObject dyn : ViewOrgs) {
                    if (dyn.getDynamicObject("org") != null) {
                        orgids.add(Long.valueOf(dyn.getDynamicObject("org").getLong("id")));
                    }
                }
                BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialmftinfo", orgids);
            }
        }

        // Bd_inspect_cfg records follow the same steps.
        if (inspectcfgInfoRes.size() > 0) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult opRs =
                    OperationServiceHelper.executeOperate("save", "bd_inspect_cfg",
                            inspectcfgInfoRes
                                    .toArray(new DynamicObject[inspectcfgInfoRes.size()]),
                            option);

            log.info("save inspectcfgInfo info:" + opRs.isSuccess() + opRs.getMessage());
            if (!opRs.isSuccess()) {
                throw new KDBizException(opRs.getMessage());
            }

            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_inspect_cfg");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter[] qfilters = new QFilter[]{f1};
            DynamicObject[] ViewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (ViewOrgs.length > 0) {
                List<Long> orgids = new ArrayList<>(ViewOrgs.length);
                for (DynamicObject dyn : ViewOrgs) {
                    if (dyn.getDynamicObject("org") != null) {
                        orgids.add(Long.valueOf(dyn.getDynamicObject("org").getLong("id")));
                    }
                }
                BaseDataServiceHelper.refreshBaseDataUseRange("bd_inspect_cfg", orgids);
            }
        }

        // Cost records are saved last. If this save fails, every other record of the bill is
        // already saved, and only the thrown message reports the failure.
        if (materialcalinfoRes.size() > 0) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            OperationResult opRs =
                    OperationServiceHelper.executeOperate("save", "bd_materialcalinfo",
                            materialcalinfoRes
                                    .toArray(new DynamicObject[materialcalinfoRes.size()]),
                            option);

            log.info("save materialcalinfo info:" + opRs.isSuccess() + opRs.getMessage());
            if (!opRs.isSuccess()) {
                throw new KDBizException(opRs.getMessage());
            }

            DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview("bd_materialcalinfo");
            QFilter f1 = new QFilter("view.id", "=", ctrlview.getPkValue());
            QFilter[] qfilters = new QFilter[]{f1};
            DynamicObject[] ViewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);
            if (ViewOrgs.length > 0) {
                List<Long> orgids = new ArrayList<>(ViewOrgs.length);
                for (DynamicObject dyn : ViewOrgs) {
                    if (dyn.getDynamicObject("org") != null) {
                        orgids.add(Long.valueOf(dyn.getDynamicObject("org").getLong("id")));
                    }
                }
                BaseDataServiceHelper.refreshBaseDataUseRange("bd_materialcalinfo", orgids);
            }
        }
    }

    /**
     * Sets both timestamps to the current time. Creator and modifier point at a bos_user object
     * built in memory with only its id set to proposer. The object is created rather than loaded,
     * so the proposer id is not checked against stored users here.
     */
    private void setPublicAttribute(String proposer, DynamicObject object) {
        object.set("createtime", new Date());
        object.set("modifytime", new Date());
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", proposer);
        object.set("creator", user);
        object.set("modifier", user);
    }

    /**
     * Clones one template's cost records for the new material. It reserves one
     * T_BD_MATERIALCALINFO id per record and points each clone's masterid at the new material from
     * materialDynsMap. Each clone gets its new id and the proposer as author, and is added to
     * materialcalinfoRes for the caller to save. Records whose own strategy is neither "5" nor "7"
     * then get allocation rows written at once.
     */
    private void newMaterialcalInfoData(Map<Object, DynamicObject> materialcalinfo,
            Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
            List<DynamicObject> materialcalinfoRes, CloneUtils cloneUtils,
            Map<String, List<String>> materialcalinfoQueryMap, String proposer) {
        String ctrlstrategy = null;
        DynamicObject materialcalinfoObjDyn = null;
        // Keyed by the template id. A template with no cost records gives null, and nothing is
        // done.
        List<String> materialcalinfoDynList = materialcalinfoQueryMap.get(tempMaterial.getString("id"));
        if ((materialcalinfoDynList != null) && (materialcalinfoDynList.size() > 0)) {
            Map<String, String> materialcalinfoMap = new HashMap<>(materialcalinfoDynList.size());
            Set<String> materialcalinfoPksPks = new HashSet<>(materialcalinfoDynList.size());
            // One id for each cost record of this template. materialcalinfoCount walks the array
            // in step with the records.
            long[] materialcalinfoPks = DB.genLongIds("T_BD_MATERIALCALINFO", materialcalinfoDynList.size());
            int materialcalinfoCount = 0;
            // Fetched once per template and applied to every record of it.
            String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialcalinfo");
            for (String materialcal : materialcalinfoDynList) {
                DynamicObject materialcalinfoObj = materialcalinfo.get(Long.valueOf(materialcal));
                materialcalinfoObjDyn = (DynamicObject) cloneUtils
                        .clone(materialcalinfoObj.getDataEntityType(), materialcalinfoObj);
                // The lookup key is the template id that the record belongs to, which is this
                // row's template, so the clone points at this row's new material.
                materialcalinfoObjDyn.set("masterid", materialDynsMap
                        .get(materialcalinfoObj.getDynamicObject("masterid").getString("id")));
                materialcalinfoObjDyn.set("id", materialcalinfoPks[materialcalinfoCount]);

                // When the entity's master id property has another name than masterid, it gets the
                // clone's own new id. When it is masterid, that field keeps the material set
                // above.
                if (!"masterid".equals(masterIdPropName)) {
                    materialcalinfoObjDyn.set(masterIdPropName, materialcalinfoPks[materialcalinfoCount]);
                }
                setPublicAttribute(proposer, materialcalinfoObjDyn);
                materialcalinfoRes.add(materialcalinfoObjDyn);
                // Read from the template's record, not from the clone or the bill.
                ctrlstrategy = materialcalinfoObj.getString("ctrlstrategy");

                if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
                    materialcalinfoPksPks.add(materialcalinfoObj.getDynamicObject("masterid").getString("id"));

                    // The key is the template id, the same for every record of this template. So
                    // with two qualifying records given new ids 9001 and 9002, the map ends as
                    // {template id: "9002"}.
                    materialcalinfoMap.put(materialcalinfoObj.getDynamicObject("masterid").getString("id"),
                            String.valueOf(materialcalinfoPks[materialcalinfoCount]));
                }

                // Advances for every record, whether or not it qualified, so each record keeps its
                // own reserved id.
                materialcalinfoCount += 1;
            }

            // A failed allocation write is logged and rethrown, so the caller saves none of the
            // bill's records.
            if ((materialcalinfoPksPks.size() > 0) && (materialcalinfoMap.size() > 0)) {
                try {
                    generateMaterialcalinfoAllocationData(materialcalinfoPksPks, materialcalinfoMap);
                } catch (Exception e) {
                    log.error("generateMaterialcalinfoAllocationData fail:" + new Throwable(e));
                    throw e;
                }
            }
        }
    }

    /**
     * Same steps as the cost helper, for bd_inspect_cfg records. Ids come from T_BD_INSPECT_CFG,
     * and allocation rows are written by generateInspectcfgAllocationData.
     */
    private void newInspectcfgInfoData(Map<Object, DynamicObject> inspectcfgInfo,
            Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
            List<DynamicObject> inspectcfgInfoRes, CloneUtils cloneUtils,
            Map<String, List<String>> inspectcfgInfoQueryMap, String proposer) {
        String ctrlstrategy = null;
        DynamicObject inspectcfgObjDyn = null;
        List<String> inspectcfgInfoDynList = inspectcfgInfoQueryMap.get(tempMaterial.getString("id"));
        if ((inspectcfgInfoDynList != null) && (inspectcfgInfoDynList.size() > 0)) {
            Map<String, String> inspectcfgInfoMap = new HashMap<>(inspectcfgInfoDynList.size());
            Set<String> inspectcfgInfoPksPks = new HashSet<>(inspectcfgInfoDynList.size());
            long[] inspectcfgInfoPks = DB.genLongIds("T_BD_INSPECT_CFG", inspectcfgInfoDynList.size());
            int inspectcfgInfoCount = 0;
            String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_inspect_cfg");
            for (String inspectcfg : inspectcfgInfoDynList) {
                DynamicObject inspectcfgObj = inspectcfgInfo.get(Long.valueOf(inspectcfg));
                inspectcfgObjDyn = (DynamicObject) cloneUtils.clone(inspectcfgObj.getDataEntityType(), inspectcfgObj);
                inspectcfgObjDyn.set("masterid", materialDynsMap
                        .get(inspectcfgObj.getDynamicObject("masterid").getString("id")));
                inspectcfgObjDyn.set("id", inspectcfgInfoPks[inspectcfgInfoCount]);

                // As with cost records, the master id property gets the clone's own id only when
                // its name differs from masterid.
                if (!"masterid".equals(masterIdPropName)) {
                    inspectcfgObjDyn.set(masterIdPropName, inspectcfgInfoPks[inspectcfgInfoCount]);
                }
                setPublicAttribute(proposer, inspectcfgObjDyn);
                inspectcfgInfoRes.add(inspectcfgObjDyn);
                ctrlstrategy = inspectcfgObj.getString("ctrlstrategy");

                // Only template records whose strategy is neither "5" nor "7" are passed on for
                // allocation. The clone is saved later either way.
                if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
                    inspectcfgInfoPksPks.add(inspectcfgObj.getDynamicObject("masterid").getString("id"));

                    inspectcfgInfoMap.put(inspectcfgObj.getDynamicObject("masterid").getString("id"),
                            String.valueOf(inspectcfgInfoPks[inspectcfgInfoCount]));
                }

                inspectcfgInfoCount += 1;
            }

            if ((inspectcfgInfoPksPks.size() > 0) && (inspectcfgInfoMap.size() > 0)) {
                try {
                    generateInspectcfgAllocationData(inspectcfgInfoPksPks, inspectcfgInfoMap);
                } catch (Exception e) {
                    log.error("generateInspectcfgAllocationData fail:" + new Throwable(e));
                    throw e;
                }
            }
        }
    }

    /**
     * Same steps for manufacturing records. Ids come from T_BD_MATERIALMFTINFO, and allocation
     * goes through generateMaterialmftinfoAllocationData.
     */
    private void newMaterialmftinfoData(Map<Object, DynamicObject> materialmftinfo,
            Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
            List<DynamicObject> materialmftinfoRes, CloneUtils cloneUtils,
            Map<String, List<String>> materialmftinfoQueryMap, String proposer) {
        String ctrlstrategy = null;
        DynamicObject materialmftinfoObjDyn = null;
        List<String> materialmftinfoDynList = materialmftinfoQueryMap.get(tempMaterial.getString("id"));
        if ((materialmftinfoDynList != null) && (materialmftinfoDynList.size() > 0)) {
            Map<String, String> materialmftinfoMap = new HashMap<>(materialmftinfoDynList.size());
            Set<String> materialmftinfoPksPks = new HashSet<>(materialmftinfoDynList.size());
            long[] materialmftinfoPks = DB.genLongIds("T_BD_MATERIALMFTINFO", materialmftinfoDynList.size());
            int materialmftinfoCount = 0;
            String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialmftinfo");
            for (String materialmft : materialmftinfoDynList) {
                DynamicObject materialmftinfoObj = materialmftinfo.get(Long.valueOf(materialmft));
                materialmftinfoObjDyn = (DynamicObject) cloneUtils
                        .clone(materialmftinfoObj.getDataEntityType(), materialmftinfoObj);
                materialmftinfoObjDyn.set("masterid", materialDynsMap
                        .get(materialmftinfoObj.getDynamicObject("masterid").getString("id")));
                materialmftinfoObjDyn.set("id", materialmftinfoPks[materialmftinfoCount]);

                if (!"masterid".equals(masterIdPropName)) {
                    materialmftinfoObjDyn.set(masterIdPropName, materialmftinfoPks[materialmftinfoCount]);
                }
                setPublicAttribute(proposer, materialmftinfoObjDyn);
                materialmftinfoRes.add(materialmftinfoObjDyn);
                ctrlstrategy = materialmftinfoObj.getString("ctrlstrategy");

                if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
                    materialmftinfoPksPks.add(materialmftinfoObj.getDynamicObject("masterid").getString("id"));

                    materialmftinfoMap.put(materialmftinfoObj.getDynamicObject("masterid").getString("id"),
                            String.valueOf(materialmftinfoPks[materialmftinfoCount]));
                }

                materialmftinfoCount += 1;
            }

            if ((materialmftinfoPksPks.size() > 0) && (materialmftinfoMap.size() > 0)) {
                try {
                    generateMaterialmftinfoAllocationData(materialmftinfoPksPks, materialmftinfoMap);
                } catch (Exception e) {
                    log.error("generateMaterialmftinfoAllocationData fail:" + new Throwable(e));
                    throw e;
                }
            }
        }
    }

    /**
     * Same steps for purchase records. Ids come from T_BD_MATERIALPURINFO, and allocation goes
     * through generateMaterialpurchaseAllocationData.
     */
    private void newMaterialpurchaseinfoData(Map<Object, DynamicObject> materialpurchaseinfo,
            Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
            List<DynamicObject> materialpurchaseinfoRes, CloneUtils cloneUtils,
            Map<String, List<String>> materialpurchaseinfoQueryMap, String proposer) {
        String ctrlstrategy = null;
        DynamicObject materialpurchaseinfoDyn = null;
        List<String> materialpurchaseinfoDynList =
                materialpurchaseinfoQueryMap.get(tempMaterial.getString("id"));
        if ((materialpurchaseinfoDynList != null) && (materialpurchaseinfoDynList.size() > 0)) {
            Map<String, String> materialpurchaseMap = new HashMap<>(materialpurchaseinfoDynList.size());
            // This set holds template ids. The reserved new ids are in materialpurchasePks.
            Set<String> materialpurchaseinfoPks = new HashSet<>(materialpurchaseinfoDynList.size());
            long[] materialpurchasePks = DB.genLongIds("T_BD_MATERIALPURINFO", materialpurchaseinfoDynList.size());
            int materialpurchaseCount = 0;
            String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialpurchaseinfo");
            for (String materialpurchase : materialpurchaseinfoDynList) {
                DynamicObject purchaseObj = materialpurchaseinfo.get(Long.valueOf(materialpurchase));
                materialpurchaseinfoDyn = (DynamicObject) cloneUtils
                        .clone(purchaseObj.getDataEntityType(), purchaseObj);
                materialpurchaseinfoDyn.set("masterid", materialDynsMap
                        .get(purchaseObj.getDynamicObject("masterid").getString("id")));
                materialpurchaseinfoDyn.set("id", materialpurchasePks[materialpurchaseCount]);

                if (!"masterid".equals(masterIdPropName)) {
                    materialpurchaseinfoDyn.set(masterIdPropName, materialpurchasePks[materialpurchaseCount]);
                }
                setPublicAttribute(proposer, materialpurchaseinfoDyn);
                materialpurchaseinfoRes.add(materialpurchaseinfoDyn);
                ctrlstrategy = purchaseObj.getString("ctrlstrategy");

                if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
                    materialpurchaseinfoPks.add(purchaseObj.getDynamicObject("masterid").getString("id"));

                    materialpurchaseMap.put(purchaseObj.getDynamicObject("masterid").getString("id"),
                            String.valueOf(materialpurchasePks[materialpurchaseCount]));
                }

                materialpurchaseCount += 1;
            }

            if ((materialpurchaseinfoPks.size() > 0) && (materialpurchaseMap.size() > 0)) {
                try {
                    generateMaterialpurchaseAllocationData(materialpurchaseinfoPks, materialpurchaseMap);
                } catch (Exception e) {
                    log.error("materialpurchaseinfoallocationdata fail:" + new Throwable(e));
                    throw e;
                }
            }
        }
    }

    /**
     * Same steps for sales records. Ids come from T_BD_MATERIALSALINFO, and allocation goes
     * through generateMaterialsalAllocationData.
     */
    private void newMaterialsalinfoData(Map<Object, DynamicObject> materialsalinfo,
            Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
            List<DynamicObject> materialsalinfoRes, CloneUtils cloneUtils,
            Map<String, List<String>> materialsalinfoQueryMap, String proposer) {
        String ctrlstrategy = null;
        DynamicObject materialsalinfoDyn = null;
        List<String> materialsalinfoDynList = materialsalinfoQueryMap.get(tempMaterial.getString("id"));
        if ((materialsalinfoDynList != null) && (materialsalinfoDynList.size() > 0)) {
            Map<String, String> materialsalMap = new HashMap<>(materialsalinfoDynList.size());
            Set<String> materialsalinfoPks = new HashSet<>(materialsalinfoDynList.size());
            int materialsalCount = 0;
            // Reserved after the counter is set up. The counter starts at zero either way, so
            // records and ids still line up.
            long[] materialsalPks = DB.genLongIds("T_BD_MATERIALSALINFO", materialsalinfoDynList.size());
            String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialsalinfo");
            for (String saleInfo : materialsalinfoDynList) {
                DynamicObject saleInfoObj = materialsalinfo.get(Long.valueOf(saleInfo));
                materialsalinfoDyn = (DynamicObject) cloneUtils.clone(saleInfoObj.getDataEntityType(), saleInfoObj);
                materialsalinfoDyn.set("masterid", materialDynsMap
                        .get(saleInfoObj.getDynamicObject("masterid").getString("id")));
                materialsalinfoDyn.set("id", materialsalPks[materialsalCount]);

                if (!"masterid".equals(masterIdPropName)) {
                    materialsalinfoDyn.set(masterIdPropName, materialsalPks[materialsalCount]);
                }

                setPublicAttribute(proposer, materialsalinfoDyn);

                materialsalinfoRes.add(materialsalinfoDyn);
                ctrlstrategy = saleInfoObj.getString("ctrlstrategy");

                if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
                    materialsalinfoPks.add(saleInfoObj.getDynamicObject("masterid").getString("id"));

                    materialsalMap.put(saleInfoObj.getDynamicObject("masterid").getString("id"),
                            String.valueOf(materialsalPks[materialsalCount]));
                }

                materialsalCount += 1;
            }

            if ((materialsalinfoPks.size() > 0) && (materialsalMap.size() > 0)) {
                try {
                    generateMaterialsalAllocationData(materialsalinfoPks, materialsalMap);
                } catch (Exception e) {
                    log.error("materialsalinfoallocationdata fail:" + new Throwable(e));
                    throw e;
                }
            }
        }
    }

    /**
     * Same steps for inventory records. Ids come from T_BD_MATERIALINVINFO, and allocation goes
     * through generateMatlinventoryAllocationData.
     */
    private void newMaterialinventoryinfoData(Map<Object, DynamicObject> materialinventoryinfo,
            Map<String, DynamicObject> materialDynsMap, DynamicObject tempMaterial,
            List<DynamicObject> materialinventoryinfoRes, CloneUtils cloneUtils,
            Map<String, List<String>> materialinventoryinfoQueryMap, String proposer) {
        String ctrlstrategy = null;
        DynamicObject materialinventoryinfoDyn = null;
        List<String> materialinventoryinfoDynList = materialinventoryinfoQueryMap.get(tempMaterial.getString("id"));
        if ((materialinventoryinfoDynList != null) && (materialinventoryinfoDynList.size() > 0)) {
            Map<String, String> materialinventoryMap = new HashMap<>(materialinventoryinfoDynList.size());
            Set<String> materialinventoryinfoPks = new HashSet<>(materialinventoryinfoDynList.size());
            long[] materialinventoryPks = DB.genLongIds("T_BD_MATERIALINVINFO", materialinventoryinfoDynList.size());
            int materialinventoryCount = 0;
            String masterIdPropName = BaseDataServiceHelper.getMasterIdPropName("bd_materialinventoryinfo");
            for (String inventory : materialinventoryinfoDynList) {
                DynamicObject inventoryObj = materialinventoryinfo.get(Long.valueOf(inventory));
                materialinventoryinfoDyn = (DynamicObject) cloneUtils
                        .clone(inventoryObj.getDataEntityType(), inventoryObj);
                materialinventoryinfoDyn.set("masterid",
                        materialDynsMap.get(inventoryObj.getDynamicObject("masterid").getString("id")));
                materialinventoryinfoDyn.set("id", materialinventoryPks[materialinventoryCount]);

                if (!"masterid".equals(masterIdPropName)) {
                    materialinventoryinfoDyn.set(masterIdPropName,
                            materialinventoryPks[materialinventoryCount]);
                }
                setPublicAttribute(proposer, materialinventoryinfoDyn);

                materialinventoryinfoRes.add(materialinventoryinfoDyn);
                ctrlstrategy = inventoryObj.getString("ctrlstrategy");

                if ((!"5".equals(ctrlstrategy)) && (!"7".equals(ctrlstrategy))) {
                    materialinventoryinfoPks.add(inventoryObj.getDynamicObject("masterid").getString("id"));

                    materialinventoryMap.put(inventoryObj.getDynamicObject("masterid").getString("id"),
                            String.valueOf(materialinventoryPks[materialinventoryCount]));
                }

                materialinventoryCount += 1;
            }

            if ((materialinventoryinfoPks.size() > 0) && (materialinventoryMap.size() > 0)) {
                try {
                    generateMatlinventoryAllocationData(materialinventoryinfoPks, materialinventoryMap);
                } catch (Exception e) {
                    log.error("matlinventoryallocationdata fail:" + new Throwable(e));
                    throw e;
                }
            }
        }
    }

    /**
     * The clones keep their group and only get the new material as owner.
     */
    private void newMaterialgroupDetail(Map<Object, DynamicObject> tempMaterialgroupdetail,
            DynamicObject tempMaterial, List<DynamicObject> materialgroupdetailRes, CloneUtils cloneUtils,
            Map<String, List<String>> groupdetailqueryMap, DynamicObject material) {
        DynamicObject materialgroupdetail = null;
        // Keyed by the template id. A template with no group detail rows adds nothing.
        List<String> materialgroupList = groupdetailqueryMap.get(tempMaterial.getString("id"));
        if ((materialgroupList != null) && (materialgroupList.size() > 0)) {
            for (String materialgroup : materialgroupList) {
                DynamicObject materialgroupObj = tempMaterialgroupdetail.get(Long.valueOf(materialgroup));
                // The cloned group detail has no id, so the save gives it a new one and the
                // template's row stays.
                materialgroupdetail = (DynamicObject) cloneUtils.clone(materialgroupObj.getDataEntityType(), materialgroupObj);
                materialgroupdetail.set("material", material);

                materialgroupdetailRes.add(materialgroupdetail);
            }
        }
    }

    /**
     * Unit conversion rows of the template are cloned one per template row and attached to the new
     * material. The clone has no id, so the save gives it a new one.
     */
    private void newMultimeasureUnitData(Map<Object, DynamicObject> tempMultimeasureunit,
            DynamicObject tempMaterial, List<DynamicObject> multimeasureunitRes, CloneUtils cloneUtils,
            Map<String, List<String>> multunitqueryMap, DynamicObject material) {
        DynamicObject multimeasureunit = null;
        // Keyed by the template id. A template with no conversion rows adds nothing.
        List<String> multunitList = multunitqueryMap.get(tempMaterial.getString("id"));
        if ((multunitList != null) && (multunitList.size() > 0)) {
            for (String mults : multunitList) {
                DynamicObject multimeasureunitObj =
                        tempMultimeasureunit.get(Long.valueOf(mults));
                multimeasureunit = (DynamicObject) cloneUtils
                        .clone(multimeasureunitObj.getDataEntityType(), multimeasureunitObj);
                // Receives the new material object itself, which holds the id reserved for this
                // row.
                multimeasureunit.set("materialid", material);

                multimeasureunitRes.add(multimeasureunit);
            }
        }
    }

    /**
     * Writes allocation rows for the new purchase records. It queries the allocation rows of the
     * template ids in materialpurchaseinfoPks and turns them, together with materialpurchaseMap,
     * into insert parameters through TemplateMaterialUtil.getInsertCondition. These are inserted
     * in one batch.
     */
    private void generateMaterialpurchaseAllocationData(Set<String> materialpurchaseinfoPks,
            Map<String, String> materialpurchaseMap) {
        // A fresh buffer on each call leaves the shared prefix constant unchanged.
        StringBuffer materialpurchaseinfoSb = new StringBuffer();

        materialpurchaseinfoSb.append(MATERIALPURINFO_SQL);
        // With no template ids, nothing is queried or written.
        if (materialpurchaseinfoPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialpurchaseAllocationData",
                    DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(materialpurchaseinfoPks, materialpurchaseinfoSb), null);
            List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialpurchaseMap, ds);
            // Without insert parameters, no transaction is opened and no batch is run.
            if ((insertParams != null) && (insertParams.size() > 0)) {
                // The batch runs in a new transaction, separate from any transaction of the
                // caller. A later failure in the caller therefore does not remove these rows.
                TXHandle tx = TX.requiresNew("generateMaterialpurchaseAllocationData");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getMaterialpurinfoAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes allocation rows for the new sales records in the same way, using materialsalMap and
     * the sales allocation insert statement.
     */
    private void generateMaterialsalAllocationData(Set<String> materialsalinfoPks, Map<String, String> materialsalMap) {
        StringBuffer materialsalinfoSb = new StringBuffer();

        materialsalinfoSb.append(MATERIALSALINFO_SQL);
        if (materialsalinfoPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialsalAllocationData",
                    DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(materialsalinfoPks, materialsalinfoSb), null);
            List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialsalMap, ds);
            if ((insertParams != null) && (insertParams.size() > 0)) {
                TXHandle tx = TX.requiresNew("generateMaterialsalAllocationData");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getMaterialsalinfoAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes allocation rows for the new inventory records in the same way, using
     * materialinventoryMap and the inventory allocation insert statement.
     */
    private void generateMatlinventoryAllocationData(Set<String> materialinventoryinfoPks,
            Map<String, String> materialinventoryMap) {
        StringBuffer materialinventoryinfoSb = new StringBuffer();

        materialinventoryinfoSb.append(MATLINVENTORYINFO_SQL);
        if (materialinventoryinfoPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.generateMatlinventoryAllocationData",
                    DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(materialinventoryinfoPks, materialinventoryinfoSb), null);
            List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialinventoryMap, ds);
            if ((insertParams != null) && (insertParams.size() > 0)) {
                TXHandle tx = TX.requiresNew("generateMatlinventoryAllocationDatas");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getMaterialinvinfoAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes allocation rows for the new materials. Unlike the entity variants, it passes each
     * template-to-new-id pair in materialValueVos to
     * TemplateMaterialUtil.getMaterialInsertCondition and collects the parameters from every pair
     * into one batch.
     */
    private void generateMaterialAllocationData(Set<String> materialPks, List<MaterialValueVo> materialValueVos) {
        StringBuffer materialSb = new StringBuffer();

        materialSb.append(MATERIAL_SQL);
        if (materialPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.createMaterialData", DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(materialPks, materialSb), null);
            List<Object[]> insertParams = null;
            // With no pairs, insertParams stays null and nothing is written, though the query has
            // already run.
            if (materialValueVos.size() > 0) {
                insertParams = new ArrayList<>();
                for (MaterialValueVo materialValueVo : materialValueVos) {
                    // Each pair reads its own copy of the result, so every pair starts from all
                    // the queried rows.
                    insertParams.addAll(TemplateMaterialUtil.getMaterialInsertCondition(materialValueVo, ds.copy()));
                }
            }
            // Closed once all copies have been read, including when materialValueVos is empty.
            ds.close();

            if ((insertParams != null) && (insertParams.size() > 0)) {
                TXHandle tx = TX.requiresNew("generateMaterialAllocationData");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getMaterialAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes allocation rows for the new bd_inspect_cfg records in the same way, using
     * inspectcfgInfoMap.
     */
    private void generateInspectcfgAllocationData(Set<String> inspectcfgInfoPksPks,
            Map<String, String> inspectcfgInfoMap) {
        StringBuffer InspectcfgSb = new StringBuffer();

        InspectcfgSb.append(INSPECT_CFG_SQL);
        if (inspectcfgInfoPksPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.generateInspectcfgAllocationData", DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(inspectcfgInfoPksPks, InspectcfgSb), null);
            List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(inspectcfgInfoMap, ds);
            if ((insertParams != null) && (insertParams.size() > 0)) {
                TXHandle tx = TX.requiresNew("generateInspectcfgAllocationData");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getInspectcfgAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes allocation rows for the new manufacturing records in the same way, using
     * materialmftinfoMap.
     */
    private void generateMaterialmftinfoAllocationData(Set<String> materialmftinfoPksPks,
            Map<String, String> materialmftinfoMap) {
        StringBuffer materialmftinfoSb = new StringBuffer();

        materialmftinfoSb.append(MATERIALMFTINFO_SQL);
        if (materialmftinfoPksPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialmftinfoAllocationData",
                    DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(materialmftinfoPksPks, materialmftinfoSb), null);
            List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialmftinfoMap, ds);
            if ((insertParams != null) && (insertParams.size() > 0)) {
                TXHandle tx = TX.requiresNew("generateMaterialmftinfoAllocationData");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getMaterialmftinfoAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes allocation rows for the new cost records in the same way, using materialcalinfoMap
     * and the cost allocation insert statement.
     */
    private void generateMaterialcalinfoAllocationData(Set<String> materialcalinfoPksPks,
            Map<String, String> materialcalinfoMap) {
        StringBuffer materialcalinfoSb = new StringBuffer();

        materialcalinfoSb.append(MATERIALCALINFO_SQL);
        if (materialcalinfoPksPks.size() > 0) {
            DataSet ds = DB.queryDataSet("generateAllocationData.generateMaterialcalinfoAllocationData",
                    DBRoute.basedata,
                    TemplateMaterialUtil.concatenateCondition(materialcalinfoPksPks, materialcalinfoSb), null);
            List<Object[]> insertParams = TemplateMaterialUtil.getInsertCondition(materialcalinfoMap, ds);
            if ((insertParams != null) && (insertParams.size() > 0)) {
                TXHandle tx = TX.requiresNew("generateMaterialcalinfoAllocationData");
                Throwable e = null;
                try {
                    DB.executeBatch(DBRoute.basedata, TemplateMaterialUtil.getMaterialcalinfoAllocationDataSql(),
                            insertParams);
                } catch (Throwable e1) {
                    e = e1;
                    throw e1;
                } finally {
                    if (tx != null) {
                        if (e != null) {
                            try {
                                tx.close();
                            } catch (Throwable x2) {
                                e.addSuppressed(x2);
                            }
                        } else {
                            tx.close();
                        }
                    }
                }
            }
        }
    }
}
