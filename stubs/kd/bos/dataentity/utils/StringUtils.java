/* Host stand-in: null-safe text helpers. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }
}
