/* Host stand-in: what a base-data form is opened with (its pk and status, as a bill's). */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
