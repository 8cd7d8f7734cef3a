/* Host stand-in: what the print service asks a print plug-in for: the data source, the pk, the template's own fields; and the data handed back. */
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class CustomPrintDataEntitiesArgs {
    private final String dataSourceName;
    private final Object pkId;
    private final Set<String> customFields;
    private List<DynamicObject> dataEntities = new ArrayList<>();

    public CustomPrintDataEntitiesArgs(String dataSourceName, Object pkId, Set<String> customFields) {
        this.dataSourceName = dataSourceName;
        this.pkId = pkId;
        this.customFields = customFields;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public Object getPKId() {
        return pkId;
    }

    public Set<String> getCustomFields() {
        return customFields;
    }

    public List<DynamicObject> getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(List<DynamicObject> dataEntities) {
        this.dataEntities = dataEntities;
    }
}
