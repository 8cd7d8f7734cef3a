/* Framework replacement: which bank accounts are virtual ones. */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class VisibleVirtualAcctHelper {
    /** The accounts that are not virtual (am_accountbank.isvirtual unset or false). */
    public static QFilter notVirtualAcctQf() {
        return new QFilter("isvirtual", "=", Boolean.FALSE);
    }
}
