/*
 * Base list plugin that fills a "nextauditor" column with each bill's next workflow handler, and
 * opens the workflow chart when that column's link is clicked. For each page, beforePackageData
 * collects the primary keys of the rows about to be shown and loads a key-to-auditor map through
 * WorkFlowHelper. packageData then looks up each row's key in that map. The map is instance state
 * shared by these two events, so it always holds the page most recently prepared.
 */
package kd.tmc.am.formplugin.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.tmc.am.common.helper.WorkFlowHelper;
import kd.tmc.am.formplugin.restrictedfunds.RestrictedFundsManagerList;
import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * @类描述：流程下一处理人列表基类
 */

public class NextAuditorDealBaseList extends AbstractTmcDataBaseList {
    private static Log log = LogFactory.getLog(RestrictedFundsManagerList.class);
    /**
     * @des 下一业务处理人
     */
    private Map<String, String> auditorsMap = null;
    /**
     * Holds the primary keys of the current page as strings; beforePackageData rebuilds it.
     */
    private List<String> idList = new ArrayList<>(10);
    

    
    /**
     * @des 下一业务处理人
     * @return Map<String, String>
     */

    public Map<String, String> getAuditorsMap(List<String> idList) {
        // Replaces auditorsMap rather than merging into it; an empty id list yields an empty map
        // without calling WorkFlowHelper.
        if (!idList.isEmpty()) {
            auditorsMap = WorkFlowHelper.getNextAuditors(idList);
        } else {
            auditorsMap = new HashMap<String, String>(0);
        }

        return auditorsMap;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        HyperLinkClickEvent linkClick = args.getHyperLinkClickEvent();
        BillList billList = (BillList) linkClick.getSource();
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();

        if (selectedRow == null) {
            return;
        }
        // 处理超链接字段，打开流程图
        if ("nextauditor".equals(linkClick.getFieldName())) {
            // Cancelling stops the default link handling, so only the flowchart opens.
            args.setCancel(true);
            ListShowParameter listShow = (ListShowParameter) getView().getFormShowParameter();
            String pageId = listShow.getPageId();
            // The flowchart is shown for the clicked bill's primary key within the list's own
            // page.
            WorkflowServiceHelper.viewFlowchart(pageId, selectedRow.getPrimaryKeyValue());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        // 获取单据id
        DynamicObjectCollection pageData = e.getPageData();
        if (pageData == null || pageData.size() <= 0) {
            return;
        }
        
        // Keys are turned into strings so they match the String keys that packageData looks up.
        idList = pageData.stream().map(o -> o.getPkValue().toString()).collect(Collectors.toList());
        
        getAuditorsMap(idList);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        if (e.getSource() instanceof ColumnDesc) {
            ColumnDesc columnDesc = (ColumnDesc) e.getSource();
            // 设置超链接的值为下一个处理人的名称
            if ("nextauditor".equals(columnDesc.getKey())) {
                // A row with no entry in the map gets a null display value.
                String auditor = auditorsMap.get(e.getRowData().getPkValue().toString());
                e.setFormatValue(auditor);
            }
        }
    }

}
