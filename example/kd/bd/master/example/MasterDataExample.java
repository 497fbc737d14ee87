/*
 * Seeds an org, two linked customers, the normal status, a unit, a group and template material
 * 2001 with its unit, group, inventory and register rows, both as records and as SQL rows. It then
 * calls the address, customer and template-material helpers in turn and prints each result. The
 * order matters: job 5 reads the SQL rows seeded at the top, and job 6 copies template 2001's
 * records and register rows. The delete in job 3 passes the key that the save in job 1 left on
 * office. The private helpers build records from name-value pairs and format results.
 */
package kd.bd.master.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bd.master.consts.CustomerStatusConst;
import kd.bd.master.helper.AddressServiceHelper;
import kd.bd.master.helper.CustomerServiceHelper;
import kd.bd.master.helper.TemplateMaterialHelper;
import kd.bd.master.vo.MaterialReleaseBillVo;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.MapFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Runs the six jobs of the library once: it seeds what the host would hold, then calls each helper
 * and prints what it returns.
 */
public class MasterDataExample {

    /**
     * The login org is set before any record is saved, and its id 100 is reused as the template's
     * create org and in the register rows.
     */
    public static void main(String[] args) {
        // The host's part: the login org and the records and rows that the jobs read.
        RequestContext.get().setLoginOrg(100L);
        DynamicObject org = save("bos_org", 100L, "number", "ORG-100");
        // Job 4 reads buyer's bizfunction list "1,2,4", and its payment link to payer, whose list
        // holds only "1", to decide which linked-customer fields to set to buyer's id and which to
        // clear.
        DynamicObject buyer = save("bd_customer", 1001L, "number", "C001", "bizfunction", "1,2,4");
        DynamicObject payer = save("bd_customer", 1002L, "number", "C002", "bizfunction", "1");
        buyer.set("paymentcustomerid", payer);
        // Saved under the constant's key so job 4 has a status to assign; without it the status
        // line printed after job 4 would call getString on a null record.
        save("bd_customerstatus", CustomerStatusConst.CUSTOMERSTATUS_NORMAL, "number", "normal");
        DynamicObject unit = save("bd_measureunits", 3001L, "number", "PCS");
        DynamicObject group = save("bd_materialgroup", 4001L, "number", "G01");
        // Status "C", enable "1" and ctrlstrategy "2" are the values job 5 needs for a match, the
        // last one being equal to the form's strategy.
        DynamicObject template = save("bd_material", 2001L, "number", "TPL-001", "masterid", 2001L,
                "baseunit", unit, "createorg", org, "status", "C", "enable", "1", "ctrlstrategy", "2");
        save("bd_multimeasureunit", null, "materialid", template, "measureunitid", unit, "numerator", 1);
        save("bd_materialgroupdetail", null, "material", template, "group", group);
        save("bd_materialinventoryinfo", null, "masterid", template, "createorg", org, "ctrlstrategy", "2");
        DynamicObject view = save("bos_ctrlview", 5001L, "bizobject", "bd_materialinventoryinfo");
        save("bos_org_structure", 5002L, "view", view, "org", org);
        // Job 5 searches these SQL rows rather than the saved records; the values repeat the
        // template's id 2001, status, enable flag, unit 3001 and strategy.
        DB.execute(DBRoute.basedata, "insert into t_bd_material values (?,?,?,?,?)", 2001L, "C", "1", 3001L, "2");
        // The second value "1" is the same code that the form row in job 5 uses as its
        // materialtype.
        DB.execute(DBRoute.basedata, "insert into t_bd_material_s values (?,?)", 2001L, "1");
        // Links template 2001 to group 4001, the group the form row in job 5 carries.
        DB.execute(DBRoute.basedata, "insert into t_bd_materialgroupdetail values (?,?)", 2001L, 4001L);
        // The same row goes into both register tables, keyed by template id 2001; job 6 copies it
        // for each new material, and registerRows reads the material copy back by fdataid.
        for (String table : new String[]{"t_bd_materialusereg", "t_bd_materialinvinfousereg"}) {
            DB.execute(DBRoute.basedata, "insert into " + table + " values (?,?,?,?,?,?,?)", 100L, 2001L, 100L, 100L,
                    "2", "0", null);
        }

        // Jobs 1 to 3: save two addresses of a customer, read its delivery addresses, delete one.
        DynamicObject home = record("bd_address", "number", "ADDR-1", "customer", buyer, "isdeliveryaddress", true);
        // Office is not a delivery address, so the read in job 2 leaves it out and only ADDR-1 is
        // expected.
        DynamicObject office = record("bd_address", "number", "ADDR-2", "customer", buyer, "isdeliveryaddress", false);
        // On success the data is a list of the saved records, which print shows as number#key
        // pairs.
        print("saveCustomerAddress", AddressServiceHelper.saveCustomerAddress(Arrays.asList(home, office)));
        // A non-empty filter list also limits the result to delivery addresses; an empty list
        // would return every address, delivery or not.
        Map<Object, DynamicObject> delivery = AddressServiceHelper.getCustomerAddress(
                new ArrayList<>(Collections.singletonList(new QFilter("customer", "=", buyer.getPkValue()))));
        System.out.println("getCustomerAddress: " + numbers(delivery.values()));
        // The primary key is an Object and is cast because the helper takes Long ids; it is only
        // set if the save in job 1 succeeded.
        print("deleteCustomerAddress", AddressServiceHelper.deleteCustomerAddress(
                Collections.singletonList((Long) office.getPkValue())));

        // Job 4: fill the customer's required fields.
        CustomerServiceHelper.setCustomerRequiredFields(buyer, buyer.getString("id"));
        // The three links print either buyer's id string or null, depending on the functions; the
        // status prints "normal", the record seeded under the constant.
        System.out.println("setCustomerRequiredFields: invoice=" + buyer.get("invoicecustomerid") + " payment="
                + buyer.get("paymentcustomerid") + " delivery=" + buyer.get("delivercustomerid") + " status="
                + buyer.getDynamicObject("customerstatus").getString("number"));

        // Job 5: find the template material of a form's material row.
        MapFormView form = new MapFormView();
        // A template matches only if its ctrlstrategy equals this form value "2".
        form.setValue("ctrlstrategy", "2");
        // The row needs a unit, a group and a non-empty materialtype; if any is missing, no
        // template is found and the templatematerial field is disabled.
        DynamicObject row = record("bd_materialreqentry", "baseunit", unit, "group", group, "materialtype", "1");
        // Row index 0 is the row whose istempmaterial and templatematerial state is printed below.
        DynamicObject match = TemplateMaterialHelper.getTemplateMaterial(form, form, unit, 0, new ChangeData(row));
        // With a match, istempmaterial is true and the field stays enabled; without one, the
        // printout shows null.
        System.out.println("getTemplateMaterial: " + (match == null ? null : match.getString("number"))
                + " istempmaterial=" + form.getValue("istempmaterial", 0) + " templatematerial enabled="
                + form.isEnable("templatematerial", 0));

        // Job 6: create two materials from the template for one release bill.
        List<DynamicObject> requests = Arrays.asList(
                record("bd_materialreqentry", "id", 6001L, "templatematerial", template, "applynumber", "MAT-001",
                        "materialname", new LocaleString("Bolt"), "modelnum", new LocaleString("M6")),
                record("bd_materialreqentry", "id", 6002L, "templatematerial", template, "applynumber", "MAT-002",
                        "materialname", new LocaleString("Nut"), "modelnum", new LocaleString("")));
        // Each request row gives one new material numbered by its applynumber, unless a code rule
        // exists. The result maps each row's id to that number, for example 6001 to MAT-001. The
        // set lists the template ids to load; a template that does not load yields an empty map.
        Map<String, String> created = new TemplateMaterialHelper().createMaterialAndStrategyData(
                Collections.singletonList(new MaterialReleaseBillVo(requests, "2", "1")),
                Collections.singleton(2001L));
        System.out.println("createMaterialAndStrategyData: " + created);
        for (String number : created.values()) {
            // Creation either succeeds or throws, so each returned number is expected to load
            // here.
            DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache("bd_material",
                    new QFilter[]{new QFilter("number", "=", number)});
            // Inventory rows point at their material through masterid, not materialid as unit rows
            // do.
            QFilter ofMaterial = new QFilter("masterid", "=", material.getPkValue());
            // Each new material is expected to show one unit row, one group detail, one inventory
            // row and the register row copied from the template.
            System.out.println("  " + number + " id=" + material.getPkValue() + " name=" + material.get("name")
                    + " modelnum=" + material.get("modelnum") + " units="
                    + rows("bd_multimeasureunit", new QFilter("materialid", "=", material.getPkValue()))
                    + " groupdetails=" + rows("bd_materialgroupdetail", new QFilter("material", "=", material.getPkValue()))
                    + " inventoryinfo=" + rows("bd_materialinventoryinfo", ofMaterial) + " registerrows="
                    + registerRows(material.getPkValue()));
        }
    }

