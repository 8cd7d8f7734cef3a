/* Host stand-in: hears each cell of a list grid as it is packaged for display. */
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
