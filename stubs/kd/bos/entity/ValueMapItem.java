/* Host stand-in: an item of a combo field's metadata: value and name. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    /** An item with an image (this host shows none). */
    public ValueMapItem(String imageKey, String value, LocaleString name) {
        this(value, name);
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
