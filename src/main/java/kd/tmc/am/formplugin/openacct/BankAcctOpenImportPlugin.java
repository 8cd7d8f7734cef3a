/*
 * Checks each imported account-opening row and throws KDBizException at the first rule it breaks.
 * The company number must exist in bos_org, and that company's AM001 app parameter must not be
 * "0". The bill status, when given, must be the save status. The default currency number must
 * appear within the multi-currency number.
 */
package kd.tmc.am.formplugin.openacct;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcImportPlugin;

public class BankAcctOpenImportPlugin extends AbstractTmcImportPlugin {
    public void validate(Map<String, Object> data){
        AmBizResource amBizResource = new AmBizResource();
        JSONObject companyJsonInfo = (JSONObject)data.get("company");
        String number = companyJsonInfo.getString("number");
        // A blank company number skips both company checks; when a number is present, the org is
        // looked up by that number through the cache.
        if(!EmptyUtil.isEmpty(number)){
            DynamicObject company = TmcDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("number","=", number)});
            if(company == null){
                throw new KDBizException(String.format(ResManager.loadKDString("资金组织编码“%s”不存在。", "BankAcctOpenImportPlugin_0", "tmc-am-formplugin"), number));
            }
            String isOpenByProc = AmParameterHelper.getAppStringParameter(company.getLong("id"), TmcParamEnum.AM001.getValue());
            // AM001 is read for the found company; the value "0" rejects the row with the
            // direct-open error text.
            if("0".equals(isOpenByProc)){
                throw new KDBizException(amBizResource.getErrorDirecTopen());
            }
        }
        //只能引入暂存状态的开户申请
        String billstatus = (String)data.get("billstatus");
        if(!EmptyUtil.isEmpty(billstatus)){
            if(!billstatus.equals(BillStatusEnum.SAVE.getValue())){
                throw new KDBizException(amBizResource.getImportBillError());
            }
        }
        //开户币种应该包含在主流通币种中
        JSONObject multiCurr = (JSONObject)data.get("muiticurrency");
        String multiCurrNum = multiCurr.getString("number");
        JSONObject deftCurr = (JSONObject)data.get("defaultcurrency");
        String deftCurrNum = deftCurr.getString("number");
        // This is a substring match on the two number strings: for example, multi-currency text
        // "CNY;USD" with default "USD" passes. The check is skipped when either number is blank.
        if(EmptyUtil.isNoEmpty(multiCurrNum) && EmptyUtil.isNoEmpty(deftCurrNum) && !multiCurrNum.contains(deftCurrNum)){
            throw new KDBizException(amBizResource.getDeftCurrError());
        }
    }
}
