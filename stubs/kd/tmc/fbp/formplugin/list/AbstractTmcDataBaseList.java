/* Framework replacement: the base of the suite's list plug-ins. */
package kd.tmc.fbp.formplugin.list;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcDataBaseList extends AbstractListPlugin {
}
