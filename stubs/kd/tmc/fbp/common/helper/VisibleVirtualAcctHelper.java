/*
 * Framework replacement: which bank accounts are virtual ones. A bank category is a virtual-account
 * category when its bd_bankcate row has isvirtualacct.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {
    /** The accounts that are not virtual (am_accountbank.isvirtual unset or false). */
    public static QFilter notVirtualAcctQf() {
        return new QFilter("isvirtual", "=", Boolean.FALSE);
    }

    public static Boolean checkVirtualAcct(Long bankCateId) {
        DynamicObject bankCate = Store.get().loadRef("bd_bankcate", bankCateId);
        return bankCate != null && bankCate.getBoolean("isvirtualacct");
    }
}
