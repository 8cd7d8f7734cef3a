/* Host stand-in: the property of a multi-combo field (field type mulcombo in the metadata): a combo whose value is ",a,b,". */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    public MulComboProp(String name) {
        super(name, "mulcombo");
    }
}
