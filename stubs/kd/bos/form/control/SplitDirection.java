/* Host stand-in: a panel of a split container. */
package kd.bos.form.control;

public enum SplitDirection {
    right
}
