/* Framework replacement: data queries of the suite, on the host's store. */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {
    public static boolean exists(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityName, "id", filters) != null;
    }

    public static boolean exists(Object pk, String entityName) {
        return QueryServiceHelper.exists(entityName, pk);
    }

    /** The rows that pass the filters, by pk, in stored order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(entityName, selectProperties, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    /** The rows in ascending order of the field named by orderBy. */
    @SuppressWarnings("unchecked")
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        Arrays.sort(rows, Comparator.comparing(r -> (Comparable<Object>) r.get(orderBy), Comparator.nullsFirst(Comparator.naturalOrder())));
        return rows;
    }

    /** The stored row of that pk, or null; the store is the only cache here. */
    public static DynamicObject loadSingleFromCache(long pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    /** The stored row of that pk (or of the data entity given in its place), or null; the whole row comes back. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectProperties);
    }

    /** The first row that passes the filters, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entityName, filters);
    }

    /** A value of the object's multi-basedata field that holds these objects. */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject owner, String propName, DynamicObject[] values) {
        DynamicProperty p = owner.getDynamicObjectType().getProperty(propName);
        return Values.toCollection(p, Arrays.asList(values), owner);
    }
}
