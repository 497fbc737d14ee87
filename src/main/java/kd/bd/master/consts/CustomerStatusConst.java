/*
 * Used by the example and tests to seed the status record.
 */
package kd.bd.master.consts;

public class CustomerStatusConst {

	/**
	 * 预置客户状态“正常”（bd_customerstatus）的主键
	 */
	public static final Long CUSTOMERSTATUS_NORMAL = 1L;

}
