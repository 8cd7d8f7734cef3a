/* Host stand-in: the metadata of a bill's main entity (metadata kind "bill"). */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }
}
