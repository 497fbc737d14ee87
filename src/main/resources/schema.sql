-- The tables and columns that the master-data helpers' SQL reads and writes.
CREATE TABLE IF NOT EXISTS t_bd_material (fid BIGINT PRIMARY KEY, fstatus VARCHAR(1), fenable VARCHAR(1),
    fbaseunit BIGINT, fctrlstrategy VARCHAR(1));
CREATE TABLE IF NOT EXISTS t_bd_material_s (fid BIGINT PRIMARY KEY, fmaterialtype VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_bd_materialgroupdetail (fmaterialid BIGINT, fgroupid BIGINT);

-- Use-register (allocation) rows of materials and of their six property entities.
CREATE TABLE IF NOT EXISTS t_bd_materialusereg (fuseorgid BIGINT, fdataid BIGINT, fcreateorgid BIGINT,
    fadminorgid BIGINT, fctrlstrategy VARCHAR(1), fisassign VARCHAR(1), fassignorgid BIGINT);
CREATE TABLE IF NOT EXISTS t_bd_materialinvinfousereg AS SELECT * FROM t_bd_materialusereg WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_bd_materialsalinfousereg AS SELECT * FROM t_bd_materialusereg WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_bd_materialpurinfousereg AS SELECT * FROM t_bd_materialusereg WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_bd_materialmftinfousereg AS SELECT * FROM t_bd_materialusereg WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_bd_inspect_cfgusereg AS SELECT * FROM t_bd_materialusereg WITH NO DATA;
CREATE TABLE IF NOT EXISTS t_bd_materialcalinfousereg AS SELECT * FROM t_bd_materialusereg WITH NO DATA;
