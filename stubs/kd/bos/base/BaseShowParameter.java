/* Host stand-in: what a base-data or bill form is opened with, including the pk to show. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
