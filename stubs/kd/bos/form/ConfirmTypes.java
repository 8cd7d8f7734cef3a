/* Host stand-in: the kind of a confirmation box (its icon). */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
