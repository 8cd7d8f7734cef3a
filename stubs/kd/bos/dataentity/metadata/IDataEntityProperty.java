/* Host stand-in: a property of an entity's metadata. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The name the user sees. */
    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
