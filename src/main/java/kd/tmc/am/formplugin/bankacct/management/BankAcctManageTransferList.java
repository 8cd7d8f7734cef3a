/*
 * While the list's filter panel is built, clears the default value of the common filter column on
 * originorg.id, so the list opens with no preset originating-organization value. The base class
 * runs first, and all other columns keep the defaults it sets.
 */
package kd.tmc.am.formplugin.bankacct.management;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

public class BankAcctManageTransferList extends AbstractTmcDataBaseList {
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            if (StringUtils.equals(fieldName, "originorg.id")) {
                filterColumn.setDefaultValue("");
            }
        }

    }
}
