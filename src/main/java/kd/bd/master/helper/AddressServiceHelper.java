/*
 * Saves, loads and deletes customer address records (bd_address) through the platform's operation
 * and data services, and turns each outcome into an ApiResult. Saving is all-or-nothing: every
 * record must reference a customer before the "save" operation runs. Failed save and delete
 * operations join every error and validation message into one text, each followed by a semicolon.
 * Loading adds a delivery-address condition to the caller's filters and reads the records from the
 * cache.
 */
package kd.bd.master.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class AddressServiceHelper {

	private static final Log logger = LogFactory.getLog(AddressServiceHelper.class);

	/**
	 * 客户地址保存
	 * 
	 * @param customerAddressDatas
	 *            待保存客户地址数据集合
	 * @return 保存结果
	 */
	public static ApiResult saveCustomerAddress(List<DynamicObject> customerAddressDatas) {
		StringBuilder sb = new StringBuilder();
		if (customerAddressDatas == null || customerAddressDatas.size() == 0)
			return ApiResult.fail(ResManager.loadKDString("请传入需要保存的客户地址数据。", "AddressDataService_1", "bd-master-mservice", new Object[0]));
		List<DynamicObject> datas = new ArrayList<DynamicObject>(customerAddressDatas.size());
		for (DynamicObject customerAddress : customerAddressDatas) {
			if (customerAddress.getDynamicObject("customer") == null) {
				sb.append("number:").append(customerAddress.getString("number"))
						.append(ResManager.loadKDString(" 对应地址关联的客户不存在。", "AddressDataService_2", "bd-master-mservice", new Object[0]));
				continue;
			}
			datas.add(customerAddress);
		}
		// If any record lacks a customer, nothing is saved; for example, if one of three records
		// has no customer, the result carries only that record's number message.
		if (customerAddressDatas.size() != datas.size())
			return ApiResult.fail(sb.toString());
		OperationResult result = null;
		try {
			result = OperationServiceHelper.executeOperate("save", "bd_address",
					datas.toArray(new DynamicObject[datas.size()]), OperateOption.create());
			// On success the same DynamicObject instances that were passed in are returned.
			if (result.isSuccess()) {
				return ApiResult.success(datas);
			} else {
				// sb is still empty here, because the earlier loop only writes to it when the
				// batch is rejected.
				List<IOperateInfo> errorInfoList = result.getAllErrorOrValidateInfo();
				for (IOperateInfo ipinfo : errorInfoList)
					sb.append(ipinfo.getMessage()).append(';');
				return ApiResult.fail(sb.toString());
			}
		} catch (Exception e) {
			// Exceptions thrown by the save operation become an ApiResult.ex after logging;
			// deleteCustomerAddress has no such catch, so its exceptions reach the caller.
			logger.error(e);
			return ApiResult.ex(e);
		}
	}

	/**
	 * 读取客户下面的送货地址列表
	 * 
	 * @param qfs    查询条件集合
	 * @return 客户下面所有的地址列表
	 */
	public static Map<Object, DynamicObject> getCustomerAddress(List<QFilter> qfs) {
		QFilter qf = new QFilter("isdeliveryaddress", "=","1");
		// The delivery condition is added to the caller's own list, and only when it already holds
		// a filter; an empty list loads bd_address with no conditions at all.
		if(qfs.size()>0) {
			qfs.add(qf);
		}
		Map<Object, DynamicObject> datas = BusinessDataServiceHelper.loadFromCache("bd_address",
				qfs.toArray(new QFilter[qfs.size()]));
		return datas;
	}

	/**
	 * 删除客户地址
	 * 
	 * @param ids
	 *            需要删除的客户地址的Id集合
	 * @return 删除结果
	 */
	public static ApiResult deleteCustomerAddress(List<Long> ids) {
		StringBuilder sb = new StringBuilder();
		if (ids == null || ids.size() == 0)
			return ApiResult.fail(ResManager.loadKDString("请传入需要删除的客户地址的id集合。", "AddressDataService_3", "bd-master-mservice",
					new Object[0]));
		OperateOption op = OperateOption.create();
		// The operation variable "ischeck" is set to "false" for this delete.
		op.setVariableValue("ischeck", "false");
		OperationResult result = OperationServiceHelper.executeOperate("delete", "bd_address", ids.toArray(new Long[ids.size()]), op);
		if (result.isSuccess()) {
			return ApiResult.success(ids);
		} else {
			List<IOperateInfo> errorInfoList = result.getAllErrorOrValidateInfo();
			for (IOperateInfo ipinfo : errorInfoList)
				sb.append(ipinfo.getMessage()).append(';');
			return ApiResult.fail(sb.toString());
		}
	}

}
