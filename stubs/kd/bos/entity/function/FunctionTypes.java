/*
 * Host stand-in: the functions that a condition expression may call. This host's expression
 * language knows the few below; the condition editor accepts a call only to one of them.
 */
package kd.bos.entity.function;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FunctionTypes {
    private final List<String> names = new ArrayList<>();

    public static FunctionTypes get() {
        FunctionTypes types = new FunctionTypes();
        types.names.addAll(List.of("ABS", "LEN", "ISNULL", "ROUND", "TRIM"));
        return types;
    }

    public static String serializeToXML(FunctionTypes types) {
        StringBuilder xml = new StringBuilder("<FunctionTypes>");
        types.names.forEach(n -> xml.append("<FunctionType Name=\"").append(n).append("\"/>"));
        return xml.append("</FunctionTypes>").toString();
    }

    /** The function names in a serialized list. */
    public static List<String> namesOf(String xml) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("Name=\"(\\w+)\"").matcher(xml == null ? "" : xml);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }
}
