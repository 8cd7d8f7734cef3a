/* Framework replacement: shows a bill's entries from its change history; this host keeps no change history, so there is never one to load. */
package kd.tmc.fbp.common.helper;

import kd.bos.form.IFormView;

public class BillChangeHistoryHelper {
    /** Whether the form shows a version from the change history and its entries were loaded from it. */
    public static boolean loadEntrysInfo(IFormView view) {
        return false;
    }
}
