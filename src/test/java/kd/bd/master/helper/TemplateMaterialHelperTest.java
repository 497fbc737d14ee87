/*
 * Tests the two TemplateMaterialHelper jobs. The lookup reads the SQL rows that sqlMaterial writes
 * and marks the form row. The creation job builds materials from release bills and copies a
 * template's unit, group, inventory and register rows. Each test instance saves a fresh org, unit
 * and group, while the control view for the inventory entity is saved once. Results are read back
 * by number, by owner key and by a SQL count of register rows. The tests cover code rules,
 * duplicate numbers, strategies 5 and 7, property config, failures and empty input.
 */
package kd.bd.master.helper;

import static kd.bd.master.helper.Records.record;
import static kd.bd.master.helper.Records.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bd.master.vo.MaterialReleaseBillVo;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.exception.KDBizException;
import kd.bos.form.MapFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class TemplateMaterialHelperTest {
    private final DynamicObject org = save("bos_org");
    private final DynamicObject unit = save("bd_measureunits");
    private final DynamicObject group = save("bd_materialgroup");

    /**
     * Static and run once before any test, so this one view serves the whole class.
     */
    @BeforeAll
    static void keepControlView() {
        save("bos_ctrlview", "bizobject", "bd_materialinventoryinfo");
    }

    // getTemplateMaterial

    private void sqlMaterial(long id, String status, String enable, String ctrlstrategy) {
        // The five values are id, status, enable flag, unit and control strategy, in the order the
        // match tests vary them.
        DB.execute(DBRoute.basedata, "insert into t_bd_material values (?,?,?,?,?)", id, status, enable,
                unit.getPkValue(), ctrlstrategy);
        // The second value "1" is the code the tests pass as materialtype.
        DB.execute(DBRoute.basedata, "insert into t_bd_material_s values (?,?)", id, "1");
        DB.execute(DBRoute.basedata, "insert into t_bd_materialgroupdetail values (?,?)", id, group.getPkValue());
    }

    /**
     * A template must share this strategy "2" to match.
     */
    private static MapFormView form() {
        MapFormView form = new MapFormView();
        form.setValue("ctrlstrategy", "2");
        return form;
    }

    private static DynamicObject find(MapFormView form, DynamicObject unit, DynamicObject group, String type) {
        DynamicObject row = record("bd_materialreqentry", "baseunit", unit, "group", group, "materialtype", type);
        return TemplateMaterialHelper.getTemplateMaterial(form, form, null, 0, new ChangeData(row));
    }

    @Test
    void findsTheTemplateMaterialOfARow() {
        DynamicObject template = save("bd_material");
        sqlMaterial((Long) template.getPkValue(), "C", "1", "2");
        MapFormView form = form();
        // A match also sets istempmaterial to true and keeps the templatematerial field enabled.
        assertSame(template, find(form, unit, group, "1"));
        assertEquals(true, form.getValue("istempmaterial", 0));
        assertEquals(true, form.isEnable("templatematerial", 0));
    }

    @Test
    void matchesOnlyAuditedEnabledMaterialsOfTheFormsControlStrategy() {
        // Each of the three materials fails exactly one rule: status "A", enable "0", or strategy
        // "1" against the form's "2". So none matches, but the field stays enabled because the row
        // is complete.
        long[] ids = DB.genLongIds("t_bd_material", 3);
        sqlMaterial(ids[0], "A", "1", "2");
        sqlMaterial(ids[1], "C", "0", "2");
        sqlMaterial(ids[2], "C", "1", "1");
        MapFormView form = form();
        assertNull(find(form, unit, group, "1"));
        assertEquals(false, form.getValue("istempmaterial", 0));
        assertEquals(true, form.isEnable("templatematerial", 0));
    }

    @Test
    void disablesTheTemplateFieldOfAnIncompleteRow() {
        // Each row lacks one input (unit, group or materialtype), which disables the field and
        // finds nothing.
        for (Object[] row : new Object[][]{{null, group, "1"}, {unit, null, "1"}, {unit, group, ""}}) {
            MapFormView form = form();
            assertNull(find(form, (DynamicObject) row[0], (DynamicObject) row[1], (String) row[2]));
            assertEquals(false, form.isEnable("templatematerial", 0));
        }
    }

    // createMaterialAndStrategyData

    /** A template with a unit row, a group detail, an inventory property row and register rows. */
    private DynamicObject template() {
        // st_color, st_size and remark give the property-config test values to compare against the
        // request.
        DynamicObject template = save("bd_material", "createorg", org, "st_color", "red", "st_size", "L",
                "remark", "kept");
        save("bd_multimeasureunit", "materialid", template);
        save("bd_materialgroupdetail", "material", template, "group", group);
        save("bd_materialinventoryinfo", "masterid", template, "ctrlstrategy", "2");
        for (String table : List.of("t_bd_materialusereg", "t_bd_materialinvinfousereg")) {
            DB.execute(DBRoute.basedata, "insert into " + table + " values (?,?,?,?,?,?,?)", org.getPkValue(),
                    template.getPkValue(), org.getPkValue(), org.getPkValue(), "2", "0", null);
        }
        return template;
    }

    private static DynamicObject request(DynamicObject template, String applynumber) {
        // The row id "row-" plus the applynumber becomes the key of the result map, for example
        // "row-NEW-1" to "NEW-1".
        return record("bd_materialreqentry", "id", "row-" + applynumber, "templatematerial", template,
                "applynumber", applynumber, "materialname", new LocaleString(applynumber),
                "modelnum", new LocaleString(""));
    }

    private static Map<String, String> create(String ctrlstrategy, DynamicObject template, DynamicObject... rows) {
        return new TemplateMaterialHelper().createMaterialAndStrategyData(
                List.of(new MaterialReleaseBillVo(List.of(rows), ctrlstrategy, "7")),
                Set.of((Long) template.getPkValue()));
    }

    private static DynamicObject material(String number) {
        return BusinessDataServiceHelper.loadSingleFromCache("bd_material",
                new QFilter[]{new QFilter("number", "=", number)});
    }

    private static List<Object> rows(String entity, String owner, Object ownerId) {
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(entity,
                new QFilter[]{new QFilter(owner, "=", ownerId)}).keySet());
    }

    /**
     * Counts register rows whose fdataid is the given id, for either table.
     */
    private static int registerRows(String table, Object dataId) {
        int count = 0;
        for (Row row : DB.queryDataSet("test", DBRoute.basedata, "select fuseorgid from " + table
                + " where fdataid = ?", new Object[]{dataId})) {
            count++;
        }
        return count;
    }

    @Test
    void createsMaterialsWithTheirOwnCopiesOfTheTemplatesRows() {
        DynamicObject template = template();
        Object templateId = template.getPkValue();
        Map<String, String> numbers = create("2", template, request(template, "NEW-1"), request(template, "NEW-2"));
        assertEquals(Map.of("row-NEW-1", "NEW-1", "row-NEW-2", "NEW-2"), numbers);
        // Two requests from one template must give two distinct materials.
        assertNotEquals(material("NEW-1").getPkValue(), material("NEW-2").getPkValue());
        for (String number : numbers.values()) {
            Object id = material(number).getPkValue();
            assertNotEquals(templateId, id);
            assertEquals(1, rows("bd_multimeasureunit", "materialid", id).size());
            assertEquals(1, rows("bd_materialgroupdetail", "material", id).size());
            List<Object> inventory = rows("bd_materialinventoryinfo", "masterid", id);
            assertEquals(1, inventory.size());
            // The material register is keyed by the new material id, and the inventory register by
            // the new inventory row's own id.
            assertEquals(1, registerRows("t_bd_materialusereg", id));
            assertEquals(1, registerRows("t_bd_materialinvinfousereg", inventory.get(0)));
        }
        // The template still holds one of each row, so creation copies rows rather than moving
        // them.
        assertEquals(1, rows("bd_multimeasureunit", "materialid", templateId).size());
        assertEquals(1, rows("bd_materialgroupdetail", "material", templateId).size());
        assertEquals(1, rows("bd_materialinventoryinfo", "masterid", templateId).size());
    }

    @Test
    void numbersFromTheCodeRuleWhereOneIsKept() {
        DynamicObject template = template();
        // With a rule for bd_material, the number comes from the rule, CR0001, instead of
        // applynumber APPLIED. The rule is removed in finally so the other tests number by
        // applynumber.
        DynamicObject rule = save("bos_coderule", "bizobject", "bd_material", "prefix", "CR", "serial", 0L);
        try {
            assertEquals(Map.of("row-APPLIED", "CR0001"), create("2", template, request(template, "APPLIED")));
            // The new material takes its create org from the template.
            assertEquals(org, material("CR0001").get("createorg"));
        } finally {
            BusinessDataServiceHelper.records("bos_coderule").remove(rule.getPkValue());
        }
    }

    @Test
    void refusesANumberOfTheSameCreateOrgOrAppliedForTwice() {
        DynamicObject template = template();
        // TAKEN clashes because it shares the template's create org, while ELSEWHERE belongs to
        // another org and is allowed later.
        save("bd_material", "number", "TAKEN", "createorg", org);
        save("bd_material", "number", "ELSEWHERE", "createorg", save("bos_org"));
        KDBizException e = assertThrows(KDBizException.class, () -> create("2", template, request(template, "TAKEN")));
        assertEquals("TAKEN物料编码已存在，请修改。", e.getMessage());
        // The same number twice in one call is refused, and neither material is saved.
        assertThrows(KDBizException.class,
                () -> create("2", template, request(template, "TWICE"), request(template, "TWICE")));
        assertNull(material("TWICE"));
        assertEquals(Map.of("row-ELSEWHERE", "ELSEWHERE"), create("2", template, request(template, "ELSEWHERE")));
    }

    @Test
    void copiesNoMaterialRegisterRowsUnderControlStrategyFiveOrSeven() {
        // Under strategies 5 and 7, no material register row is copied, while the inventory
        // register row still is.
        for (String ctrlstrategy : List.of("5", "7")) {
            DynamicObject template = template();
            create(ctrlstrategy, template, request(template, "CTRL-" + ctrlstrategy));
            Object id = material("CTRL-" + ctrlstrategy).getPkValue();
            assertEquals(0, registerRows("t_bd_materialusereg", id));
            assertEquals(1, registerRows("t_bd_materialinvinfousereg",
                    rows("bd_materialinventoryinfo", "masterid", id).get(0)));
        }
    }

    @Test
    void takesConfiguredStColumnsFromTheRequestAndClearsOtherConfiguredColumns() {
        // Names st_color and remark as configured target columns of an enabled config for
        // bd_material.
        DynamicObjectCollection cols = new DynamicObjectCollection();
        cols.add(record("bd_propertiesconfigentry", "targetobjcol", "st_color"));
        cols.add(record("bd_propertiesconfigentry", "targetobjcol", "remark"));
        DynamicObject config = save("bd_propertiesconfig", "targetobj", "bd_material", "enable", true, "colsmap", cols);
        try {
            DynamicObject template = template();
            DynamicObject request = request(template, "ST-1");
            request.set("st_color", "blue");
            request.set("st_size", "XL");
            create("2", template, request);
            DynamicObject material = material("ST-1");
            // st_color is configured, so it comes from the request; st_size is not, so it keeps
            // the template's L over the request's XL; remark is configured but is not an st_
            // column, so it is cleared.
            assertEquals("blue", material.get("st_color"));
            assertEquals("L", material.get("st_size"));
            assertNull(material.get("remark"));
        } finally {
            BusinessDataServiceHelper.records("bd_propertiesconfig").remove(config.getPkValue());
        }
    }

    @Test
    void reportsAFailedRegisterCopyOrPropertySaveToTheCaller() {
        DynamicObject template = template();
        // Renaming the table makes the register insert fail; finally restores it for the other
        // tests.
        DB.execute(DBRoute.basedata, "alter table t_bd_materialusereg rename to t_bd_materialusereg_away");
        try {
            assertThrows(RuntimeException.class, () -> create("2", template, request(template, "NO-REGISTER")));
        } finally {
            DB.execute(DBRoute.basedata, "alter table t_bd_materialusereg_away rename to t_bd_materialusereg");
        }
        // The failed register copy leaves no material behind.
        assertNull(material("NO-REGISTER"));
        // The copy of this inventory row keeps the template row's number, which the save refuses.
        save("bd_materialinventoryinfo", "masterid", template, "number", "INV-1");
        KDBizException e = assertThrows(KDBizException.class,
                () -> create("2", template, request(template, "INV-COPY")));
        assertEquals("Number INV-1 of bd_materialinventoryinfo already exists.", e.getMessage());
    }

    @Test
    void emptyBillsOrTemplatesThatDoNotLoadGiveAnEmptyMap() {
        // An empty bill list gives an empty map.
        assertEquals(Map.of(), new TemplateMaterialHelper().createMaterialAndStrategyData(List.of(),
                Set.of((Long) template().getPkValue())));
        // Id -1 was never saved, so the template does not load and the result is empty.
        DynamicObject unsaved = record("bd_material", "id", -1L);
        assertEquals(Map.of(), create("2", unsaved, request(unsaved, "GONE")));
    }
}
