/* Host stand-in: the property of a basedata field of bd_currency; also the kind a field-tree option names. */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    public CurrencyProp(String name) {
        super(name, "bd_currency");
    }
}
