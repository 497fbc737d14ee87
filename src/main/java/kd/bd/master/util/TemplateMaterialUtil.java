package kd.bd.master.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bd.master.vo.MaterialValueVo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * Builds the SQL and parameters that copy use-register (allocation) rows of template materials.
 */
public class TemplateMaterialUtil {
    /**
     * All seven inserts share this column order, and getInsertCondition builds each parameter row
     * in the same order.
     */
    private static final String INSERT_COLUMNS =
            " (fuseorgid,fdataid,fcreateorgid,fadminorgid,fctrlstrategy,fisassign,fassignorgid) values (?,?,?,?,?,?,?)";

    /**
     * Completes the "... fdataid in(" that sb holds. The callers bind no parameters, so each id is
     * written as a number, never as raw text.
     */
    public static String concatenateCondition(Set<String> ids, StringBuffer sb) {
        // The ")" suffix closes the "in(" held in sb. With no ids, only ")" is appended.
        StringJoiner joiner = new StringJoiner(",", "", ")");
        for (String id : ids) {
            // A non-numeric id throws NumberFormatException before any SQL is returned. Leading
            // zeros drop, so "007" is written as 7.
            joiner.add(String.valueOf(Long.parseLong(id)));
        }
        return sb.append(joiner).toString();
    }

    /**
     * One parameter row per register row whose fdataid is a key of the map, with fdataid replaced
     * by the mapped new id. ds is read to the end and closed.
     */
    public static List<Object[]> getInsertCondition(Map<String, String> newIdByTemplateId, DataSet ds) {
        List<Object[]> params = new ArrayList<>();
        try {
            for (Row row : ds) {
                // fdataid is read as a string, so the map keys must be the ids' string form. Rows
                // of templates not in the map are skipped.
                String newId = newIdByTemplateId.get(row.getString("fdataid"));
                if (newId != null) {
                    // A non-numeric new id throws NumberFormatException here, and ds is still
                    // closed.
                    params.add(new Object[]{row.getString("fuseorgid"), Long.valueOf(newId),
                            row.getString("fcreateorgid"), row.getString("fadminorgid"), row.getString("fctrlstrategy"),
                            row.getString("fisassign"), row.getString("fassignorgid")});
                }
            }
        } finally {
            ds.close();
        }
        return params;
    }

    /**
     * The register rows of vo's template, copied for vo's new material.
     */
    public static List<Object[]> getMaterialInsertCondition(MaterialValueVo vo, DataSet ds) {
        // ds may hold rows of several templates. Only those of vo's template are copied.
        return getInsertCondition(Collections.singletonMap(vo.getTemplateMaterialId(),
                String.valueOf(vo.getNewMaterialId())), ds);
    }

    public static String getMaterialAllocationDataSql() {
        return "insert into t_bd_materialusereg" + INSERT_COLUMNS;
    }

    public static String getMaterialinvinfoAllocationDataSql() {
        return "insert into t_bd_materialinvinfousereg" + INSERT_COLUMNS;
    }

    public static String getMaterialsalinfoAllocationDataSql() {
        return "insert into t_bd_materialsalinfousereg" + INSERT_COLUMNS;
    }

    public static String getMaterialpurinfoAllocationDataSql() {
        return "insert into t_bd_materialpurinfousereg" + INSERT_COLUMNS;
    }

    public static String getMaterialmftinfoAllocationDataSql() {
        return "insert into t_bd_materialmftinfousereg" + INSERT_COLUMNS;
    }

    public static String getInspectcfgAllocationDataSql() {
        return "insert into t_bd_inspect_cfgusereg" + INSERT_COLUMNS;
    }

    public static String getMaterialcalinfoAllocationDataSql() {
        return "insert into t_bd_materialcalinfousereg" + INSERT_COLUMNS;
    }
}
