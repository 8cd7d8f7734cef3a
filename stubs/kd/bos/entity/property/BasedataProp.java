/* Host stand-in: the kind of a field, as a field-tree option names it (field type basedata in the metadata). */
package kd.bos.entity.property;

public class BasedataProp {
}
