/* Framework replacement: the base of the suite's bill and base-data list plug-ins. */
package kd.tmc.fbp.formplugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcBillBaseList extends AbstractListPlugin {
}
