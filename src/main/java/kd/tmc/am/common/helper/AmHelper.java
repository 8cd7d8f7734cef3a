/*
 * Null and empty checks that delegate to EmptyUtil, so this module follows the same emptiness
 * rules as the shared fbp code.
 */
package kd.tmc.am.common.helper;

import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 空值判断
 */
public class AmHelper {

    public static boolean isEmpty(Object value) {
        return EmptyUtil.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
