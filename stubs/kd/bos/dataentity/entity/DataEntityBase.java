/* Host stand-in: the base of data entities: what every one has is its primary key. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
