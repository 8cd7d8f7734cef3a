/* Host stand-in: the operation status a bill form is shown in (which operations its toolbar offers). */
package kd.bos.bill;

public enum BillOperationStatus {
    AUDIT
}
