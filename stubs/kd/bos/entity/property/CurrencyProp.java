/* Host stand-in: the kind of a field, as a field-tree option names it (a basedata field of bd_currency). */
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
}
