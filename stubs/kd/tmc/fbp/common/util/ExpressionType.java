/* Framework replacement: the kind of expression a field tree is built for. */
package kd.tmc.fbp.common.util;

public enum ExpressionType {
    Condition
}
