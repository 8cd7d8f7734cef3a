/*
 * Upgrades bank accounts from the older header field for bank functions to the bank function
 * entry. Each account found by the filters that still has no entry rows gets one row per
 * BankFuncEnum value, with the enabled flag taken from the header, and is saved.
 */
package kd.tmc.am.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BankFuncEnum;

/**
 * 银企功能
 */
public class BankFunctionHelper {

    /**
     * 银企功能分录代码升级：只有表头银企功能（bebankfunc）而没有银企功能分录的账户，
     * 按表头补齐每个功能的分录行（开通与否取自表头）并保存
     */
    public static void upgrade(List<QFilter> filterList) {
        DynamicObject[] accounts = BusinessDataServiceHelper.load("am_accountbank", "bebankfunc,entry",
                filterList.toArray(new QFilter[0]));
        for (DynamicObject account : accounts) {
            String funcs = account.getString("bebankfunc");
            DynamicObjectCollection entry = account.getDynamicObjectCollection("entry");
            // Accounts whose header is null or holds only commas are skipped, as are those that
            // already have entry rows, so running the upgrade again leaves upgraded accounts
            // alone.
            if (funcs == null || funcs.replace(",", "").isEmpty() || !entry.isEmpty()) {
                continue;
            }
            for (BankFuncEnum func : BankFuncEnum.values()) {
                DynamicObject row = entry.addNew();
                row.set("e_bankfunction", func.getValue());
                // Both the header and the value are wrapped in commas, so only a whole item
                // matches. Example: with header "x,y", value "x" is found in ",x,y," but a value
                // that is only part of an item is not.
                row.set("e_enable", ("," + funcs + ",").contains("," + func.getValue() + ","));
            }
            // Each account is updated on its own as soon as its rows are built, so a failure part
            // way leaves earlier accounts already saved.
            SaveServiceHelper.update(new DynamicObject[]{account});
        }
    }
}
