/* Host stand-in: the property of a combo or multi-combo field, with its items. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    public ComboProp(String name, String kind) {
        super(name, kind, null);
    }

    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> items = new ArrayList<>();
        getItems().forEach((value, name) -> items.add(new ValueMapItem(value, new LocaleString(name))));
        return items;
    }

    /** Replaces the items of the field's metadata. */
    public void setComboItems(List<ValueMapItem> items) {
        getItems().clear();
        items.forEach(item -> getItems().put(item.getValue(), item.getName().getLocaleValue()));
    }
}
