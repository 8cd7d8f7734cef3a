/* Framework replacement: the base of the suite's list plug-ins. */
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

public abstract class AbstractTmcDataBaseList extends AbstractListPlugin {
    /** The pks of the rows selected in the list. */
    public List<Long> getSelectedIdList() {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : ((BillList) getControl("billlistap")).getSelectedRows()) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        return ids;
    }
}
