/* Host stand-in: what a bill form is opened with, including the pk of the bill to show. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The bill's operation status on the host (which operations its toolbar offers); nothing here reads it back. */
    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
