/* Host stand-in: the property of a multi-combo field, with its items. */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    public MulComboProp(String name) {
        super(name, "mulcombo");
    }
}
