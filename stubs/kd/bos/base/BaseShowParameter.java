/* Host stand-in: what a base-data form is opened with; like a bill's, with the pk of the row to show. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
