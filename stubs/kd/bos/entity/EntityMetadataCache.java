/* Host stand-in: hands out entity metadata read from the metadata files. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.entity(entityNumber);
    }

    /** The operations of a form, key to name, in the order of its metadata's "operations". */
    public static Map<String, String> getDataEntityOperations(String entityNumber) {
        Map<String, String> ops = new LinkedHashMap<>();
        JSONObject spec = Meta.spec(entityNumber).getJSONObject("operations");
        if (spec != null) {
            spec.forEach((k, v) -> ops.put(k, String.valueOf(v)));
        }
        return ops;
    }
}
