/*
 * Validates each row imported into closure bills and throws KDBizException with a localized
 * message on the first rule broken. A row whose account number is empty, or matches no
 * bd_accountbanks record, passes without further checks. Otherwise the account's company must have
 * the AM002 parameter enabled, and the account must not be closed or closing. No SAVE closure bill
 * may already exist for the account, and the row's billstatus must be empty or SAVE.
 */
package kd.tmc.am.formplugin.closeacct;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcImportPlugin;

public class BankAcctCloseImportPlugin extends AbstractTmcImportPlugin {

	/**
	 * data holds one imported row keyed by field name, and accountbank is read as a JSON object
	 * carrying the account number.
	 */
	public void validate(Map<String, Object> data) {
		JSONObject acctJsonInfo = (JSONObject) data.get("accountbank");
		String acctNumber = acctJsonInfo.getString("number");
		if( EmptyUtil.isNoEmpty(acctNumber) ) {
			AmBizResource amBizResource = new AmBizResource();
			DynamicObject bankAcct = TmcDataServiceHelper.loadSingleFromCache("bd_accountbanks", new QFilter[] {new QFilter("number", "=", acctNumber)});
			if( null == bankAcct ) {
				return;
			}
			//校验账户所属公司是否启用流程销户
			DynamicObject company = bankAcct.getDynamicObject("company");
			// The parameter is read per company id; a false value stops the import with the
			// close-by-process message.
			boolean isCloseByProc = AmParameterHelper.getAppBoolParameter(company.getLong("id"), TmcParamEnum.AM002.getValue());
			if(!isCloseByProc) {
				throw new KDBizException(amBizResource.getCloseByProcError());
			}
			//校验即将销户的银行账户状态是否为正常
			String acctStatus = bankAcct.getString("acctstatus");
			if(acctStatus.equals(BankAcctStatusEnum.CLOSED.getValue()) 
					|| acctStatus.equals(BankAcctStatusEnum.CLOSING.getValue())) {
				throw new KDBizException(amBizResource.getUncloseacctStatuserror());
			}
			//当前账户是否存在暂存状态的销户单据
			QFilter[] filters = new QFilter[] {new QFilter("accountbank", "=", bankAcct.getPkValue()), new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue()) };
			// Only an existing bill in SAVE status blocks the import; closure bills in later
			// statuses for the same account do not.
			DynamicObject closeBill = BusinessDataServiceHelper.loadSingleFromCache("am_acctclosebill",filters);
			if(null != closeBill) {
				throw new KDBizException(amBizResource.getCloseacctExistbill());
			}
			//导入单据的单据状态须为暂存
			String billstatus = (String) data.get("billstatus");
			// An empty billstatus is accepted as well as SAVE; any other value is rejected.
			if(EmptyUtil.isEmpty(billstatus) || billstatus.equals(BillStatusEnum.SAVE.getValue())) {
				return;
			}else {
				throw new KDBizException(amBizResource.getImportBillError());
			}
		}
		
	}

}