    /**
     * Arguments are read in name-value pairs, so an odd count fails on the missing value, and each
     * name must be a String.
     */
    private static DynamicObject record(String entity, Object... values) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        return record;
    }

    /**
     * The id is set after the pairs, so it overrides any "id" pair passed in values.
     */
    private static DynamicObject save(String entity, Long id, Object... values) {
        DynamicObject record = record(entity, values);
        record.set("id", id);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Only a non-empty list whose first element is a record is shown as numbers; other data,
     * including an empty list, prints as is.
     */
    private static void print(String job, ApiResult result) {
        Object data = result.getData();
        System.out.println(job + ": success=" + result.isSuccess() + " message=" + result.getMessage() + " data="
                + (data instanceof List && !((List<?>) data).isEmpty() && ((List<?>) data).get(0) instanceof DynamicObject
                        ? numbers((List<DynamicObject>) data) : data));
    }

    private static List<String> numbers(Iterable<DynamicObject> records) {
        List<String> numbers = new ArrayList<>();
        records.forEach(record -> numbers.add(record.getString("number") + "#" + record.getPkValue()));
        return numbers;
    }

    /**
     * The result holds the primary keys of the matching records, so its size is the count of rows.
     */
    private static List<Object> rows(String entity, QFilter filter) {
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(entity, new QFilter[]{filter}).keySet());
    }

    /**
     * Reads only the material register table for the given material id, not the inventory one.
     */
    private static List<String> registerRows(Object materialId) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.queryDataSet("example", DBRoute.basedata,
                "select fuseorgid, fctrlstrategy from t_bd_materialusereg where fdataid = ?", new Object[]{materialId})) {
            rows.add("useorg " + row.getString("fuseorgid") + " strategy " + row.getString("fctrlstrategy"));
        }
        return rows;
    }
}
