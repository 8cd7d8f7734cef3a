/*
 * Supplies the base-data control hook for bank accounts. Of its three methods, only
 * orgPermChangeCheck does work, passing the org id list and the data object to
 * BankAcctManageHelp.changeManegeCheck; the other two return null.
 */
package kd.tmc.am.formplugin.bankacct;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.tmc.am.common.helper.BankAcctManageHelp;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * 功能描述: 银行账户管控插件
 **/
public class BankManagePermPlugin extends AbstractTmcDataBaseList implements IBaseDataCtrlPlugin {

    public QFilter getExtendOrgQFilter() {
        return null;
    }

    public Boolean chectDuplicate(String s, Long aLong, List<Long> list) {
        return null;
    }

    public Map<Long, String> orgPermChangeCheck(List<Long> list, DynamicObject dynamicObject) {
        return BankAcctManageHelp.changeManegeCheck(list, dynamicObject);
    }
}
