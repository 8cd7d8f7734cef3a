/* Host stand-in: the base of print plug-ins, named by a form's metadata ("printplugins"). */
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;

public abstract class AbstractPrintServicePlugin {
    /** The print service asks for the data of a data source; a plug-in may supply it. */
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
    }
}
