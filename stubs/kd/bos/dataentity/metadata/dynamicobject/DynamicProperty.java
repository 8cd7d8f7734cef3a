/* Host stand-in: a typed field of an entity, read from the metadata files (type, referenced entity, combo items). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.Values;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    /** text, combo, mulcombo, boolean, date, amount, decimal, integer, long, basedata, mulbasedata, itemclass, entry */
    private final String kind;
    /** the referenced entity of a basedata or mulbasedata field; of an itemclass field, the field of its row that names the entity */
    private final String refEntity;
    /** combo items: value to name, in order */
    private final Map<String, String> items = new LinkedHashMap<>();
    private DynamicObjectType parent;
    /** the row type of an entry, or of a multi-basedata field */
    private DynamicObjectType itemType;
    private String displayName;

    public DynamicProperty(String name, String kind, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public Map<String, String> getItems() {
        return items;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public String getDisplayNameText() {
        return displayName == null ? name : displayName;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(getDisplayNameText());
    }

    public void setDisplayNameText(String displayName) {
        this.displayName = displayName;
    }

    public boolean isEntry() {
        return "entry".equals(kind);
    }

    public boolean isCollection() {
        return "entry".equals(kind) || "mulbasedata".equals(kind);
    }

    /** The value an unset field has: an unset combo reads "" in an entry row (a row type holds seq), else null. */
    public Object defaultValue(DynamicObject owner) {
        switch (kind) {
            case "boolean": return Boolean.FALSE;
            case "amount": case "decimal": return BigDecimal.ZERO;
            case "integer": return 0;
            case "long": return 0L;
            case "text": case "mulcombo": return "";
            case "combo": return owner.getDataEntityType().getProperty("seq") != null ? "" : null;
            case "entry": return new DynamicObjectCollection(itemType, owner);
            case "mulbasedata": return new MulBasedataDynamicObjectCollection(itemType, owner);
            default: return null;
        }
    }

    /** Converts a value given by a caller or a data file to this field's type; references stay ids until read. */
    public Object convert(Object v, DynamicObject owner) {
        if (v == null) {
            return null;
        }
        switch (kind) {
            case "text": case "combo": case "mulcombo":
                if (v instanceof Collection) {
                    return ",".concat(String.join(",", ((Collection<?>) v).stream().map(String::valueOf).toList())).concat(",");
                }
                return v instanceof Date ? Values.formatDate((Date) v) : String.valueOf(v);
            case "boolean": return v instanceof String && !((String) v).matches("(?i)|0|1|true|false") ? v : Values.toBool(v);
            case "date": return Values.toDate(v);
            case "amount": case "decimal": return Values.toDecimal(v);
            case "integer": return Values.toDecimal(v).intValue();
            case "long": return Values.toDecimal(v).longValue();
            case "basedata": case "itemclass":
                if (v instanceof DynamicObject) {
                    return v;
                }
                Object id = Values.toId(v);
                return id == null || id.equals(0L) ? null : id;
            case "entry": case "mulbasedata":
                return Values.toCollection(this, v, owner);
            default: return v;
        }
    }
}
