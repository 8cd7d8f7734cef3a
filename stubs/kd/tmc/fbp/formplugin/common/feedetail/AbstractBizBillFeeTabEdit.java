/*
 * Framework replacement: the base of the fee-detail tab of a business bill. The fee rows live in
 * the bill's "feedetail" entry as it was stored; loadFeeDetail puts the stored rows back into the
 * form. A subclass names the field that holds the bill's currency.
 */
package kd.tmc.fbp.formplugin.common.feedetail;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractBizBillFeeTabEdit extends AbstractBillPlugIn {
    /** Loads the stored fee rows of the bill into the form's fee entry. */
    protected void loadFeeDetail() {
        DynamicObject bill = getModel().getDataEntity();
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDynamicObjectType().getName());
        DynamicObjectCollection rows = getModel().getEntryEntity("feedetail");
        rows.clear();
        if (stored != null) {
            stored.getDynamicObjectCollection("feedetail").forEach(rows::add);
        }
    }

    /** The bill's currency field: its key (left) and the entry that holds it, blank for the header (right). */
    public abstract Pair<String, String> getBizBillCurrencyFieldProp();
}
