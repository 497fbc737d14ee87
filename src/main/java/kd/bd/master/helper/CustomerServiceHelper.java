/*
 * Fills dependent fields on a customer object in place; the caller is responsible for saving it
 * afterwards. The bizfunction string decides three links: containing "2" points invoicecustomerid
 * at customerPk, "4" does the same for delivercustomerid and "3" for paymentcustomerid. When a
 * code is absent, an existing link is cleared only if the linked customer's own bizfunction also
 * lacks that code.
 */
package kd.bd.master.helper;

import kd.bd.master.consts.CustomerStatusConst;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class CustomerServiceHelper {

	/**
	 * 设置主数据客户数据必填字段
	 * 
	 * @param obj           客户数据对象
	 * @param customerPk    客户ID
	 */
	public static void setCustomerRequiredFields(DynamicObject obj, String customerPk) {
		
		// Example: with bizfunction "2,4", the invoice and delivery links become customerPk; the
		// payment link is kept only if its referenced customer contains "3".
		if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("2"))
			obj.set("invoicecustomerid", customerPk);
		else if (obj.getDynamicObject("invoicecustomerid") != null
				&& !obj.getDynamicObject("invoicecustomerid").getString("bizfunction").contains("2"))
			obj.set("invoicecustomerid", null);
		if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("4"))
			obj.set("delivercustomerid", customerPk);
		else if (obj.getDynamicObject("delivercustomerid") != null
				&& !obj.getDynamicObject("delivercustomerid").getString("bizfunction").contains("4"))
			obj.set("delivercustomerid", null);
		if (!StringUtils.isEmpty(obj.getString("bizfunction")) && obj.getString("bizfunction").contains("3"))
			obj.set("paymentcustomerid", customerPk);
		else if (obj.getDynamicObject("paymentcustomerid") != null
				&& !obj.getDynamicObject("paymentcustomerid").getString("bizfunction").contains("3"))
			obj.set("paymentcustomerid", null);
		// A status that is already set is kept; only a missing status receives the normal status
		// loaded from the cache.
		if (obj.getDynamicObject("customerstatus") == null) {
			DynamicObject defaultCusStatus = BusinessDataServiceHelper.loadSingleFromCache(
					CustomerStatusConst.CUSTOMERSTATUS_NORMAL, "bd_customerstatus");
			obj.set("customerstatus", defaultCusStatus);
		}

	}

}
